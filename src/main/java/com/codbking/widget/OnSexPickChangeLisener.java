/*
 * Receives the newly selected sex each time the sex wheel changes.
 */
package com.codbking.widget;

import com.codbking.widget.bean.SexType;

/**
 * 性别选择改变的回调
 */

public interface OnSexPickChangeLisener {
    public void onChanged(SexType result);
}
