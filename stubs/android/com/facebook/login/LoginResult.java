// Stand-in for the Facebook SDK's com.facebook.login.LoginResult, for this app's build and its
// host (Robolectric): a successful sign-in's AccessToken.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
