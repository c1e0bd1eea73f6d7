package br.com.nortarex.vivajacutinga.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.widget.Toast;

import br.com.nortarex.vivajacutinga.R;
import br.com.nortarex.vivajacutinga.dialog.CustomAlertDialog;

/**
 * Class that facilitates the use of alert dialogs.
 *
 */
public class UtilsDialog {

    /** User answer. */
    static boolean result = false;
    /**
     * Single shared connection alert, kept so that repeated calls do not stack dialogs. The
     * dismiss listener clears it.
     */
    private static CustomAlertDialog errorDialog;

    /**
     * Shows an alert dialog box to the user.
     *
     * @param context      Activity
     * @param strTitle     Dialog title.
     * @param strMessage   Dialog message.
     * @return The view of an alert dialog box.
     */
    private static CustomAlertDialog showAlertDialog(final Context context, final Spanned strTitle,
                                                     final Spanned strMessage) {

        final CustomAlertDialog dialog;

        dialog = new CustomAlertDialog(context, "", CustomAlertDialog.Type.CONTINUE, strMessage, strTitle);

        dialog.setCancelable(true);

        // show() can throw, for instance when the Activity window is no longer valid. The error is
        // logged and the dialog is still returned, unshown.
        try {
            dialog.show();
        } catch (Exception e) {
            LogHandler.e("UtilsDialog.showAlertDialog", "dialog.show( )", e);
        }

        return dialog;
    }

    /**
     * Shows an alert dialog box to the user.
     *
     * @param context        Activity
     * @param idTitle        Dialog title ID.
     * @param idMessage      Dialog message ID.
     * @return The view of an alert dialog box.
     */
    public static CustomAlertDialog showAlertDialog(final Context context, final int idTitle, final int idMessage) {
        Spanned strTitle = UtilsString.getStringHtml(context, idTitle);
        Spanned strMessage = UtilsString.getStringHtml(context, idMessage);

        return showAlertDialog(context, strTitle, strMessage);
    }

    /**
     * Shows an alert dialog box to the user.
     *
     * @param context    Activity
     * @param message    Dialog message ID.
     * @return The view of an alert dialog box.
     */
    static CustomAlertDialog showAlertDialog(Context context, int message) {
        // Uses the generic warning label as the title.
        return showAlertDialog(context, R.string.application_label_warning, message);
    }

    /**
     * Show connection problem alert.
     *
     * @param context Activity
     * @return {@link CustomAlertDialog}
     */
    public static Dialog showUnavailableServiceAlert(Context context) {
        // While the alert is showing it is reused, so only one connection alert is visible at a
        // time. Once dismissed, it is cleared and the next call builds a new one.
        if (errorDialog == null || !errorDialog.isShowing()) {
            errorDialog = showAlertDialog(context, R.string.application_label_warning,
                    R.string.application_message_connection_problem);
            errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    errorDialog = null;
                }
            });
            errorDialog.setCancelable(true);
        }
        return errorDialog;
    }

    /**
     * Show connection problem toast.
     *
     * @param context Activity
     */
    public static void showUnavailableServiceToast(Context context) {
        // Stateless alternative to the alert: every call shows a new short toast.
        Toast.makeText(context, R.string.application_message_connection_problem, Toast.LENGTH_SHORT).show();
    }

    /** Dismiss connection problem alert. */
    public static void dismissUnavailableServiceAlert(Context context) {
        // The catch also covers the case where no alert exists and errorDialog is null.
        try {
            errorDialog.dismiss();
        } catch (Exception e) {
            LogHandler.e("UtilsDialog", "dismissUnavailableServiceAlert", e);
        }
    }

    public static void dismiss(Dialog dialog) {
        // The catch also covers a null dialog or one whose window is already gone.
        try {
            dialog.dismiss();
        } catch (Exception e) {
            LogHandler.e("UtilsDialog", "dismiss", e);
        }
    }

    /**
     * Shows a confirmation alert to the user.
     *
     * @param activity      Activity.
     * @param caller        Invoker.
     * @param position      Position.
     * @param messageText   Displayed text ID.
     * @return The current value of {@link #result}.
     */
    public static boolean showConfirmationDialog(
            Activity activity,
            Fragment caller,
            int position,
            int messageText
    ) {
        // show() returns without waiting for a button press, so the method returns result as it
        // stands at this moment.
        new CustomAlertDialog(
                activity,
                "",
                CustomAlertDialog.Type.YES_NO,
                UtilsString.getStringHtml(activity, messageText),
                new CustomAlertDialog.DialogHandler() {
                    @Override
                    public void handlerBtnYesClick(String action) {
                    }

                    @Override
                    public void handlerBtnNoClick(String action) {
                    }

                    @Override
                    public void handlerBtnContinueClick(String action) {
                    }

                    @Override
                    public void handlerBtnCloseClick(String action) {
                    }
                }
        ).show();

        return result;
    }
}
