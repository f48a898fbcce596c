/*
 * Builds and immediately shows a bottom sheet with two side-by-side wheels, one for a traffic
 * amount and one for its unit (MB, GB or TB). The constructor takes the starting index of each
 * wheel, so the dialog is already visible when the constructor returns. On submit, the current
 * wheel indices go to the listener, which is read at click time and can therefore be set after
 * construction. The sheet then dismisses itself whether or not a listener was set.
 */
package com.telrirex.uuspeed.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.LinearLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.telrirex.uuspeed.R;
import com.telrirex.uuspeed.UUSpeedApplication;
import com.telrirex.uuspeed.utils.DisplayManager;
import com.telrirex.uuspeed.view.wheel.WheelVerticalView;
import com.telrirex.uuspeed.view.wheel.adapters.ArrayWheelAdapter;

public class SelectLimitTraficDailog {


    private BottomSheetDialog baseBottomSheetDialog = null;
    /**
     * Starting wheel indices; limit 0 selects the non-numeric first entry and unit 0 to 2 selects
     * MB, GB or TB.
     */
    private int limit = 0;
    private int unit = 0;

    WheelVerticalView trafficValueWheel;
    WheelVerticalView trafficUnitWheel;

    OnLimitChangeListener onLimitChangeListener;

    public SelectLimitTraficDailog(Context context, int limit,int unit) {
        this.limit = limit;
        this.unit = unit;
        showBottomDialog(context);
    }

    public OnLimitChangeListener getOnLimitChangeListener() {
        return onLimitChangeListener;
    }

    public void setOnLimitChangeListener(OnLimitChangeListener onLimitChangeListener) {
        this.onLimitChangeListener = onLimitChangeListener;
    }

    /**
     * Despite the name, this both constructs the whole sheet and shows it.
     */
    private void showBottomDialog(Context context) {
        baseBottomSheetDialog = new BottomSheetDialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dailog_traffic_limit, null);

        LinearLayout limitValueLayout = view.findViewById(R.id.limit_value_layout);
        view.findViewById(R.id.btn_dailog_limit_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onLimitChangeListener != null) {
                    // Indices are reported rather than labels, so choosing 100 GB gives
                    // onLimitChange(100, 1).
                    onLimitChangeListener.onLimitChange(trafficValueWheel.getCurrentItem(),trafficUnitWheel.getCurrentItem());
                }

                baseBottomSheetDialog.dismiss();
            }
        });

        trafficValueWheel = new WheelVerticalView(context);
        // Each array index equals the number it shows, so the wheel index can be passed straight
        // through as the limit; only index 0 holds a text label instead, covering 0 to 1023.
        String[] data = new String[1024];
        data[0]="无限";
        for (int i = 1; i < 1024; i++) {
            data[i]= String.valueOf(i);
        }
        ArrayWheelAdapter adapter = new ArrayWheelAdapter(context, data);
        adapter.setTextSize(30);
        // Text is opaque black in light mode and a translucent white otherwise, and the unit wheel
        // repeats the same choice.
        if (UUSpeedApplication.Companion.isLightMode()) {
            adapter.setTextColor(Color.parseColor("#FF000000"));
        } else {
            adapter.setTextColor(Color.parseColor("#DEFFFFFF"));
        }
        adapter.setTextTypeface(Typeface.create("宋体", Typeface.NORMAL));

        // A zero width with weight 1 makes the wheels split the row evenly, and this one params
        // object is also reused for the unit wheel.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        lp.setMargins(DisplayManager.INSTANCE.dip2px(1), 0, DisplayManager.INSTANCE.dip2px(1), 0);
        trafficValueWheel.setViewAdapter(adapter);
        trafficValueWheel.setCurrentItem(limit);
        // Only the selected value is visible at a time.
        trafficValueWheel.setVisibleItems(1);
        trafficValueWheel.setBackgroundResource(android.R.color.transparent);
        trafficValueWheel.setLayoutParams(lp);
        trafficValueWheel.setCyclic(false);
        trafficValueWheel.setClickable(false);
        trafficValueWheel.setInterpolator(new AnticipateOvershootInterpolator());

        trafficUnitWheel = new WheelVerticalView(context);
        String[] limitType = new String[]{"MB", "GB", "TB"};
        ArrayWheelAdapter adapter2 = new ArrayWheelAdapter(context, limitType);
        adapter2.setTextSize(30);
        if (UUSpeedApplication.Companion.isLightMode()) {
            adapter2.setTextColor(Color.parseColor("#FF000000"));
        } else {
            adapter2.setTextColor(Color.parseColor("#DEFFFFFF"));
        }
        trafficUnitWheel.setLayoutParams(lp);
        trafficUnitWheel.setViewAdapter(adapter2);
        trafficUnitWheel.setCurrentItem(unit);


        // The add order puts the value wheel on the left and the unit wheel on the right.
        limitValueLayout.addView(trafficValueWheel);
        limitValueLayout.addView(trafficUnitWheel);

        baseBottomSheetDialog.setContentView(view);
        baseBottomSheetDialog.show();

    }

    public interface OnLimitChangeListener {
        public void onLimitChange(int limit,int unit);
    }

}
