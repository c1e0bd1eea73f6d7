/*
 * Drives a Facebook login and hands the resulting profile to the app's own login.
 * loginWithFacebook registers a callback on the given LoginButton and then clicks it
 * programmatically. On success, getFacebookUser issues an asynchronous Graph "me" request. Its
 * callback maps the JSON into a FacebookResponse and builds a LoginRequest with name, email,
 * Facebook id and a profile-picture media entry. It then passes that request to the activity's
 * login and logs out of the Facebook SDK. Cancel and error only write log lines, so nothing
 * reaches the activity in those cases.
 */
package br.com.nortarex.vivajacutinga.connection.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import br.com.nortarex.vivajacutinga.R;
import br.com.nortarex.vivajacutinga.activity.HomeActivity;
import br.com.nortarex.vivajacutinga.activity.LoginActivity;
import br.com.nortarex.vivajacutinga.connection.request.LoginRequest;
import br.com.nortarex.vivajacutinga.connection.response.FacebookResponse;
import br.com.nortarex.vivajacutinga.model.bean.MediaBean;
import br.com.nortarex.vivajacutinga.model.bean.MediaBeanRequest;
import br.com.nortarex.vivajacutinga.util.LogHandler;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.gson.Gson;

import org.json.JSONObject;

public class SocialMediaController {

    /**
     * Shared with the hosting activity; Facebook callbacks fire only when the activity forwards
     * its activity results to this manager.
     */
    private CallbackManager callbackManager;
    /**
     * Must be a LoginActivity, because the Graph callback casts it to call login.
     */
    private Activity context;
    private LoginButton loginButton;

    public SocialMediaController(Activity context, LoginButton loginButton, CallbackManager callbackManager) {
        this.context = context;
        this.loginButton = loginButton;
        this.callbackManager = callbackManager;
    }

    private void getFacebookUser(LoginResult loginResult) {
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                Log.v("LoginActivity", response.toString());

                // The JSON object is re-serialized and read by Gson; a null object here would
                // throw a NullPointerException inside the callback.
                FacebookResponse facebookResponse = new Gson().fromJson(object.toString(), FacebookResponse.class);

                Intent intent = new Intent(context, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                LoginRequest loginRequest = new LoginRequest();
                loginRequest.setName(facebookResponse.getName());
                loginRequest.setEmail(facebookResponse.getEmail());
                loginRequest.setFacebookId(facebookResponse.getId());

                MediaBeanRequest mediaBeanRequest = new MediaBeanRequest();
                mediaBeanRequest.setType(MediaBean.MediaType.USUARIO.code);
                mediaBeanRequest.setFileType(MediaBean.MediaFileType.PICTURE.type);
                mediaBeanRequest.setMain(false);
                // The string resource is a format pattern that receives the Facebook id. The
                // picture is sent as a non-main user picture.
                mediaBeanRequest.setUrl(String.format(context.getString(R.string.facebook_profile_picture_url), facebookResponse.getId()));
                loginRequest.setMidia(mediaBeanRequest);

                ((LoginActivity) context).login(loginRequest, true);
                // Clears the Facebook SDK session after the profile has been handed to the
                // activity's login.
                LoginManager.getInstance().logOut();
            }
        });
        Bundle parameters = new Bundle();
        // Limits the Graph response to these fields, which are the ones FacebookResponse is read
        // for.
        parameters.putString("fields", "id,name,email,gender");
        request.setParameters(parameters);
        request.executeAsync();
    }

    public void loginWithFacebook() {
        // Registration must come before the click below, or the login result would have no
        // callback.
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        getFacebookUser(loginResult);
                    }

                    @Override
                    public void onCancel() {
                        LogHandler.i("FACEBOOK", "CANCELED");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        LogHandler.i("FACEBOOK", "FAILED");
                    }
                }
        );
        // Simulates a tap so the button's own login flow starts without user interaction.
        loginButton.callOnClick();
    }
}
