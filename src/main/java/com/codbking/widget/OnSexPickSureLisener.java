/*
 * Receives the selected sex when the sex dialog is confirmed.
 */
package com.codbking.widget;

import com.codbking.widget.bean.SexType;

/**
 * 性别选择器弹出后点击了确定btn的回调
 */

public interface OnSexPickSureLisener {
    public void onSure(SexType result);
}
