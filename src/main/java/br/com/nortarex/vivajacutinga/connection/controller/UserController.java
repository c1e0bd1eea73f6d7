/*
 * Sends account operations as JSON POSTs through the inherited doRequest. These are login,
 * sign-up, password reset, profile update and push-token removal. In handleServiceSuccess the
 * login, sign-up and profile-update replies are decoded into a User. Every other action passes the
 * raw body through unchanged. A parse failure becomes a default error response, and the listener
 * is called once per success either way.
 */
package br.com.nortarex.vivajacutinga.connection.controller;

import android.app.Activity;

import br.com.nortarex.vivajacutinga.connection.WebServicesUrl;
import br.com.nortarex.vivajacutinga.connection.request.ForgotPasswordRequest;
import br.com.nortarex.vivajacutinga.connection.request.LoginRequest;
import br.com.nortarex.vivajacutinga.connection.request.PushNotificationRequest;
import br.com.nortarex.vivajacutinga.connection.request.SignUpRequest;
import br.com.nortarex.vivajacutinga.model.User;
import br.com.nortarex.vivajacutinga.util.LogHandler;
import br.com.nortarex.vivajacutinga.util.UtilsPreferences;

import com.google.gson.Gson;
import com.loopj.android.http.ConnectionRestClient;

public class UserController extends CacheController {

    public UserController(Activity activity, ShowServiceResultListener listener) {
        super(activity, listener);
    }

    public void login(LoginRequest loginRequest) {
        doRequest(WebServicesUrl.LOGIN, null, new Gson().toJson(loginRequest), ConnectionRestClient.MethodType.POST);
    }

    public void signUp(SignUpRequest signUpRequest) {
        LogHandler.i("JSON", new Gson().toJson(signUpRequest));
        doRequest(WebServicesUrl.SIGN_UP, null, new Gson().toJson(signUpRequest), ConnectionRestClient.MethodType.POST);
    }

    public void forgotPassword(String email) {
        doRequest(WebServicesUrl.FORGOT_PASSWORD, null, new Gson().toJson(new ForgotPasswordRequest(email)), ConnectionRestClient.MethodType.POST);
    }

    public void updateUser(User user) {
        // Clears this field on the caller's own User object before serializing, so the change
        // remains visible after the call.
        user.setEquipeAdministrativa(null);
        doRequest(WebServicesUrl.USER_UPDATE, null, new Gson().toJson(user), ConnectionRestClient.MethodType.POST);
    }

    public void removeTokenFromServer(Long userId) {
        PushNotificationRequest pushNotificationRequest = new PushNotificationRequest();
        pushNotificationRequest.setUserId(userId);
        // Sends the last stored token as the old one with a null new token. The token comes from
        // preferences through the inherited context.
        pushNotificationRequest.setOldToken(UtilsPreferences.getLastNotificationToken(context));
        pushNotificationRequest.setNewToken(null);
        doRequest(WebServicesUrl.UPDATE_PUSH, null, new Gson().toJson(pushNotificationRequest), ConnectionRestClient.MethodType.POST);
    }

    @Override
    protected void handleServiceSuccess(String action, String body, CacheController.CacheType cacheType) {
        Object objectResult;
        try {
            // Login and sign-up replies both decode into the same User type.
            if (action.contains(WebServicesUrl.LOGIN)) {
                objectResult = new Gson().fromJson(body, User.class);
            } else if (action.contains(WebServicesUrl.SIGN_UP)) {
                objectResult = new Gson().fromJson(body, User.class);
            } else if (action.contains(WebServicesUrl.USER_UPDATE) && !action.contains(WebServicesUrl.UPDATE_PUSH)) {
                objectResult = new Gson().fromJson(body, User.class);
            } else {
                // Forgot-password and push-token replies reach the listener as the unparsed
                // string.
                objectResult = body;
            }
        } catch (Exception e) {
            // Only the Gson branches can throw here; a null body makes Gson return null rather
            // than fail.
            objectResult = createDefaultResponseError();
            LogHandler.e(ConnectionRestClient.TAG, "Error parsing Json: " + body, e);
        }
        listener.onResultService(objectResult);
    }
}
