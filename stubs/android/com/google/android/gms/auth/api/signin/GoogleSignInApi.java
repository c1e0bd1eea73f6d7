// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInApi, for
// this app's build and its host (Robolectric), where Google's sign-in service can't be had.
// getSignInIntent gives a plain intent of action ACTION_SIGN_IN (extra "accountName": the account
// named in the client's GoogleSignInOptions, if any) for the app to start for result; a test or a
// person answers it. getSignInResultFromIntent reads the answer's String extras "displayName",
// "email", "id", "photoUrl": with an email the result is a success with that account; otherwise
// its status code is the int extra "statusCode" (e.g. CommonStatusCodes.NETWORK_ERROR), or
// CommonStatusCodes.CANCELED when absent or when there is no result intent.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.STAND_IN_SIGN_IN";
    public static final String EXTRA_ACCOUNT_NAME = "accountName";
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_PHOTO_URL = "photoUrl";
    public static final String EXTRA_STATUS_CODE = "statusCode";

    public Intent getSignInIntent(GoogleApiClient client) {
        Intent intent = new Intent(ACTION_SIGN_IN);
        GoogleSignInOptions options = client.getOptions(Auth.GOOGLE_SIGN_IN_API);
        if (options != null && options.getAccountName() != null) {
            intent.putExtra(EXTRA_ACCOUNT_NAME, options.getAccountName());
        }
        return intent;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data != null && data.getStringExtra(EXTRA_EMAIL) != null) {
            String photoUrl = data.getStringExtra(EXTRA_PHOTO_URL);
            GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID),
                    data.getStringExtra(EXTRA_EMAIL), data.getStringExtra(EXTRA_DISPLAY_NAME),
                    photoUrl == null ? null : Uri.parse(photoUrl));
            return new GoogleSignInResult(account, new Status(CommonStatusCodes.SUCCESS));
        }
        int code = data == null ? CommonStatusCodes.CANCELED
                : data.getIntExtra(EXTRA_STATUS_CODE, CommonStatusCodes.CANCELED);
        return new GoogleSignInResult(null, new Status(code));
    }
}
