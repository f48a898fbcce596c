package com.talrivo.htloading.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivo.htloading.listener.OnDialogDismissListener;
import com.talrivo.htloading.spinkit.sprite.Sprite;
import com.talrivo.htloading.spinkit.style.CubeGrid;

/**
 * A small loading dialog: a CubeGrid spinner over the loading text while work runs; a tick over
 * the success text or a cross over the failed text for a while when it ends. dismiss() closes it
 * after the dismiss delay and then tells the OnDialogDismissListener (the one set at that time).
 */
public class HTLoading {

    /** How long showSuccess() shows the success state before it dismisses. */
    private static final long DEFAULT_SHOW_TIME = 1000;

    private final Dialog dialog;
    private final ImageView spinnerView;
    private final TextView markView;
    private final TextView textView;
    private final Sprite spinner = new CubeGrid();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private String loadingText = "";
    private String successText = "";
    private String failedText = "";
    private long dismissDelay;
    private OnDialogDismissListener onDialogDismissListener;

    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            spinner.stop();
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (onDialogDismissListener != null) {
                onDialogDismissListener.dialogDismiss();
            }
        }
    };

    public HTLoading(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(padding, padding, padding, padding);
        content.setMinimumWidth((int) (120 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);
        content.setBackground(background);

        spinner.setColor(Color.WHITE);
        spinnerView = new ImageView(context);
        spinnerView.setImageDrawable(spinner);
        int spinnerSize = (int) (40 * density);
        content.addView(spinnerView, new LinearLayout.LayoutParams(spinnerSize, spinnerSize));

        markView = new TextView(context);
        markView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        markView.setGravity(Gravity.CENTER);
        content.addView(markView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = (int) (8 * density);
        content.addView(textView, textParams);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public HTLoading setLoadingText(String loadingText) {
        this.loadingText = loadingText;
        return this;
    }

    public HTLoading setSuccessText(String successText) {
        this.successText = successText;
        return this;
    }

    public HTLoading setFailedText(String failedText) {
        this.failedText = failedText;
        return this;
    }

    /** Milliseconds between dismiss() and the dialog closing. */
    public HTLoading setDismissDelay(long dismissDelay) {
        this.dismissDelay = dismissDelay;
        return this;
    }

    public HTLoading setOnDialogDismissListener(OnDialogDismissListener onDialogDismissListener) {
        this.onDialogDismissListener = onDialogDismissListener;
        return this;
    }

    /** Shows the spinner and the loading text; a pending dismiss is called off. */
    public void show() {
        handler.removeCallbacksAndMessages(null);
        markView.setVisibility(View.GONE);
        spinnerView.setVisibility(View.VISIBLE);
        textView.setText(loadingText);
        if (!dialog.isShowing()) {
            dialog.show();
        }
        spinner.start();
    }

    /** Closes the dialog after the dismiss delay, then tells the dismiss listener. */
    public void dismiss() {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(dismissRunnable, dismissDelay);
    }

    public void showSuccess() {
        showSuccess(DEFAULT_SHOW_TIME);
    }

    /** Shows a tick and the success text for showTime ms, then dismisses. */
    public void showSuccess(long showTime) {
        showResult("\u2714", 0xFF4CAF50, successText, showTime);
    }

    /** Shows a cross and the failed text for showTime ms, then dismisses. */
    public void showFailed(long showTime) {
        showResult("\u2716", 0xFFF44336, failedText, showTime);
    }

    private void showResult(String mark, int markColor, String text, long showTime) {
        handler.removeCallbacksAndMessages(null);
        spinner.stop();
        spinnerView.setVisibility(View.GONE);
        markView.setText(mark);
        markView.setTextColor(markColor);
        markView.setVisibility(View.VISIBLE);
        textView.setText(text);
        if (!dialog.isShowing()) {
            dialog.show();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, showTime);
    }
}
