/*
 * Wraps a DatePicker in a dialog pinned to the bottom of the screen. The setters only store values
 * in fields; onCreate inflates the layout, builds the picker from those fields, fills the title
 * and message views, then widens the window. Each change in the picker is passed to the change
 * listener and rewrites the message line. Sure dismisses the dialog and hands the picked date to
 * the sure listener; Cancel only dismisses it.
 */
package com.codbking.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.codbking.widget.bean.DateType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期选择PickDialog: a DatePicker at the bottom of the screen, its selection shown in the
 * message line in messageFormat. The settings are read when the dialog is first created.
 */
public class DatePickDialog extends Dialog implements OnChangeLisener {
    private String title;
    private TextView sure;
    private TextView cancel;
    private FrameLayout wheelLayout;
    private DatePicker mDatePicker;
    private TextView titleTv;
    private TextView messgeTv;

    /**
     * Default of 10 years back, passed on to the picker, which counts it from the current year.
     */
    private int yearLimit = 10;
    private boolean yearFuture;
    /** TYPE_YMD, the only type, shows year, month and day. */
    private DateType type = DateType.TYPE_YMD;
    private String messageFormat = "yyyy-MM-dd";
    private Date startDate = new Date();

    private OnSureLisener onSureLisener;
    private OnChangeLisener onChangeLisener;

    public DatePickDialog(Context context) {
        super(context, R.style.dialog_style);
    }

    /**
     * 设置上下年分限制: how many years before (and, with setYearFuture(true), after) this year
     * the year wheel offers.
     */
    public void setYearLimt(int yearLimit) {
        this.yearLimit = yearLimit;
    }

    public void setYearFuture(boolean yearFuture) {
        this.yearFuture = yearFuture;
    }

    /**
     * The title shown in the dialog's own title view.
     */
    @Override
    public void setTitle(int titleId) {
        // The title is only stored here and super.setTitle is not called, so the window's own
        // title is untouched; the text appears in titleTv when initView runs.
        this.title = getContext().getString(titleId);
    }

    public void setType(DateType type) {
        this.type = type;
    }

    public void setMessageFormat(String messageFormat) {
        this.messageFormat = messageFormat;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setOnChangeLisener(OnChangeLisener onChangeLisener) {
        this.onChangeLisener = onChangeLisener;
    }

    public void setOnSureLisener(OnSureLisener onSureLisener) {
        this.onSureLisener = onSureLisener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, whose findViewById calls look in it.
        setContentView(R.layout.cbk_dialog_pick_time);
        initView();
        initParas();
    }

    private DatePicker getDatePicker() {
        DatePicker picker = new DatePicker(getContext());
        picker.setStartDate(startDate);
        picker.setYearLimt(yearLimit);
        picker.setYearFuture(yearFuture);
        // The settings go in before init(), which reads startDate, yearLimit and yearFuture to
        // build the wheels.
        picker.init();
        // This listener is registered after init, so any change that init triggers is not
        // forwarded to the dialog; initView fills the message line itself instead.
        picker.setOnChangeLisener(this);
        return picker;
    }

    private void initView() {
        sure = (TextView) findViewById(R.id.sure);
        cancel = (TextView) findViewById(R.id.cancel);
        wheelLayout = (FrameLayout) findViewById(R.id.wheelLayout);
        titleTv = (TextView) findViewById(R.id.title);
        messgeTv = (TextView) findViewById(R.id.message);

        mDatePicker = getDatePicker();
        wheelLayout.addView(mDatePicker);

        titleTv.setText(title);
        // Shows the start date as the picker reads it back from its wheels, formatted with
        // messageFormat, before any wheel moves.
        messgeTv.setText(format(mDatePicker.getSelectDate()));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (onSureLisener != null) {
                    onSureLisener.onSure(mDatePicker.getSelectDate());
                }
            }
        });
    }

    private void initParas() {
        WindowManager.LayoutParams a = getWindow().getAttributes();
        // Bottom gravity plus a width equal to the full screen width in pixels lays the dialog
        // along the lower edge of the screen.
        a.gravity = Gravity.BOTTOM;
        a.width = DateUtils.getScreenWidth(getContext());
        getWindow().setAttributes(a);
    }

    private String format(Date date) {
        // A new formatter is made on each call, in the default locale; with "yyyy-MM-dd" the year
        // has four digits and the month and day are padded to two.
        return new SimpleDateFormat(messageFormat, Locale.getDefault()).format(date);
    }

    @Override
    public void onChanged(Date date) {
        // The outside listener hears first; the message line is updated afterwards.
        if (onChangeLisener != null) {
            onChangeLisener.onChanged(date);
        }
        messgeTv.setText(format(date));
    }
}
