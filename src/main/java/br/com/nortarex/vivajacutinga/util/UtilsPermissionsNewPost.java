/*
 * Checks whether the hosting activity holds both the external-storage read and write permissions,
 * and if not, either asks for them at once or first shows a yes/no explanation dialog.
 * checkAndResquestPermission decides this: checkPermissions finds whether anything is missing,
 * shouldShowRequestPermissionRationale picks the path, and both paths end in requestPermissions on
 * the fragment. One static dialog reference is shared across calls so a second dialog does not
 * stack over one already showing.
 */
package br.com.nortarex.vivajacutinga.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import br.com.nortarex.vivajacutinga.R;
import br.com.nortarex.vivajacutinga.dialog.CustomAlertDialog;

public class UtilsPermissionsNewPost {

    /**
     * Passed to Fragment.requestPermissions, so the caller fragment's onRequestPermissionsResult
     * gets this value back and can tell this request apart from others.
     */
    public static final int REQUEST_CODE = 33;
    private static final String[] NEEDED_PERMISSIONS = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static CustomAlertDialog alertDialogPermission;

    /**
     * Returns true only when every permission is already granted; false means a dialog or a system
     * prompt was started, and its outcome arrives later through the permission result callback,
     * not through this return value.
     */
    public static boolean checkAndResquestPermission(final Fragment caller) {
        boolean hasPermissions = true;

        if (!checkPermissions(caller)) {
            hasPermissions = false;
            if (shouldShowRequestPermissionRationale(caller)) {
                showPermissionNecessaryDialog(caller);
            } else {
                requestPermissions(caller);
            }
        }

        return hasPermissions;
    }

    /**
     * True as soon as any one permission wants a rationale, so a single earlier denial is enough
     * to show the dialog instead of prompting directly.
     */
    private static boolean shouldShowRequestPermissionRationale(final Fragment caller) {
        boolean shouldShowRequestPermissionRationale = false;

        for (String neededPermissionName : NEEDED_PERMISSIONS) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(caller.getActivity(), neededPermissionName)) {
                // Para algum vai precisar
                shouldShowRequestPermissionRationale = true;
                break;
            }
        }

        return shouldShowRequestPermissionRationale;
    }

    private static void requestPermissions(Fragment caller) {
        caller.requestPermissions(
                NEEDED_PERMISSIONS,
                REQUEST_CODE);
    }

    /**
     * Stops at the first permission not granted, so both must be granted for true.
     */
    public static boolean checkPermissions(final Fragment caller) {
        boolean hasPermissions = true;

        for (String neededPermissionName : NEEDED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(caller.getActivity(), neededPermissionName) != PackageManager.PERMISSION_GRANTED) {
                hasPermissions = false;
                break;
            }
        }

        return hasPermissions;
    }

    private static void showPermissionNecessaryDialog(final Fragment caller) {
        try {
            // A new dialog is built whenever none exists yet or the last one is no longer showing,
            // so repeated calls never show two at once.
            if (UtilsPermissionsNewPost.alertDialogPermission == null
                    || !UtilsPermissionsNewPost.alertDialogPermission.isShowing()) {

                // Cria o dialogo
                alertDialogPermission = new CustomAlertDialog(caller.getActivity(), null,
                        CustomAlertDialog.Type.YES_NO,
                        UtilsString.getStringHtml(caller.getActivity(), R.string.new_post_msg_permissions),
                        UtilsString.getStringHtml(caller.getActivity(), R.string.application_label_warning));

                // Configura o handler de eventos
                alertDialogPermission.setDialogHandler(new CustomAlertDialog.DialogHandler() {

                    @Override
                    public void handlerBtnYesClick(String action) {
                        UtilsPermissionsNewPost.requestPermissions(caller);
                    }

                    @Override
                    public void handlerBtnNoClick(String action) {
                        // Declining pops the caller off the back stack, leaving the screen that
                        // needed the permissions.
                        UtilsFragment.popBackStackFragment(caller);
                    }

                    @Override
                    public void handlerBtnContinueClick(String action) {
                        // Nada a ser feito
                    }

                    @Override
                    public void handlerBtnCloseClick(String action) {
                        // Nada a ser feito
                    }
                });

                // Exibe o dialogo
                alertDialogPermission.show();
            }
        } catch (Exception e) {
            LogHandler.e("Exception", "showPermissionNecessaryDialog", e);
        }
    }

}
