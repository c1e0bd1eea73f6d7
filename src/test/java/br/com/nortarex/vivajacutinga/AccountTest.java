/*
 * Robolectric tests that drive the login, sign-up, reset-password and terms screens by clicking
 * their views, then check dialogs, toasts, started intents and the user kept in preferences.
 * Replies from the system or from Google and Facebook sign-in are faked with answer, which takes
 * the activity's pending request for a result and delivers a chosen result code and data. Steps
 * that reach SERVER finish asynchronously, so those checks wait with waitUntil instead of
 * asserting at once. Tests that create accounts use uniqueEmail so that each run gets a fresh
 * address.
 */
package br.com.nortarex.vivajacutinga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.facebook.CallbackManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.nortarex.vivajacutinga.activity.ForgetPasswordActivity;
import br.com.nortarex.vivajacutinga.activity.HomeActivity;
import br.com.nortarex.vivajacutinga.activity.LoginActivity;
import br.com.nortarex.vivajacutinga.activity.SignUpActivity;
import br.com.nortarex.vivajacutinga.activity.TermsActivity;
import br.com.nortarex.vivajacutinga.fragment.ProfileFragment;
import br.com.nortarex.vivajacutinga.model.User;
import br.com.nortarex.vivajacutinga.util.UtilsPreferences;

/** J1–J6: e-mail, Google and Facebook login, sign-up with and without a photo, reset password, terms. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestSupport {

    static String uniqueEmail() {
        // The nanoTime suffix gives a new address on each call, so sign-up and social logins reach
        // a server that has no account for it yet.
        return "u" + System.nanoTime() + "@exemplo.com";
    }

    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog.findViewById(R.id.default_dialog_text_content);
        // Null when the latest dialog is no longer showing or has no content view, so a stale,
        // closed dialog cannot satisfy an assertion.
        return dialog.isShowing() && content != null ? content.getText().toString() : null;
    }

    static String text(int id) {
        // Resolves a string resource the way the screens do, so the expected texts follow the
        // app's translations.
        return app().getString(id);
    }

    /** The activity opened from the given intent's target class, checked. */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // Asserting the target class first makes a wrong navigation fail here rather than start a
        // different screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Answers the activity's next request for a result, as the system would. */
    static void answer(Activity activity, int requestCode, int resultCode, Intent data) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertNotNull("a request " + requestCode, request);
        // A request from a support fragment with index 0 and code 14 arrives as 0x1000E (65550);
        // masking with 0xffff gives back 14.
        assertEquals(requestCode, request.requestCode & 0xffff);   // a fragment's request has its index above
        // Cleared so that a later answer or nextStarted call does not see this same request again.
        shadow.clearNextStartedActivities();
        shadow.receiveResult(request.intent, resultCode, data);
    }

    static User storedUser() {
        // Null once the user has logged out, which the logout check relies on.
        return UtilsPreferences.getLoggedUser(app());
    }

    @Test
    public void emailLoginShowsServerTextOrOpensHome() {
        LoginActivity login = startLogin();
        type(login, R.id.login_email, "maria@exemplo.com");
        type(login, R.id.login_password, "errada1");
        login.findViewById(R.id.login).performClick();
        // A wrong password shows the server's own message and starts no activity.
        waitUntil("the server's text", () -> "Senha incorreta".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());

        HomeActivity home = login("maria@exemplo.com", "senha123");
        assertEquals("Maria Souza", storedUser().getName());
        // Both the stored preferences and App's current user must hold the logged-in name.
        assertEquals("Maria Souza", App.getCurrentLoggedUser(home).getName());
    }

    @Test
    public void loginChecksEmailThenPassword() {
        LoginActivity login = startLogin();
        type(login, R.id.login_email, "maria@exemplo");
        type(login, R.id.login_password, "senha123");
        login.findViewById(R.id.login).performClick();
        // The e-mail is checked first even when the password is valid; a five-character password
        // and an empty one then give the same message.
        assertEquals(text(R.string.login_invalid_email), dialogText());
        type(login, R.id.login_email, "maria@exemplo.com");
        type(login, R.id.login_password, "12345");
        login.findViewById(R.id.login).performClick();
        assertEquals(text(R.string.login_invalid_password), dialogText());
        type(login, R.id.login_password, "");
        login.findViewById(R.id.login).performClick();
        assertEquals(text(R.string.login_invalid_password), dialogText());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void googleLoginCreatesThenFindsTheAccount() {
        String email = uniqueEmail();
        Long[] ids = new Long[2];
        // Both rounds use the same address, so the second login must find the account the first
        // one created; equal ids prove it.
        for (int i = 0; i < 2; i++) {
            LoginActivity login = startLogin();
            login.findViewById(R.id.login_gmail).performClick();
            // Request 14 is answered with the chosen account name, and request 15 with the profile
            // extras the sign-in flow would return.
            answer(login, 14, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email));
            answer(login, 15, Activity.RESULT_OK, new Intent()
                    .putExtra("displayName", "Gui Google").putExtra("email", email).putExtra("id", "g-" + email)
                    .putExtra("photoUrl", SERVER.s3Url() + "/seed/gui.png"));
            open(HomeActivity.class, nextStarted(login));
            ids[i] = storedUser().getId();
        }
        assertEquals(ids[0], ids[1]);
        User user = storedUser();
        assertEquals("Gui Google", user.getName());
        // The Google photo url passed in the photoUrl extra becomes the stored user's media url.
        assertEquals(SERVER.s3Url() + "/seed/gui.png", user.getMedia().getUrl());
    }

    @Test
    public void facebookLoginAfterACancel() {
        String email = uniqueEmail();
        LoginActivity login = startLogin();
        login.findViewById(R.id.login_facebook).performClick();
        answer(login, CallbackManager.LOGIN_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        // A cancelled Facebook login shows the connection-problem toast, and the second attempt
        // can still go through.
        assertEquals(text(R.string.application_message_connection_problem), ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.login_facebook).performClick();
        answer(login, CallbackManager.LOGIN_REQUEST_CODE, Activity.RESULT_OK, new Intent()
                .putExtra("id", "fb-" + email).putExtra("name", "Fábio Face").putExtra("email", email));
        open(HomeActivity.class, nextStarted(login));
        User user = storedUser();
        assertEquals("Fábio Face", user.getName());
        // The stored picture url contains the Facebook id passed in the extras.
        assertTrue(user.getMedia().getUrl().contains("fb-" + email));
    }

    private SignUpActivity startSignUp() {
        // Camera and storage permissions are granted before the login screen opens the sign-up
        // screen.
        shadowOf(app()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        LoginActivity login = startLogin();
        login.findViewById(R.id.signup).performClick();
        return open(SignUpActivity.class, shadowOf(login).getNextStartedActivity());
    }

    private static void fill(SignUpActivity signUp, String name, String email, String password, String confirm) {
        type(signUp, R.id.sign_up_name, name);
        type(signUp, R.id.sign_up_email, email);
        type(signUp, R.id.sign_up_password, password);
        type(signUp, R.id.sign_up_confirm_password, confirm);
        signUp.findViewById(R.id.sign_up_send).performClick();
    }

    @Test
    public void signUpChecksFieldsInOrder() {
        SignUpActivity signUp = startSignUp();
        // Each call fixes the error found before it, so the checks are reached in order: missing
        // fields, e-mail, password requirements, then confirmation.
        fill(signUp, "", "x@exemplo.com", "senha123", "senha123");
        assertEquals(text(R.string.application_label_missing_fields), dialogText());
        fill(signUp, "Nome", "x@exemplo", "123", "123");
        assertEquals(text(R.string.login_invalid_email), dialogText());
        fill(signUp, "Nome", "x@exemplo.com", "123", "123");
        assertEquals(text(R.string.application_label_password_requirements), dialogText());
        fill(signUp, "Nome", "x@exemplo.com", "senha123", "");
        assertEquals(text(R.string.application_label_password_error), dialogText());
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    /** A small real picture, as the picker hands it back. */
    static Intent pickedPhoto() throws Exception {
        File png = File.createTempFile("photo", ".png");
        // A blank 40 by 30 RGB image written as a real PNG, so any decoder of the picked Uri reads
        // an actual picture.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        return new Intent().setData(Uri.fromFile(png));
    }

    @Test
    public void signUpWithoutPhotoLogOutAndLogInAgain() throws Exception {
        String email = uniqueEmail();
        SignUpActivity signUp = startSignUp();
        signUp.findViewById(R.id.photo_circle2).performClick();
        answer(signUp, 23, Activity.RESULT_OK, pickedPhoto());
        signUp.findViewById(R.id.img_close_white).performClick();
        signUp.findViewById(R.id.photo_circle2).performClick();
        answer(signUp, 23, Activity.RESULT_OK, pickedPhoto());
        signUp.findViewById(R.id.photo_circle2).performClick();   // picks again, then cancels: no photo shows
        answer(signUp, 23, Activity.RESULT_CANCELED, null);
        // The close icon being hidden after the cancel shows that no photo is left to send.
        assertEquals(View.GONE, signUp.findViewById(R.id.img_close_white).getVisibility());
        fill(signUp, "Sem Foto", email, "senha123", "senha123");
        HomeActivity home = open(HomeActivity.class, nextStarted(signUp));
        assertEquals("Sem Foto", storedUser().getName());
        // No stored media means no picture went with the sign-up request.
        assertNull(storedUser().getMedia());

        // Logging out goes through the profile fragment and the confirmation dialog; afterwards no
        // user stays in preferences.
        home.findViewById(R.id.photo_circle).performClick();
        waitForFragment(home, ProfileFragment.class).getView().findViewById(R.id.logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.default_dialog_btn_yes).performClick();
        open(LoginActivity.class, nextStarted(home));
        assertNull(storedUser());

        // A second sign-up with the same address is refused by the server, and the original
        // account still logs in with its first name.
        fill(startSignUp(), "Outra", email, "senha123", "senha123");
        waitUntil("the server's text", () -> "E-mail já cadastrado".equals(ShadowToast.getTextOfLatestToast()));
        login(email, "senha123");
        assertEquals("Sem Foto", storedUser().getName());
    }

    @Test
    public void signUpWithPhotoUploadsItFirst() throws Exception {
        String email = uniqueEmail();
        SignUpActivity signUp = startSignUp();
        signUp.findViewById(R.id.photo_circle2).performClick();
        answer(signUp, 23, Activity.RESULT_OK, pickedPhoto());
        fill(signUp, "Com Foto", email, "senha123", "senha123");
        open(HomeActivity.class, nextStarted(signUp));

        String url = storedUser().getMedia().getUrl();
        // The picture url points under SERVER's s3Url, and fetching it returns a non-empty body,
        // so the file was really uploaded.
        assertTrue(url, url.startsWith(SERVER.s3Url() + "/"));
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }

    @Test
    public void resetPasswordForKnownAndUnknownEmail() {
        LoginActivity login = startLogin();
        login.findViewById(R.id.forget_password).performClick();
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class, shadowOf(login).getNextStartedActivity());
        // An address with nothing after the @ is rejected locally, before any request is made.
        type(forget, R.id.forgot_password_email, "maria@");
        forget.findViewById(R.id.get_password).performClick();
        assertEquals(text(R.string.login_invalid_email), dialogText());

        type(forget, R.id.forgot_password_email, uniqueEmail());
        forget.findViewById(R.id.get_password).performClick();
        // An unknown address gets the server's refusal as a toast.
        waitUntil("the server's text", () -> "E-mail não cadastrado".equals(ShadowToast.getTextOfLatestToast()));

        type(forget, R.id.forgot_password_email, "joao@exemplo.com");
        forget.findViewById(R.id.get_password).performClick();
        // A known address shows the recover dialog, whose continue button returns to the login
        // screen.
        waitUntil("the recover dialog", () -> text(R.string.recover_password).equals(dialogText()));
        ShadowDialog.getLatestDialog().findViewById(R.id.default_dialog_btn_continue).performClick();
        open(LoginActivity.class, shadowOf(forget).getNextStartedActivity());
    }

    @Test
    public void termsFromSignUp() {
        SignUpActivity signUp = startSignUp();
        signUp.findViewById(R.id.terms).performClick();
        TermsActivity terms = open(TermsActivity.class, shadowOf(signUp).getNextStartedActivity());
        String shown = ((TextView) terms.findViewById(R.id.terms_text_view)).getText().toString();
        // The terms screen shows the terms text, starting with its heading.
        assertTrue(shown, shown.startsWith("Termos de uso"));
    }
}
