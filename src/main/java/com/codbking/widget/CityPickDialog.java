/*
 * Wraps a CityPicker in a bottom-anchored, full-width dialog with a title, a cancel button and a
 * confirm button. The caller sets the title, start location and listeners before the dialog is
 * first shown, because onCreate reads them once while it builds the views. The dialog registers
 * itself as the picker's change listener and passes each change string on to its own listener. On
 * confirm it dismisses and then gives the listener both the joined location string and the three
 * separate names.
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

/**
 * CityPicker弹出Dialog
 */

public class CityPickDialog extends Dialog implements OnCityPickChangeLisener{
    private String title;
    private TextView sure;
    private TextView cancel;
    private FrameLayout wheelLayout;
    private BaseWheelPick mCityPicker;
    private TextView titleTv;
    private TextView messgeTv;
    private String startLocation="";

    private OnCityPickSureLisener onSureLisener;
    private OnCityPickChangeLisener onChangeLisener;

    public CityPickDialog(Context context) {
        super(context, R.style.dialog_style);
    }

    public void setTitle(String title){
        this.title=title;
    }

    /**
     * Resolves the string resource and stores it through setTitle(String). The text reaches the
     * title view only in initView, so it must be set before the dialog is first created.
     */
    @Override
    public void setTitle(int titleId){
        setTitle(getContext().getString(titleId));
    }

    public void setStartLocation(String startLocation){
        this.startLocation=startLocation;
    }

    /**
     * 选择改变回调
     */
    public void setOnChangeLisener(OnCityPickChangeLisener onChangeLisener){
        this.onChangeLisener=onChangeLisener;
    }

    /**
     * 点击确定回调
     */
    public void setOnSureLisener(OnCityPickSureLisener onSureLisener){
        this.onSureLisener=onSureLisener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cbk_dialog_pick_time);
        initView();
        initParas();
    }

    /**
     * The start location and listener are set before init because init parses the start location
     * to choose the initial wheel positions.
     */
    private CityPicker getCityPicker(){
        CityPicker mCityPicker=new CityPicker(getContext());
        mCityPicker.setStartLocation(startLocation);
        mCityPicker.setOnChangeLisener(this);
        mCityPicker.init();
        return mCityPicker;
    }

    private void initView(){
        sure =(TextView) findViewById(R.id.sure);
        cancel = (TextView) findViewById(R.id.cancel);
        wheelLayout = (FrameLayout) findViewById(R.id.wheelLayout);
        titleTv=(TextView) findViewById(R.id.title);
        messgeTv=(TextView) findViewById(R.id.message);

        mCityPicker=getCityPicker();

        wheelLayout.addView(mCityPicker);

        titleTv.setText(title);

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
                if(onSureLisener!=null){
                    // The picker field is typed as BaseWheelPick, so it is cast back to CityPicker
                    // to read the selection. Both callbacks read the same current wheel positions.
                    onSureLisener.onSure(((CityPicker)mCityPicker).getSelectCity());
                    onSureLisener.onSureItems(((CityPicker) mCityPicker).getSelectItems());
                }
            }
        });
    }

    private void initParas(){
        WindowManager.LayoutParams a = getWindow().getAttributes();
        a.gravity = Gravity.BOTTOM;
        a.width = DateUtils.getScreenWidth(getContext());
        getWindow().setAttributes(a);
    }

    @Override
    public void onChanged(String result) {
        if(onChangeLisener!=null){
            onChangeLisener.onChanged(result);
        }
    }
}
