// Stand-in for Google Play services' com.google.android.gms.common.api.Status, for this app's
// build and its host (Robolectric): a status code (CommonStatusCodes).
package com.google.android.gms.common.api;

public final class Status {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        return statusCode == CommonStatusCodes.SUCCESS;
    }
}
