package com.telrirex.uuspeed.view.wheel.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel items that are the texts of an array, each in a centred TextView of the adapter's text
 * size (sp), colour and typeface.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

    private final Context context;
    private final T[] items;
    private int textSize = 24;
    private int textColor = 0xFF585858;
    private Typeface textTypeface;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextTypeface(Typeface textTypeface) {
        this.textTypeface = textTypeface;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        TextView textView;
        if (cachedView instanceof TextView) {
            textView = (TextView) cachedView;
        } else {
            textView = new TextView(context);
            // A laid-out TextView reads its layout params when its text changes.
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        textView.setTextColor(textColor);
        if (textTypeface != null) {
            textView.setTypeface(textTypeface);
        }
        int padding = (int) (4 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        T item = items[index];
        textView.setText(item == null ? "" : item.toString());
        return textView;
    }

    /** Rows before the first and after the last item stay blank. */
    @Override
    public View getEmptyItem(View cachedView, ViewGroup parent) {
        return null;
    }

    /** The items never change, and the wheels read them each time they draw: no observer is kept. */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }
}
