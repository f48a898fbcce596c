package com.codbking.widget;

import java.util.Date;

/**
 * 日期选择器弹出后点击了确定btn的回调
 */
public interface OnSureLisener {
    /**
     * Called after the dialog is dismissed, with the date selected then.
     */
    void onSure(Date date);
}
