// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInOptions,
// for this app's build and its host (Robolectric): holds whether the e-mail is requested and the
// account name to sign in with.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, null);

    private final boolean emailRequested;
    private final String accountName;

    private GoogleSignInOptions(boolean emailRequested, String accountName) {
        this.emailRequested = emailRequested;
        this.accountName = accountName;
    }

    public boolean isEmailRequested() {
        return emailRequested;
    }

    public String getAccountName() {
        return accountName;
    }

    public static final class Builder {
        private boolean emailRequested;
        private String accountName;

        public Builder(GoogleSignInOptions options) {
            emailRequested = options.emailRequested;
            accountName = options.accountName;
        }

        public Builder requestEmail() {
            emailRequested = true;
            return this;
        }

        public Builder setAccountName(String accountName) {
            this.accountName = accountName;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(emailRequested, accountName);
        }
    }
}
