/*
 * Wraps a SexPicker in a bottom-anchored, full-width dialog with title, cancel and confirm
 * buttons. The title, starting sex and listeners must be set before the dialog is first shown,
 * since onCreate reads them once while building the picker and views. The dialog listens to the
 * picker, forwards each change to its own listener and shows the new sex's name in the message
 * view. Confirm dismisses the dialog and reports the current selection.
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

import com.codbking.widget.bean.SexType;

/**
 * Sex性别选择PickDialog
 */

public class SexPickDialog extends Dialog implements OnSexPickChangeLisener{
    private String title;
    private TextView sure;
    private TextView cancel;
    private FrameLayout wheelLayout;
    private BaseWheelPick mSexPicker;
    private TextView titleTv;
    private TextView messgeTv;
    /**
     * Defaults to man when setStartSex is not called.
     */
    private SexType startSex=SexType.TYPE_MAN;

    private OnSexPickSureLisener onSureLisener;
    private OnSexPickChangeLisener onChangeLisener;

    public SexPickDialog(Context context) {
        super(context, R.style.dialog_style);
    }

    public void setTitle(String title){
        this.title=title;
    }

    @Override
    public void setTitle(int titleId){
        setTitle(getContext().getString(titleId));
    }

    public void setStartSex(SexType startSex){
        this.startSex=startSex;
    }

    public void setOnChangeLisener(OnSexPickChangeLisener onChangeLisener){
        this.onChangeLisener=onChangeLisener;
    }

    public void setOnSureLisener(OnSexPickSureLisener onSureLisener){
        this.onSureLisener=onSureLisener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cbk_dialog_pick_time);
        initView();
        initParas();
    }

    private SexPicker getSexPicker(){
        // The start value is applied before init, which positions the wheel from it.
        SexPicker mSexPicker=new SexPicker(getContext());
        mSexPicker.setStartSex(startSex);
        mSexPicker.setOnChangeLisener(this);
        mSexPicker.init();
        return mSexPicker;
    }

    private void initView(){
        sure =(TextView) findViewById(R.id.sure);
        cancel = (TextView) findViewById(R.id.cancel);
        wheelLayout = (FrameLayout) findViewById(R.id.wheelLayout);
        titleTv=(TextView) findViewById(R.id.title);
        messgeTv=(TextView) findViewById(R.id.message);

        mSexPicker=getSexPicker();

        wheelLayout.addView(mSexPicker);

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
                // Cast back from the BaseWheelPick field to read the selection after dismissing.
                if(onSureLisener!=null) onSureLisener.onSure(((SexPicker)mSexPicker).getSelectSex());
            }
        });
    }

    private void initParas(){
        WindowManager.LayoutParams a = getWindow().getAttributes();
        a.gravity = Gravity.BOTTOM;
        // Uses the full screen width from DateUtils, with the window pinned to the bottom.
        a.width = DateUtils.getScreenWidth(getContext());
        getWindow().setAttributes(a);
    }

    @Override
    public void onChanged(SexType sex) {
        if(onChangeLisener!=null) onChangeLisener.onChanged(sex);
        // The message view is written only on a change, so it stays as laid out until the wheel
        // first moves.
        messgeTv.setText(sex.getName());
    }
}
