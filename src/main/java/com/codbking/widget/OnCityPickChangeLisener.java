/*
 * Receives the joined province, city and district string whenever a wheel changes.
 */
package com.codbking.widget;

/**
 * 城市选择改变的回调
 */

public interface OnCityPickChangeLisener {
    public void onChanged(String result);
}
