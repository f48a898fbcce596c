/*
 * Bridges the library wheel to this package's listener interfaces. Changing listeners are kept in
 * a list of its own and called from the superclass hook onCurrentItemChanged. Scrolling listeners
 * are wrapped and registered on the superclass.
 */
package com.codbking.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.telrirex.uuspeed.view.wheel.AbstractWheel;
import com.telrirex.uuspeed.view.wheel.WheelVerticalView;

import java.util.ArrayList;
import java.util.List;

/**
 * The pickers' wheel: a vertical wheel of items (WheelVerticalView) with two lines around the
 * middle row, whose changing listeners are told of each change of the current item and whose
 * scrolling listeners hear of this WheelView.
 */
public class WheelView extends WheelVerticalView {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(0xFFD0D0D0);
        // The line width is one density-independent pixel, converted to pixels.
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public int getItemHeight() {
        return getItemDimension();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    /**
     * Each call adds a new wrapper that reports this WheelView instead of the library's
     * AbstractWheel; the wrapper is not kept, so it cannot be removed later.
     */
    public void addScrollingListener(final OnWheelScrollListener listener) {
        addScrollingListener(new com.telrirex.uuspeed.view.wheel.OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
                listener.onScrollingStarted(WheelView.this);
            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                listener.onScrollingFinished(WheelView.this);
            }
        });
    }

    @Override
    protected void onCurrentItemChanged(int oldIndex, int newIndex) {
        // The loop runs over a copy, so a listener that adds another listener during the call does
        // not break it; the new listener hears only from the next change on.
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, oldIndex, newIndex);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The lines are drawn after the items so they lie on top, at the top and bottom edges of
        // the row of height h that starts at getCenterTop(h).
        super.onDraw(canvas);
        int h = getItemDimension();
        float centerTop = getCenterTop(h);
        canvas.drawLine(getPaddingLeft(), centerTop, getWidth() - getPaddingRight(), centerTop, linePaint);
        canvas.drawLine(getPaddingLeft(), centerTop + h, getWidth() - getPaddingRight(), centerTop + h, linePaint);
    }
}
