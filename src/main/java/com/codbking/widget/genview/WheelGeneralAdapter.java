package com.codbking.widget.genview;

import android.content.Context;
import android.view.View;

/**
 * The items of a WheelView: an array of values, each shown through a GenWheelText.
 */
public class WheelGeneralAdapter {

    private final Context context;
    private final GenWheelText genView;
    private Object[] data = new Object[0];

    public WheelGeneralAdapter(Context context, GenWheelText genView) {
        this.context = context;
        this.genView = genView;
    }

    public void setData(Object[] data) {
        this.data = data == null ? new Object[0] : data;
    }

    public int getItemsCount() {
        return data.length;
    }

    public View getItem(int index, View convertView) {
        return genView.genBody(context, convertView, data[index]);
    }
}
