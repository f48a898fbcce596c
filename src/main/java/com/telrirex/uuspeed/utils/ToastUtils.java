package com.telrirex.uuspeed.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts. Call on the main thread.
 */
public class ToastUtils {

    private ToastUtils() {
    }

    /**
     * A null context (a fragment no longer attached) shows nothing.
     */
    public static void showToast(Context context, String msg) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
