package com.codbking.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.codbking.widget.genview.GenWheelText;
import com.codbking.widget.genview.WheelGeneralAdapter;
import com.codbking.widget.view.OnWheelChangedListener;
import com.codbking.widget.view.OnWheelScrollListener;
import com.codbking.widget.view.WheelView;

/**
 * Base of the wheel pickers: inflates the subclass's layout (getLayout) into itself, and fills
 * each of its wheels with the display names of an id array, listening to its changes and scrolls.
 */
public abstract class BaseWheelPick extends LinearLayout implements OnWheelChangedListener, OnWheelScrollListener {

    protected int textColor = 0xFF333333;
    /** Makes the rows of the wheels; a subclass may set its own before calling setWheelListener. */
    protected GenWheelText genView = new GenWheelText(1, 18, textColor);

    public BaseWheelPick(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(getLayout(), this);
    }

    /**
     * Shows convertData(wheelView, data) on the wheel, wrapping around when isCyclic, and makes
     * this picker its change and scroll listener.
     */
    protected void setWheelListener(WheelView wheelView, Integer[] data, boolean isCyclic) {
        WheelGeneralAdapter adapter = new WheelGeneralAdapter(getContext(), genView);
        adapter.setData(convertData(wheelView, data));
        wheelView.setViewAdapter(adapter);
        wheelView.setCyclic(isCyclic);
        wheelView.addChangingListener(this);
        wheelView.addScrollingListener(this);
    }

    protected abstract void setData(Object[] data);

    /** The names shown on wheel wv for the ids arr, position by position. */
    protected abstract String[] convertData(WheelView wv, Integer[] arr);

    protected abstract int getLayout();

    protected abstract int getItemHeight();

    @Override
    public void onChanged(WheelView wv, int oldValue, int newValue) {
    }
}
