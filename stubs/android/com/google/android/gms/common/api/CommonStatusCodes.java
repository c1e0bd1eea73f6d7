// Stand-in for Google Play services' com.google.android.gms.common.api.CommonStatusCodes, for this
// app's build and its host (Robolectric): the status codes a stand-in sign-in result can carry.
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SUCCESS = 0;
    public static final int NETWORK_ERROR = 7;
    public static final int CANCELED = 16;
}
