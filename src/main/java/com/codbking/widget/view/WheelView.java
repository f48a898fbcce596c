package com.codbking.widget.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.codbking.widget.genview.WheelGeneralAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of items: the current item sits in the middle row between two lines, the
 * neighbours above and below it. A drag moves the items, a release flings them on and settles on
 * the nearest item; each change of the current item is told to the changing listeners.
 */
public class WheelView extends View {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    private static final int DEFAULT_ITEM_HEIGHT_DP = 40;
    /** A fling travels the release velocity (px/s) times this many seconds. */
    private static final float FLING_SECONDS = 0.25f;

    private WheelGeneralAdapter adapter;
    private int currentItem;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    private boolean cyclic;
    private int itemHeight;
    /** How far (px) the items have moved up past the current item, within half an item. */
    private float offset;
    private boolean scrolling;
    private float lastY;
    private VelocityTracker velocityTracker;
    private ValueAnimator animator;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<View> itemCache = new ArrayList<>();
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(0xFFD0D0D0);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setViewAdapter(WheelGeneralAdapter adapter) {
        this.adapter = adapter;
        itemCache.clear();
        itemHeight = 0;
        int count = getItemsCount();
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        requestLayout();
        invalidate();
    }

    public WheelGeneralAdapter getViewAdapter() {
        return adapter;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Jumps to the item at once; an index out of range is wrapped on a cyclic wheel and clamped
     * otherwise.
     */
    public void setCurrentItem(int index) {
        stopAnimation();
        offset = 0;
        int count = getItemsCount();
        if (count > 0) {
            index = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1));
            setCurrent(index);
        }
        finishScrolling();
        invalidate();
    }

    public int getItemHeight() {
        if (itemHeight == 0 && getItemsCount() > 0) {
            View item = obtainItem(0, 0);
            item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemHeight = item.getMeasuredHeight();
        }
        return itemHeight > 0 ? itemHeight
                : (int) (DEFAULT_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private View obtainItem(int index, int slot) {
        View cached = slot < itemCache.size() ? itemCache.get(slot) : null;
        View item = adapter.getItem(index, cached);
        if (slot < itemCache.size()) {
            itemCache.set(slot, item);
        } else {
            itemCache.add(item);
        }
        return item;
    }

    private void setCurrent(int index) {
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
                listener.onChanged(this, old, index);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < Math.min(getItemsCount(), 50); i++) {
            View item = obtainItem(i, 0);
            item.measure(unspecified, unspecified);
            width = Math.max(width, item.getMeasuredWidth());
        }
        width += getPaddingLeft() + getPaddingRight();
        int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        int h = getItemHeight();
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        float centerTop = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - h) / 2f;
        int half = visibleItems / 2 + 1;
        int slot = 0;
        for (int i = -half; i <= half && count > 0 && w > 0; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            View item = obtainItem(index, slot++);
            item.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            item.layout(0, 0, w, h);
            canvas.save();
            canvas.translate(getPaddingLeft(), centerTop + i * h - offset);
            item.draw(canvas);
            canvas.restore();
        }
        canvas.drawLine(getPaddingLeft(), centerTop, getWidth() - getPaddingRight(), centerTop, linePaint);
        canvas.drawLine(getPaddingLeft(), centerTop + h, getWidth() - getPaddingRight(), centerTop + h, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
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
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = lastY - event.getY();
                lastY = event.getY();
                if (dy != 0) {
                    startScrolling();
                    scrollBy(dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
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

    /** Moves the items by dy px (positive: towards later items), stepping the current item. */
    private void scrollBy(float dy) {
        int count = getItemsCount();
        int h = getItemHeight();
        if (count == 0) {
            return;
        }
        int index = currentItem;
        offset += dy;
        while (offset > h / 2f) {
            if (!cyclic && index == count - 1) {
                offset = 0;
                break;
            }
            index++;
            offset -= h;
        }
        while (offset < -h / 2f) {
            if (!cyclic && index == 0) {
                offset = 0;
                break;
            }
            index--;
            offset += h;
        }
        if (!cyclic && ((index == count - 1 && offset > 0) || (index == 0 && offset < 0))) {
            offset = 0;
        }
        setCurrent(cyclic ? ((index % count) + count) % count : index);
        invalidate();
    }

    /** Runs on by about distance px and comes to rest on a whole item. */
    private void settle(float distance) {
        int h = getItemHeight();
        float target = Math.round((offset + distance) / h) * h - offset;
        if (Math.abs(target) < 1) {
            offset = 0;
            invalidate();
            finishScrolling();
            return;
        }
        int duration = (int) Math.min(1000, 200 + Math.abs(target) / h * 60);
        animateBy(target, duration, new DecelerateInterpolator());
    }

    private void animateBy(final float distance, int duration, TimeInterpolator interpolator) {
        stopAnimation();
        startScrolling();
        final ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.setDuration(duration);
        anim.setInterpolator(interpolator);
        final float[] done = {0f};
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                float moved = (float) a.getAnimatedValue() * distance;
                scrollBy(moved - done[0]);
                done[0] = moved;
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator a) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator a) {
                if (animator == anim) {
                    animator = null;
                }
                if (!canceled) {
                    offset = 0;
                    invalidate();
                    finishScrolling();
                }
            }
        });
        animator = anim;
        anim.start();
    }

    private void stopAnimation() {
        if (animator != null) {
            ValueAnimator running = animator;
            animator = null;
            running.cancel();
        }
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (scrolling) {
            scrolling = false;
            for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
    }
}
