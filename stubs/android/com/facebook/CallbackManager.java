// Stand-in for the Facebook SDK's com.facebook.CallbackManager, for this app's build and its host
// (Robolectric), where there is no Facebook app to sign in with. LoginButton starts an intent
// (action LOGIN_ACTION, extra "permissions") for result with request code LOGIN_REQUEST_CODE; a
// test or a person answers it, and the activity hands the result to onActivityResult here:
// - RESULT_OK with extra "error" (String)   -> onError(new FacebookException(error))
// - RESULT_OK with extra "id" (String), and optionally "name" and "email" (Strings)
//                                            -> onSuccess(LoginResult(AccessToken(id, name, email)))
// - RESULT_OK without "id"                   -> onError
// - RESULT_CANCELED                          -> onCancel()
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

public class CallbackManager {
    public static final int LOGIN_REQUEST_CODE = 0xFB10;
    public static final String LOGIN_ACTION = "com.facebook.login.STAND_IN_LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_ERROR = "error";

    private FacebookCallback<LoginResult> loginCallback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    /** Returns whether the result was a sign-in result for a registered callback. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || loginCallback == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            loginCallback.onCancel();
        } else if (data != null && data.getStringExtra(EXTRA_ERROR) != null) {
            loginCallback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
        } else if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra(EXTRA_ID) != null) {
            AccessToken token = new AccessToken(data.getStringExtra(EXTRA_ID),
                    data.getStringExtra(EXTRA_NAME), data.getStringExtra(EXTRA_EMAIL));
            AccessToken.setCurrentAccessToken(token);
            loginCallback.onSuccess(new LoginResult(token));
        } else {
            loginCallback.onError(new FacebookException("No account in the sign-in result"));
        }
        return true;
    }
}
