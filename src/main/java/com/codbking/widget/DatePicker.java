/*
 * init() fills three WheelViews from its layout with year, month and day numbers, shown through
 * convertData. The Integer arrays are the source of truth: each wheel's current index is an index
 * into its array, and getSelectDate turns the three indices back into a date. A year or month
 * change goes through onChanged, which resizes the day array to the month's length before the
 * listener is told the new date.
 */
package com.codbking.widget;

import android.content.Context;

import com.codbking.widget.genview.GenWheelText;
import com.codbking.widget.genview.WheelGeneralAdapter;
import com.codbking.widget.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期选择器: year, month and day wheels. The years run from this year minus yearLimit to this
 * year (plus yearLimit when future years are allowed), widened to hold the start date; the day
 * wheel follows the length of the selected month.
 */
public class DatePicker extends BaseWheelPick {

    private WheelView yearView;
    private WheelView monthView;
    private WheelView dayView;
    private Integer[] yearArr;
    private Integer[] monthArr;
    private Integer[] dayArr;

    private Date startDate = new Date();
    private int yearLimit = 10;
    private boolean yearFuture;
    private OnChangeLisener onChangeLisener;

    public DatePicker(Context context) {
        super(context);
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setYearLimt(int yearLimit) {
        this.yearLimit = yearLimit;
    }

    public void setYearFuture(boolean yearFuture) {
        this.yearFuture = yearFuture;
    }

    public void setOnChangeLisener(OnChangeLisener onChangeLisener) {
        this.onChangeLisener = onChangeLisener;
    }

    /**
     * 必须调用的方法，在使用该控件之前
     */
    public void init() {
        // The row generator is replaced before setWheelListener builds the adapters, because the
        // adapters read genView.
        genView = new GenWheelText(1, 18, textColor);
        // The wheels must be found before setWheelListener, because convertData tells them apart
        // by comparing against these fields.
        yearView = (WheelView) findViewById(R.id.year);
        monthView = (WheelView) findViewById(R.id.month);
        dayView = (WheelView) findViewById(R.id.day);

        Calendar start = Calendar.getInstance();
        start.setTime(startDate);
        int startYear = start.get(Calendar.YEAR);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        // With yearLimit 10, no future years and a start date 15 years back, firstYear is this
        // year minus 15 and lastYear is this year, so the wheel has 16 entries and the start year
        // is index 0.
        int firstYear = Math.min(thisYear - yearLimit, startYear);
        int lastYear = Math.max(thisYear + (yearFuture ? yearLimit : 0), startYear);

        yearArr = range(firstYear, lastYear);
        monthArr = range(1, 12);
        // Calendar.MONTH is 0-based, hence the +1 for getMonthDays, which takes 1 to 12.
        dayArr = range(1, DateUtils.getMonthDays(startYear, start.get(Calendar.MONTH) + 1));

        setWheelListener(yearView, yearArr, false);
        setWheelListener(monthView, monthArr, false);
        setWheelListener(dayView, dayArr, false);

        // Month index equals Calendar.MONTH and day index is the day minus one; the day is set
        // last, so any day-wheel rebuild caused by setting the year and month happens before it.
        yearView.setCurrentItem(startYear - firstYear);
        monthView.setCurrentItem(start.get(Calendar.MONTH));
        dayView.setCurrentItem(start.get(Calendar.DAY_OF_MONTH) - 1);
    }

    /**
     * Inclusive at both ends; empty when first is greater than last.
     */
    private static Integer[] range(int first, int last) {
        ArrayList<Integer> list = new ArrayList<>();
        for (int i = first; i <= last; i++) {
            list.add(i);
        }
        return list.toArray(new Integer[0]);
    }

    /**
     * 返回选中的日期
     */
    public Date getSelectDate() {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the time fields, so the result is midnight of the chosen day in the
        // default time zone; the month goes back to 0-based for Calendar.
        calendar.clear();
        calendar.set(yearArr[yearView.getCurrentItem()], monthArr[monthView.getCurrentItem()] - 1,
                dayArr[dayView.getCurrentItem()]);
        return calendar.getTime();
    }

    @Override
    protected void setData(Object[] data) {

    }

    @Override
    protected String[] convertData(WheelView wv, Integer[] arr) {
        // Any wheel other than the year and month wheels gets the day format; 5 on the month wheel
        // shows as "05月".
        String format = wv == yearView ? "%d年" : wv == monthView ? "%02d月" : "%02d日";
        String[] names = new String[arr.length];
        for (int i = 0; i < arr.length; i++) {
            names[i] = String.format(format, arr[i]);
        }
        return names;
    }

    @Override
    protected int getLayout() {
        return R.layout.cbk_wheel_date_picker;
    }

    @Override
    protected int getItemHeight() {
        // Reads dayView, so it only works after init().
        return dayView.getItemHeight();
    }

    @Override
    public void onScrollingStarted(WheelView wheel) {

    }

    @Override
    public void onScrollingFinished(WheelView wheel) {

    }

    @Override
    public void onChanged(WheelView wv, int oldValue, int newValue) {
        if (wv == yearView || wv == monthView) {
            // The day wheel takes the new month's length and keeps its day where the month has it.
            int days = DateUtils.getMonthDays(yearArr[yearView.getCurrentItem()], monthArr[monthView.getCurrentItem()]);
            // Only rebuilt when the length differs: going from day 31 (index 30) to a 30-day month
            // gives index min(30, 29) = 29, which is day 30.
            if (days != dayArr.length) {
                int day = dayView.getCurrentItem();
                dayArr = range(1, days);
                WheelGeneralAdapter adapter = (WheelGeneralAdapter) dayView.getViewAdapter();
                adapter.setData(convertData(dayView, dayArr));
                dayView.setViewAdapter(adapter);
                dayView.setCurrentItem(Math.min(day, days - 1));
            }
        }
        // Fires for a change on any wheel, including the day wheel, and only after any day resize.
        if (onChangeLisener != null) {
            onChangeLisener.onChanged(getSelectDate());
        }
    }
}
