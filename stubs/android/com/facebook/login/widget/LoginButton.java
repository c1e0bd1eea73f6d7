// Stand-in for the Facebook SDK's com.facebook.login.widget.LoginButton, for this app's build and
// its host (Robolectric), where there is no Facebook app. A plain Button; a click (or
// callOnClick) starts, from its context (an Activity), an intent of action
// CallbackManager.LOGIN_ACTION carrying the read permissions (ArrayList<String> extra
// "permissions") for result with request code CallbackManager.LOGIN_REQUEST_CODE. The result,
// handed to CallbackManager.onActivityResult, reaches the callback given to registerCallback
// (extras: see CallbackManager).
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {
    private final ArrayList<String> readPermissions = new ArrayList<>();

    public LoginButton(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CallbackManager.LOGIN_ACTION);
                intent.putStringArrayListExtra(CallbackManager.EXTRA_PERMISSIONS, readPermissions);
                ((Activity) getContext()).startActivityForResult(intent, CallbackManager.LOGIN_REQUEST_CODE);
            }
        });
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions.clear();
        readPermissions.addAll(permissions);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerLoginCallback(callback);
    }
}
