/*
 * ViewPager whose swiping can be turned off. While swiping is off, the pager ignores touches, and
 * each intercept attempt shows a short toast. A single Toast instance is reused for every message.
 */
package com.telrirex.uuspeed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

/**
 * @Description: 添加滚动控制和提示
 */
public class UUViewPager extends ViewPager {

    private boolean isScrollable = true;


    public UUViewPager(Context context) {
        super(context);
    }

    public UUViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reusing one Toast lets repeated calls update the text and show it again, instead of stacking
     * new toasts.
     */
    Toast toast = null;
    private void showTextToast(String msg) {
        if (toast == null) {
            toast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    /**
     * 是否禁止滚动 true 可滚动 false 不可滚动
     */
    public void setScrollable(boolean scrollable) {
        isScrollable = scrollable;
    }

    public boolean getScrollable() {
        return isScrollable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isScrollable) {
            // Returning false leaves the event unconsumed, so the pager does not scroll.
            return false;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isScrollable) {
            // Intercept checks run for touch events during a gesture, so this can fire many times;
            // the shared toast keeps a single message on screen.
            showTextToast("更新数据中...");
            // Not intercepting lets child views still receive touches; only paging is blocked.
            return false;
        }

        return super.onInterceptTouchEvent(ev);
    }
}
