// Stand-in for the Facebook SDK's com.facebook.FacebookSdk, for this app's build and its host
// (Robolectric), where the Facebook SDK can't be had. sdkInitialize only records the application
// context; nothing else needs initialising.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context sContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized Context getApplicationContext() {
        return sContext;
    }
}
