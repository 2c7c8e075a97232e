/*
 * Dialog built entirely in code: a rounded translucent box with a spinner above an optional
 * message. show and dismissWithFailure share one Handler task, and each cancels any pending timed
 * dismissal before showing. show brings back the spinner that dismissWithFailure hides. A null or
 * empty message hides the text row.
 */
package com.brasavel.capsule.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Progress box with a spinner and a message. dismissWithFailure shows a message without the spinner
 * for a moment and then closes.
 */
public class ZProgressHUD extends Dialog {

    /**
     * Milliseconds the failure message stays up before dismissTask runs.
     */
    private static final long FAILURE_SHOW_TIME = 1500;

    private ProgressBar progressBar;
    private TextView messageView;
    /**
     * Bound to the looper of the thread that builds the dialog; dismissTask runs there.
     */
    private Handler handler = new Handler();
    private Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public ZProgressHUD(Context context) {
        super(context);
        // Must come before setContentView, because a window feature cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(pad / 2);
        layout.setBackground(background);

        progressBar = new ProgressBar(context);
        layout.addView(progressBar);
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, pad / 2, 0, 0);
        messageView.setVisibility(View.GONE);
        layout.addView(messageView);

        setContentView(layout);
        // A transparent window background leaves only the rounded box visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touching outside does not close it, but Back still can, since cancelable keeps its
        // default.
        setCanceledOnTouchOutside(false);
    }

    public void setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setMessage(int resId) {
        setMessage(getContext().getString(resId));
    }

    @Override
    public void show() {
        // Otherwise a dismissal still pending from an earlier dismissWithFailure would close this
        // new show.
        handler.removeCallbacks(dismissTask);
        progressBar.setVisibility(View.VISIBLE);
        super.show();
    }

    public void dismissWithFailure(String message) {
        handler.removeCallbacks(dismissTask);
        setMessage(message);
        progressBar.setVisibility(View.GONE);
        // Calls Dialog's show directly, so this class's show does not restore the spinner.
        super.show();
        // Closes after 1.5 s unless show or dismissWithFailure runs first and cancels it.
        handler.postDelayed(dismissTask, FAILURE_SHOW_TIME);
    }
}
