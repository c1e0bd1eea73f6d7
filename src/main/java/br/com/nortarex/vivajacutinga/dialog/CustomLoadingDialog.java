package br.com.nortarex.vivajacutinga.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.nortarex.vivajacutinga.R;
import br.com.nortarex.vivajacutinga.util.LogHandler;

import java.util.Date;

/**
 * At most one loading dialog is held at a time, tied to the Activity that asked for it.
 */
public class CustomLoadingDialog extends Dialog {

    /**
     * Milliseconds. If dismiss comes 120 ms after show, it waits the remaining 180 ms.
     */
    private static final long MIN_DURATION = 300;
    private static CustomLoadingDialog instance;
    private static Activity parent;

    private TextView txtMessage;
    private String message;
    private long startTime;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static CustomLoadingDialog getInstance(Activity context,
            String screenMessage) {
        // The same Activity reuses the dialog and only updates its text. Any other Activity
        // dismisses the old dialog first and gets a new one.
        if (instance != null && parent.equals(context)) {

            instance.setText(screenMessage);

        } else {

            if (instance != null) {
                instance.dismiss();
            }

            parent = context;
            instance = new CustomLoadingDialog(parent, screenMessage);

        }
        return instance;
    }

    private CustomLoadingDialog(Activity parent, String screenMessage) {
        super(parent, R.style.custom_dialog);
        message = screenMessage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.custom_loading_dialog);

        if(getWindow() != null) {
            getWindow().getAttributes().windowAnimations = R.style.custom_loading_dialog;
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // Both dimensions are MATCH_PARENT, so the transparent window covers the whole screen.
            getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            getWindow().setGravity(Gravity.CENTER);
        }

        txtMessage = (TextView) findViewById(R.id.custom_progress_dialog_text);

        setText(message);
    }

    /**
     * txtMessage is assigned only in onCreate; a text set before that is shown by onCreate. A
     * null or empty text leaves the current text unchanged.
     */
    public void setText(String screenMessage) {
        if (!TextUtils.isEmpty(screenMessage)) {
            message = screenMessage;
            if (txtMessage != null) {
                txtMessage.setText(screenMessage);
            }
        }
    }

    @Override
    public void show() {

        this.startTime = new Date().getTime();
        // A show while a delayed dismiss is pending keeps the dialog up.
        handler.removeCallbacksAndMessages(null);

        if(Build.VERSION.SDK_INT >= 21 && getWindow() != null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        }

        super.show();

    }

    @Override
    public void dismiss() {
        try {
            long duration = new Date().getTime() - startTime;

            // keeps the dialog visible for at least MIN_DURATION
            long timeToWait = MIN_DURATION - duration;
            if (timeToWait > 0) {
                // The handler runs on the main Looper, so any thread can ask for the dismiss.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doDismiss();
                    }
                }, timeToWait);
            } else {
                doDismiss();
            }
        } catch (Exception e) {
            LogHandler.e("CustomLoadingDialog", "dismiss", e);
        }
    }

    private void doDismiss() {
        super.dismiss();
        // Clearing the static references makes the next getInstance create a new dialog. A dialog
        // already replaced by another Activity's dialog leaves them alone.
        if (instance == this) {
            instance = null;
            parent = null;
        }
    }
}
