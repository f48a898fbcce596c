/*
 * Shows a single wheel with two choices, man then woman, backed by an array of SexType type codes.
 * init must run before use to build that array and set the start position. Each wheel change is
 * reported to the listener as a SexType.
 */
package com.codbking.widget;

import android.content.Context;

import com.codbking.widget.bean.SexType;
import com.codbking.widget.view.WheelView;

import java.util.ArrayList;

/**
 * 性别选择器
 */

public class SexPicker extends BaseWheelPick {

    private WheelView sexView;
    private Integer[] sexArr;
    private int startSex=SexType.TYPE_MAN.getType()-1;

    private OnSexPickChangeLisener onChangeLisener;


    public SexPicker(Context context) {
        super(context);
    }


    public void setOnChangeLisener(OnSexPickChangeLisener onChangeLisener){
        this.onChangeLisener=onChangeLisener;
    }

    /**
     * 设置默认性别
     */
    public void setStartSex(SexType sex){
        // The wheel index is the type code minus one, which lines up with the wheel order [man,
        // woman] when their codes are 1 and 2.
        startSex=sex.getType()-1;
    }

    /**
     * 必须调用的方法
     */
    public void init(){
        sexView =(WheelView) findViewById(R.id.sex);
        //可选的性别
        ArrayList<Integer> sexList=new ArrayList<>();
        sexList.add(SexType.TYPE_MAN.getType());
        sexList.add(SexType.TYPE_WOMAN.getType());

        sexArr=sexList.toArray(new Integer[0]);
        setWheelListener(sexView, sexArr,false);

        sexView.setCurrentItem(startSex);
    }

    @Override
    protected void setData(Object[] arr) {

    }

    @Override
    protected String[] convertData(WheelView wv, Integer[] arr) {
        // Ignores its arguments and returns the two names in the same order as sexArr.
        ArrayList<String> sexList=new ArrayList<>();
        sexList.add(SexType.TYPE_MAN.getName());
        sexList.add(SexType.TYPE_WOMAN.getName());
        return sexList.toArray(new String[0]);
    }

    @Override
    protected int getLayout() {
        return R.layout.cbk_wheel_sex_picker;
    }

    @Override
    protected int getItemHeight() {
        return sexView.getItemHeight();
    }

    @Override
    public void onScrollingStarted(WheelView wheel) {

    }

    @Override
    public void onScrollingFinished(WheelView wheel) {

    }

    @Override
    public void onChanged(WheelView wv, int oldValue, int newValue) {
        // Runs the base handler before notifying the listener.
        super.onChanged(wv, oldValue, newValue);
        if(onChangeLisener!=null) onChangeLisener.onChanged(getSelectSex());
    }

    /**
     * 返回选中的性别
     */
    public SexType getSelectSex(){
        // Any selected code other than man's maps to woman.
        if(sexArr[sexView.getCurrentItem()]==SexType.TYPE_MAN.getType()){
            return SexType.TYPE_MAN;
        }
        return SexType.TYPE_WOMAN;
    }
}
