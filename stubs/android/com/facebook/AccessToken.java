// Stand-in for the Facebook SDK's com.facebook.AccessToken, for this app's build and its host
// (Robolectric). It carries the account that answered the sign-in intent (see CallbackManager);
// GraphRequest.newMeRequest answers "me" from it. The current token is set on a successful
// sign-in and cleared by LoginManager.logOut().
package com.facebook;

public class AccessToken {
    private static AccessToken sCurrent;

    private final String userId;
    private final String name;
    private final String email;

    public AccessToken(String userId, String name, String email) {
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token) {
        sCurrent = token;
    }
}
