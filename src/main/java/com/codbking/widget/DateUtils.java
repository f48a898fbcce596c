package com.codbking.widget;

import android.content.Context;

import java.util.Calendar;

/**
 * Screen and calendar helpers of the pickers.
 */
public class DateUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Number of days of month (1-12) in year. */
    public static int getMonthDays(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
