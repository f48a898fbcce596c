/*
 * DatePicker calls it with getSelectDate() after each wheel change, and DatePickDialog forwards
 * it.
 */
package com.codbking.widget;

import java.util.Date;

/**
 * 日期选择改变的回调
 */
public interface OnChangeLisener {
    void onChanged(Date date);
}
