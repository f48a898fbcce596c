package com.telrirex.uuspeed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Reports when the visible area reaches the end of the content, so a caller can react, e.g. by
 * loading more.
 */
public class BottomListenScrollView extends ScrollView {
    private ScrollBottomListener scrollBottomListener;

    public BottomListenScrollView(Context context) {
        super(context);
    }

    public BottomListenScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public BottomListenScrollView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    /**
     * 滚动到底部在这里执行
     *
     * @param i    the x-coordinate of the current scroll position
     * @param i2   the y-coordinate of the current scroll position
     * @param oldl the x-coordinate of the previous scroll position
     * @param oldt the y-coordinate of the previous scroll position
     */
    @Override
    protected void onScrollChanged(int i, int i2, int oldl, int oldt) {
        super.onScrollChanged(i, i2, oldl, oldt);
        // Fires when the bottom edge of the view meets the content height, e.g. scroll 1200 + view
        // 800 >= range 2000. It runs again on every further scroll change while at the bottom, and
        // does nothing without a listener.
        if (i2 + getHeight() >= computeVerticalScrollRange()&&scrollBottomListener!=null) {
            // ScrollView滑动到底部了
            scrollBottomListener.scrollBottom();
        }
    }

    public void setScrollBottomListener(ScrollBottomListener scrollBottomListener) {
        this.scrollBottomListener = scrollBottomListener;
    }

    public interface ScrollBottomListener {
        void scrollBottom();
    }
}
