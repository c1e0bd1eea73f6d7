/*
 * Shows a full-screen modal with a message, a progress bar and a percentage, kept as one shared
 * instance per Activity. getInstance reuses the live dialog for the same Activity and only updates
 * its text; for any other Activity it dismisses the old dialog and builds a new one. show() stamps
 * the start time, and dismiss() delays the real close so the dialog stays up at least MIN_DURATION
 * milliseconds. doDismiss then clears the static references so the next getInstance starts over.
 * Text set before onCreate is kept and applied there, while progress set before onCreate is
 * dropped.
 */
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
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.nortarex.vivajacutinga.R;
import br.com.nortarex.vivajacutinga.util.LogHandler;

import java.util.Date;

class CustomProgressDialog extends Dialog {

    private static final long MIN_DURATION = 300;
    /**
     * instance and parent are set together and cleared together, so parent is non-null whenever
     * instance is, which getInstance relies on when it calls parent.equals.
     */
    private static CustomProgressDialog instance;
    private static Activity parent;

    private TextView txtMessage;
    private TextView txtProgress;
    private ProgressBar progressBar;
    private String message;
    private long startTime;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static CustomProgressDialog getInstance(Activity context, String screenMessage) {
        if (instance != null && parent.equals(context)) {

            instance.setText(screenMessage);

        } else {

            if (instance != null) {
                // If the old dialog's dismiss is delayed, its doDismiss later finds instance
                // already replaced and leaves the new statics alone; an immediate dismiss clears
                // them before they are reassigned below.
                instance.dismiss();
            }

            parent = context;
            instance = new CustomProgressDialog(parent, screenMessage);

        }
        return instance;
    }

    private CustomProgressDialog(Activity parent,
            String screenMessage) {
        super(parent, R.style.custom_dialog);
        message = screenMessage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.custom_progress_dialog);

        if(getWindow() != null) {
            getWindow().getAttributes().windowAnimations = R.style.custom_loading_dialog;
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            getWindow().setGravity(Gravity.CENTER);
        }

        txtMessage = (TextView) findViewById(R.id.custom_progress_dialog_text);
        txtProgress = (TextView) findViewById(R.id.custom_progress_dialog_progress_text);
        progressBar = (ProgressBar) findViewById(R.id.custom_progress_dialog_progressbar);

        setText(message);
    }

    public void setText(String screenMessage) {
        if (!TextUtils.isEmpty(screenMessage)) {
            message = screenMessage;
            if (txtMessage != null) {
                txtMessage.setText(screenMessage);
            }
        }
    }

    /**
     * progressBar is assigned in onCreate, so this needs the dialog to have been created first.
     */
    public int getProgress() {
        return progressBar.getProgress();
    }

    public void setProgress(int progress) {
        if (progressBar != null && txtProgress != null){
            progressBar.setProgress(progress);
            // The label shows the raw value with a percent sign, so 42 gives "42%".
            txtProgress.setText(progress + "%");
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
            // Example: a dismiss 120 ms after show gives 300 - 120 = 180 ms of wait, while a
            // dismiss after 500 ms gives -200 and the dialog closes at once. A dialog never shown
            // has startTime 0, so it also closes at once.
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
        // The next getInstance builds a fresh dialog, unless another Activity's has already
        // replaced this one.
        if (instance == this) {
            instance = null;
            parent = null;
        }
    }
}
