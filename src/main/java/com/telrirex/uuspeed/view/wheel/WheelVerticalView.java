/*
 * Draws the adapter's item views straight onto the canvas as rows one item high, around a middle
 * row for the current item, and turns vertical touches into scroll calls on the AbstractWheel base
 * class. Measuring sizes the view from item widths and from the item height times the visible item
 * count. Drawing reuses one cached view per row slot through obtainItem, so the adapter gets the
 * same view back for each slot on every frame. A touch passes finger movement to scrollBy, and a
 * release passes settle a distance taken from the velocity.
 */
package com.telrirex.uuspeed.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.telrirex.uuspeed.view.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel whose items stand one above the other: the current item in the middle row, its
 * neighbours above and below. A drag moves the items and a release flings them on to the nearest
 * item, unless the wheel is not scrollable.
 */
public class WheelVerticalView extends AbstractWheel {

    /**
     * Used when no item can be measured yet: at a density of 2 this gives 80 px rows.
     */
    private static final int DEFAULT_ITEM_HEIGHT_DP = 40;
    /** A fling travels the release velocity (px/s) times this many seconds. */
    private static final float FLING_SECONDS = 0.25f;

    /**
     * Holds 0 until item 0 has been measured, and setViewAdapter sets it back to 0 so a new
     * adapter is measured again.
     */
    private int itemHeight;
    /**
     * Holds the y of the previous touch event, so each MOVE scrolls by the distance since that
     * event, not since DOWN.
     */
    private float lastY;
    /**
     * Obtained on the first touch handled and recycled and nulled on UP or CANCEL, so each gesture
     * starts with a fresh tracker.
     */
    private VelocityTracker velocityTracker;
    /**
     * Indexed by draw slot. An entry stays null until the adapter first returns a view for that
     * slot.
     */
    private final List<View> itemCache = new ArrayList<>();

    public WheelVerticalView(Context context) {
        super(context);
    }

    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        // The cached views and the measured height both came from the old adapter, so both are
        // dropped before the new one is set.
        itemCache.clear();
        itemHeight = 0;
        super.setViewAdapter(viewAdapter);
    }

    @Override
    protected int getItemDimension() {
        // Only item 0 is measured, and every row is drawn at its height. If that view is null,
        // itemHeight stays 0, the fallback is returned, and the next call tries again.
        if (itemHeight == 0 && getItemsCount() > 0) {
            View item = obtainItem(0, 0);
            if (item != null) {
                int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                item.measure(unspecified, unspecified);
                itemHeight = item.getMeasuredHeight();
            }
        }
        return itemHeight > 0 ? itemHeight
                : (int) (DEFAULT_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
    }

    /** The view of adapter item index (-1: an empty row), reusing the one drawn in slot before. */
    private View obtainItem(int index, int slot) {
        View cached = slot < itemCache.size() ? itemCache.get(slot) : null;
        // The items are drawn, not added, so they have no parent.
        View item = index < 0 ? getViewAdapter().getEmptyItem(cached, null)
                : getViewAdapter().getItem(index, cached, null);
        // Pads with nulls so set(slot) can be used. For example, a first call with slot 6 grows
        // the list to 7 entries.
        while (itemCache.size() <= slot) {
            itemCache.add(null);
        }
        // A null result leaves the slot's old view in place, so a blank row does not discard a
        // view that could be reused.
        if (item != null) {
            itemCache.set(slot, item);
        }
        return item;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int count = getItemsCount();
        // Width comes from at most the first 50 items, all measured through slot 0. Beyond that
        // only the last item is added, so with 200 items, items 50 to 198 are never measured.
        for (int i = 0; i < Math.min(count, 50); i++) {
            width = Math.max(width, measuredWidth(obtainItem(i, 0), unspecified));
        }
        if (count > 50) {
            width = Math.max(width, measuredWidth(obtainItem(count - 1, 0), unspecified));
        }
        width += getPaddingLeft() + getPaddingRight();
        // For example, 80 px items with 5 visible and 10 px padding above and below give 420 px.
        int height = getItemDimension() * getVisibleItems() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    private static int measuredWidth(View item, int spec) {
        if (item == null) {
            return 0;
        }
        item.measure(spec, spec);
        return item.getMeasuredWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = getItemDimension();
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        if (getItemsCount() == 0 || w <= 0) {
            return;
        }
        float centerTop = getCenterTop(h);
        // One extra row is drawn on each side for rows partly scrolled into view. With 5 visible
        // items, half is 3, and i runs from -3 to 3 in slots 0 to 6.
        int half = getVisibleItems() / 2 + 1;
        int slot = 0;
        for (int i = -half; i <= half; i++) {
            // The slot advances even when the view is null, so each row position keeps its own
            // cached view.
            View item = obtainItem(itemIndex(getCurrentItem() + i), slot++);
            if (item == null) {
                continue;
            }
            item.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            item.layout(0, 0, w, h);
            canvas.save();
            // Row i is drawn i rows from the middle row, shifted up by offset. With h 80,
            // centerTop 160, i 1 and offset 20, the row's top is at 220.
            canvas.translate(getPaddingLeft(), centerTop + i * h - offset);
            item.draw(canvas);
            canvas.restore();
        }
    }

    /** The top (px) of the middle row, where the current item stands, for rows h px high. */
    protected float getCenterTop(int h) {
        // For example, a height of 400 with no padding and h 80 gives (400 - 80) / 2 = 160.
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - h) / 2f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the whole gesture to the parent.
        if (!isEnabled() || !canScroll() || getItemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopAnimation();
                lastY = event.getY();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the drag once the wheel has the
                    // DOWN.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up gives a positive dy.
                float dy = lastY - event.getY();
                lastY = event.getY();
                if (dy != 0) {
                    startScrolling();
                    scrollBy(dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The argument 1000 makes the velocity pixels per second. On CANCEL the velocity
                // is taken as 0, so settle gets a distance of 0. A release moving up at 2000 px/s
                // gives -(-2000) × 0.25 = 500 px.
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = event.getActionMasked() == MotionEvent.ACTION_UP ? velocityTracker.getYVelocity() : 0;
                velocityTracker.recycle();
                velocityTracker = null;
                settle(-velocity * FLING_SECONDS);
                break;
            default:
                break;
        }
        return true;
    }
}
