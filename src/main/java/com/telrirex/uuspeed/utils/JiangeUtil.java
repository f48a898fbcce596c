/*
 * Reveals a string in a TextView one character at a time, like typing. Each step runs on a new
 * thread: it posts the next prefix to the view's UI thread, sleeps time ms, then starts the
 * following step. Once the whole string is shown, the finish listener runs on that worker thread.
 * For s = "abc" the view shows "", "a", "ab" and "abc", and the listener fires after four sleeps.
 * stop sets a volatile flag that the next step checks before it clears its references.
 */
package com.telrirex.uuspeed.utils;

import android.widget.TextView;

import com.orhanobut.logger.Logger;

public class JiangeUtil {
    static int n;
    private TextView tv;
    private String s;
    private long time;
    private int nn;
    private int length;
    private volatile boolean stopFlag = false;

    public JiangeUtil(TextView tv, String s, long time) {
        this.tv = tv;
        this.s = s;
        this.time = time;
        length = s.length();
        Logger.d(s + " " + time);
    }

    private OnAnimationFinishListener listener = null;

    public void setOnFinishListener(OnAnimationFinishListener listener) {
        this.listener = listener;
    }

    public interface OnAnimationFinishListener {
        void onTextGapFinished();
    }

    public void startTv() {
        startTv(0);
    }

    public void stop() {
        stopFlag = true;
    }

    public void startTv(final int i) {
        new Thread(() -> {
            if (stopFlag) {
                Logger.d("stop.");
                tv = null;
                listener = null;
            } else {
                try {
                    final String s1 = s.substring(0, i);
                    final TextView textView = tv;
                    textView.post(() -> textView.setText(s1));
                    Thread.sleep(time);
                    nn = i + 1;
                    if (nn <= length) {
                        startTv(nn);
                    } else {
                        if (listener != null) {
                            listener.onTextGapFinished();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
