/*
 * A GridView that measures itself tall enough to show every row, so it can sit inside a scrolling
 * parent without being cut short.
 */
package com.telrirex.uuspeed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 解决 ScrollView 和 GridView 嵌套 高度不全的问题的GridView
 */
public class ChildGridView extends GridView {

    public ChildGridView(Context context) {
        super(context);
    }

    public ChildGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /**
         * @原理
         * 1.大小取决于最大值
         */
        // 通过makeMeasureSpec() 转化成指定的模式
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Clears any disallow request so ancestors may again intercept this gesture.
        requestDisallowInterceptTouchEvent(false);
        return super.onInterceptTouchEvent(ev);
    }
}
