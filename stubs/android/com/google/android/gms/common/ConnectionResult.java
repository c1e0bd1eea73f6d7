// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult, for this
// app's build and its host (Robolectric): the SUCCESS code that GoogleApiAvailability returns.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
