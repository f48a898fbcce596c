/*
 * A ListView that measures its height against a very large AT_MOST limit instead of the parent's
 * limit, so it grows to fit its rows.
 */
package com.telrirex.uuspeed.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class NoScrollListView  extends ListView {
    public NoScrollListView(Context context,AttributeSet attrs) {
        super(context, attrs);
    }
    public NoScrollListView(Context context) {
        super(context);
    }
    public NoScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec;
        // Let the list take its full height so that it does not scroll by itself
        expandSpec = View.MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
