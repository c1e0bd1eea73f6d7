/*
 * Boots the app as the manifest declares it, checks that the launcher screen is LoginActivity, and
 * checks that logging in with an empty email field shows the invalid-email dialog.
 */
package br.com.nortarex.vivajacutinga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import br.com.nortarex.vivajacutinga.activity.LoginActivity;

/**
 * The app starts as the manifest declares it (App, then the launcher activity), with the stand-in
 * server up.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    @Test
    public void launcherOpensLoginAndRejectsAnEmptyEmail() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof App);
        // The launch intent comes from the package manager. The test therefore follows the
        // manifest's launcher entry instead of naming the activity directly.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(launch);
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        assertEquals(LoginActivity.class, launcher);

        Activity activity = start(launcher, launch);
        // No email was typed, so this click must fail email validation.
        activity.findViewById(R.id.login).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The message is looked up inside the dialog's own view tree, not the activity's.
        TextView message = dialog.findViewById(R.id.default_dialog_text_content);
        assertEquals(context.getString(R.string.login_invalid_email), message.getText().toString());
    }
}
