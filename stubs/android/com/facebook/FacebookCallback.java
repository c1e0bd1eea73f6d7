// Stand-in for the Facebook SDK's com.facebook.FacebookCallback, for this app's build and its
// host (Robolectric): the outcome of a sign-in, delivered by CallbackManager.onActivityResult.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
