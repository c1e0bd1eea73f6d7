// Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging, for this
// app's build and its host (Robolectric): the Instance ID scope for GCM tokens.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
