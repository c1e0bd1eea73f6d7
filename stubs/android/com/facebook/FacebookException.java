// Stand-in for the Facebook SDK's com.facebook.FacebookException, for this app's build and its
// host (Robolectric): the error handed to FacebookCallback.onError.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
