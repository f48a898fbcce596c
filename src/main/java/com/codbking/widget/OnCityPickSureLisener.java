/*
 * Receives the joined location string and the three separate names when the city dialog is
 * confirmed.
 */
package com.codbking.widget;

import java.util.List;

/**
 * 城市选择器弹出后点击了确定btn的回调
 */

public interface OnCityPickSureLisener {
    public void onSure(String result);
    public void onSureItems(List<String> items);
}
