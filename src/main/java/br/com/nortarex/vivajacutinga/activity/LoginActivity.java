/*
 * Login screen with four ways in: email and password, Google, or Facebook, plus links to sign-up
 * and password recovery. applyViewBinding wires each button through RxView. Every login path
 * builds a LoginRequest and hands it to UserController. The controller answers through
 * onResultService and onServiceFailure. A User result is saved to preferences, set on App, and
 * HomeActivity is opened. Google sign-in takes two activity results, the account picker and then
 * the sign-in intent. Any other successful result is forwarded to the Facebook callback manager.
 */
package br.com.nortarex.vivajacutinga.activity;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.Toast;

import br.com.nortarex.vivajacutinga.App;
import br.com.nortarex.vivajacutinga.R;
import br.com.nortarex.vivajacutinga.connection.controller.CacheController;
import br.com.nortarex.vivajacutinga.connection.controller.SocialMediaController;
import br.com.nortarex.vivajacutinga.connection.controller.UserController;
import br.com.nortarex.vivajacutinga.connection.request.LoginRequest;
import br.com.nortarex.vivajacutinga.dialog.CustomAlertDialog;
import br.com.nortarex.vivajacutinga.model.User;
import br.com.nortarex.vivajacutinga.model.bean.MediaBean;
import br.com.nortarex.vivajacutinga.model.bean.MediaBeanRequest;
import br.com.nortarex.vivajacutinga.util.UtilsPreferences;
import br.com.nortarex.vivajacutinga.util.UtilsString;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.jakewharton.rxbinding.view.RxView;

import java.util.Arrays;

import rx.functions.Action1;

public class LoginActivity extends DefaultActivity implements GoogleApiClient.OnConnectionFailedListener, CacheController.ShowServiceResultListener {

    public static final String REGISTRATION_COMPLETE = "registrationComplete";

    /**
     * Request code of the account picker. onActivityResult dispatches on it, so it must differ
     * from RQ_SIGN_IN (15). Other codes with RESULT_OK go to the Facebook callback manager.
     */
    private int REQ_ACCPICK = 14;

    private UserController mUserController;
    private CallbackManager mCallbackManager;
    private GoogleApiClient mGoogleApiClient;
    private LoginButton mLoginButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The activity is passed as both arguments; as a ShowServiceResultListener it receives the
        // controller's answers in onResultService and onServiceFailure.
        mUserController = new UserController(this, this);
        applyViewBinding();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the auto-managed client registered on this activity and closes its connection,
        // but only if one was built and is still connected.
        if(mGoogleApiClient != null && mGoogleApiClient.isConnected()){
            mGoogleApiClient.stopAutoManage(this);
            mGoogleApiClient.disconnect();
        }
    }

    public void applyViewBinding() {
        //Go to Sign up screen
        RxView.clicks(findViewById(R.id.signup)).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                startActivity(new Intent(LoginActivity.this, SignUpActivity.class));
            }
        });
        //Go to Forget Password screen
        RxView.clicks(findViewById(R.id.forget_password)).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                startActivity(new Intent(LoginActivity.this, ForgetPasswordActivity.class));
            }
        });
        //Login with Gmail
        RxView.clicks(findViewById(R.id.login_gmail)).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                googleSignIn();
            }
        });
        //Login with Facebook
        RxView.clicks(findViewById(R.id.login_facebook)).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Logs out any earlier Facebook session first, so each tap starts a new login.
                if(LoginManager.getInstance() != null)
                    LoginManager.getInstance().logOut();
                initializeFacebook();
            }
        });

        //Login (inputs)
        RxView.clicks(findViewById(R.id.login)).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Reads both fields at click time and passes fromSocialMedia false, so the input
                // checks in login run.
                login(new LoginRequest(((EditText) findViewById(R.id.login_email)).getText().toString(), ((EditText) findViewById(R.id.login_password)).getText().toString()), false);
            }
        });

    }

    /**
     * Social logins go straight to the controller without local checks. Typed logins need a
     * non-empty email matching Patterns.EMAIL_ADDRESS and a password of at least six characters;
     * otherwise a dialog is shown and nothing is sent. The email is checked first: a bad email
     * with the password "abc12" shows only the email message, while a good email with "abc12"
     * shows the password message.
     */
    public void login(LoginRequest request, Boolean fromSocialMedia) {
        if(fromSocialMedia)
            mUserController.login(request);
        else {
            if (TextUtils.isEmpty(request.getEmail()) || !Patterns.EMAIL_ADDRESS.matcher(request.getEmail()).matches()) {
                new CustomAlertDialog(this, CustomAlertDialog.Type.CONTINUE, UtilsString.getStringHtml(this, R.string.login_invalid_email)).show();
            } else if (TextUtils.isEmpty(request.getPassword()) || request.getPassword().length() < 6) {
                new CustomAlertDialog(this, CustomAlertDialog.Type.CONTINUE, UtilsString.getStringHtml(this, R.string.login_invalid_password)).show();
            } else {
                mUserController.login(request);
            }
        }
    }

    /**
     * A new CallbackManager is created on each attempt and kept in the field, so onActivityResult
     * can pass Facebook results to it. The LoginButton is built in code, not taken from the
     * layout, and only carries the read permissions that SocialMediaController logs in with.
     */
    public void initializeFacebook() {
        mCallbackManager = CallbackManager.Factory.create();
        mLoginButton = new LoginButton(this);
        mLoginButton.setReadPermissions(Arrays.asList("public_profile", "email"));
        new SocialMediaController(this,  mLoginButton, mCallbackManager).loginWithFacebook();
    }

    private void googleSignIn(){
        // The picker offers only accounts of type "com.google". The true argument asks the picker
        // to show even when one such account exists.
        Intent accountPicker = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, true, null, null, null, null);
        startActivityForResult(accountPicker, REQ_ACCPICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code of the Google sign-in intent started below; the second branch compares
        // against it.
        int RQ_SIGN_IN = 15;

        if (requestCode == REQ_ACCPICK && resultCode == Activity.RESULT_OK){

            // enableAutoManage allows one managed client per id on an activity, so the client from
            // an earlier pick, connected or not, is released before a new one is built.
            if(mGoogleApiClient != null){
                mGoogleApiClient.stopAutoManage(this);
                mGoogleApiClient.disconnect();
            }

            // The chosen account name (its email) is put into the sign-in options, so the sign-in
            // intent uses that account.
            final String email = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);

            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().setAccountName(email).build();
            // enableAutoManage ties the client's connection to this activity's lifecycle and
            // reports failures to onConnectionFailed.
            mGoogleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, this).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();

            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            startActivityForResult(signInIntent, RQ_SIGN_IN);

        }else if (requestCode == RQ_SIGN_IN){

            // The result is parsed whatever resultCode is; success or failure is decided in
            // handleSignInResult.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }else if (resultCode == Activity.RESULT_OK){
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }else if (resultCode == Activity.RESULT_CANCELED){
            Toast.makeText(this, getString(R.string.application_message_connection_problem), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends a social login with the Google name, email and id, bypassing the input checks in
     * login. When the account has a photo, it is attached as a user-type picture that is not main.
     * A network error shows a toast. Other failures, and a success without an account, do nothing.
     * Any exception in the process is shown as a long toast with its message.
     */
    private void handleSignInResult(GoogleSignInResult result){
        try {
            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();

                if (acct != null){
                    LoginRequest mLoginRequest = new LoginRequest();

                    mLoginRequest.setName(acct.getDisplayName());
                    mLoginRequest.setEmail(acct.getEmail());
                    mLoginRequest.setGoogleId(acct.getId());

                    if (acct.getPhotoUrl() != null){
                        String mGooglePictureUrl = acct.getPhotoUrl().toString();

                        MediaBeanRequest mediaBean = new MediaBeanRequest();
                        mediaBean.setType(MediaBean.MediaType.USUARIO.code);
                        mediaBean.setFileType(MediaBean.MediaFileType.PICTURE.type);
                        mediaBean.setMain(false);
                        mediaBean.setUrl(mGooglePictureUrl);

                        mLoginRequest.setMidia(mediaBean);
                    }
                    mUserController.login(mLoginRequest);
                }

            }else if (result.getStatus().getStatusCode() == CommonStatusCodes.NETWORK_ERROR) {
                Toast.makeText(this, getString(R.string.application_message_connection_problem), Toast.LENGTH_SHORT).show();
            }
        }catch (Exception ex){
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Connection failures of the auto-managed Google client are ignored.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onResultService(Object defaultResponse) {
        // Only User answers are handled. The user is written to preferences as well as to App, so
        // getCurrentLoggedUser can restore it after the process restarts.
        if(defaultResponse instanceof User) {
            User user = (User) defaultResponse;
            UtilsPreferences.saveLoggedUser(this, user);
            App.setsCurrentLoggedUser(user);
            startActivity(new Intent(LoginActivity.this, HomeActivity.class));
        }
    }

    @Override
    public boolean onServiceFailure(String action, String response, CacheController.CacheType cache) {
        // The server's text is shown when present, otherwise a generic connection message. The
        // method returns true in every case.
        if(!response.isEmpty())
            Toast.makeText(this, response, Toast.LENGTH_SHORT).show();
        else {
            Toast.makeText(this, getString(R.string.application_message_connection_problem), Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Sends the whole task to the background instead of finishing, so back never returns from
        // login to earlier screens.
        moveTaskToBack(true);
    }

}
