/*
 * Throttles clicks: onClick forwards to onNoDoubleClick only when more than MIN_CLICK_DELAY_TIME
 * milliseconds have passed since the last forwarded click.
 */
package com.telrirex.uuspeed.utils;

import android.view.View;

/**
 * 点击事件防抖动<br>
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

    public static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Starts at 0, so the first click passes.
     */
    private long lastClickTime = 0;

    public void onNoDoubleClick(View v) {

    }

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        long time=currentTime - lastClickTime;
        if ( time> MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
    }
}
