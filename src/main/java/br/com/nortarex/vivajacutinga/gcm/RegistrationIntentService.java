/*
 * Gets the GCM registration token for the configured sender id, reports it to the backend together
 * with the previously saved token, then subscribes it to the topics in TOPICS. The upload is a
 * synchronous POST of a JSON PushNotificationRequest, so its result handler runs before
 * subscribeTopics starts. The server's answer, a missing user and any exception each lead to a
 * local registrationComplete broadcast, and the saved sent-token flag records whether the server
 * accepted the token.
 */
package br.com.nortarex.vivajacutinga.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import br.com.nortarex.vivajacutinga.App;
import br.com.nortarex.vivajacutinga.R;
import br.com.nortarex.vivajacutinga.connection.WebServicesUrl;
import br.com.nortarex.vivajacutinga.connection.request.PushNotificationRequest;
import br.com.nortarex.vivajacutinga.model.User;
import br.com.nortarex.vivajacutinga.util.Constants;
import br.com.nortarex.vivajacutinga.util.LogHandler;
import br.com.nortarex.vivajacutinga.util.UtilsPreferences;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.Gson;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "(GCM) RegIntentService";

    /**
     * Each entry is subscribed as /topics/ followed by its name.
     */
    private static final String[] TOPICS = { "global" };

    /**
     * IntentService needs a no-argument constructor; the name is used for its worker thread.
     */
    public RegistrationIntentService() {
        super(TAG);
    }

    @Override protected void onHandleIntent(Intent intent) {

        try {
            LogHandler.d(TAG, "onHandleIntent");
            InstanceID instanceID = InstanceID.getInstance(this);
            // A blocking call, allowed because onHandleIntent runs on the IntentService worker
            // thread.
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            LogHandler.i(TAG, "GCM Registration Token received");

            sendRegistrationToServer(token);

            // Subscribe to topic channels
            subscribeTopics(token);
        } catch (Exception e) {
            LogHandler.e(TAG, "Failed to complete token refresh", e);
            // Any exception in the steps above resets the sent flag to false.
            UtilsPreferences.saveSentTokenToServer(getApplicationContext(), false);
            // Notify that registration has completed
            callRegistrationComplete();
        }
    }

    private void callRegistrationComplete() {
        // Receivers listen for the action string registrationComplete; the intent carries no
        // extras.
        Intent registrationComplete = new Intent("registrationComplete");
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    private void sendRegistrationToServer(String token) {
        final User user = App.getCurrentLoggedUser(getApplicationContext());
        if (user != null) {
            LogHandler.d(TAG, "sendRegistrationToServer");

            // Arguments: no fix for the no-response exception, port 80 for HTTP and 443 for HTTPS.
            SyncHttpClient client = new SyncHttpClient(false, 80, 443);
            client.addHeader("Accept-Encoding", "gzip,deflate");
            client.setUserAgent("android");
            client.setBasicAuth(Constants.BASIC_AUTH_USER, Constants.BASIC_AUTH_PASS);

            PushNotificationRequest pushNotificationRequest = new PushNotificationRequest();
            pushNotificationRequest.setUserId(user.getId());
            // The previous token is sent only when one was saved, so a first registration carries
            // only the new token.
            String existingToken = UtilsPreferences.getLastNotificationToken(getApplicationContext());
            if (!TextUtils.isEmpty(existingToken)) {
                pushNotificationRequest.setOldToken(existingToken);
            }
            pushNotificationRequest.setNewToken(token);

            String requestBody = new Gson().toJson(pushNotificationRequest);
            String mMediaType = "application/json; charset=utf-8";
            StringEntity stringEntity = null;
            try {
                stringEntity = new StringEntity(requestBody, "UTF-8");
            } catch (java.nio.charset.UnsupportedCharsetException e) {
                e.printStackTrace();
            }

            LogHandler.d(TAG, "TOKEN SENT TO SERVER - WAINTING RESPONSE");

            // Since the client is synchronous, RegistrationResultListener has run by the time this
            // call returns.
            client.post(getApplicationContext(), WebServicesUrl.UPDATE_PUSH, stringEntity, mMediaType, new RegistrationResultListener(token));
        } else {

            // No logged user: nothing is sent and the sent flag is left untouched, but waiting
            // receivers are still released.
            LogHandler.d(TAG, "sendRegistrationToServer: USER NOT LOGGED YET");
            callRegistrationComplete();
        }
    }

    private void subscribeTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }

    /**
     * Holds the token so that it is saved only when the server answers with success.
     */
    private class RegistrationResultListener extends TextHttpResponseHandler {
        private final String token;

        RegistrationResultListener(String token) {
            this.token = token;
        }

        @Override public void onSuccess(int statusCode, Header[] headers, String responseString) {
            LogHandler.d(TAG, "onServiceSuccess");
            // Saved only once the server has it, so a failed request leaves the token the server
            // holds as the old one for the next run.
            UtilsPreferences.saveLastNotificationToken(getApplicationContext(), token);
            UtilsPreferences.saveSentTokenToServer(getApplicationContext(), true);
            callRegistrationComplete();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            LogHandler.e(TAG, "onServiceFailure", throwable);
            // The last saved token stays as it was, so the next run sends it again as the old one.
            UtilsPreferences.saveSentTokenToServer(getApplicationContext(), false);
            callRegistrationComplete();
        }
    }
}
