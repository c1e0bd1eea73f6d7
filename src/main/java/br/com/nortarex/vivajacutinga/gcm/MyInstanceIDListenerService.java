package br.com.nortarex.vivajacutinga.gcm;

import android.content.Intent;

import br.com.nortarex.vivajacutinga.util.LogHandler;
import br.com.nortarex.vivajacutinga.util.UtilsPreferences;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = "(GCM) MyInstanceIDLS";
    // Registration token is updated
    @Override
    public void onTokenRefresh() {
        LogHandler.d(TAG, "MyInstanceIDListenerService: onTokenRefresh");

        // The token is marked as unsent before re-registering. It only becomes true once the
        // server confirms the new token.
        UtilsPreferences.saveSentTokenToServer(getApplicationContext(), false);

        // Fetch updated Instance ID token and notify our app's server of any changes (if applicable).
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
