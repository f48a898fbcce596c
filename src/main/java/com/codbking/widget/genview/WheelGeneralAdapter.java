package com.codbking.widget.genview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import com.telrirex.uuspeed.view.wheel.adapters.WheelViewAdapter;

/**
 * The items of a WheelView: an array of values, each shown through a GenWheelText.
 */
public class WheelGeneralAdapter implements WheelViewAdapter {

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

    @Override
    public int getItemsCount() {
        return data.length;
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        return genView.genBody(context, cachedView, data[index]);
    }

    /** Rows before the first and after the last item stay blank. */
    @Override
    public View getEmptyItem(View cachedView, ViewGroup parent) {
        return null;
    }

    /** The pickers hand the wheel its adapter again after setData; no observer is kept. */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }
}
