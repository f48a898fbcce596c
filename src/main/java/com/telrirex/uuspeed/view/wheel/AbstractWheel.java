package com.telrirex.uuspeed.view.wheel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.telrirex.uuspeed.view.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of a wheel of items: its adapter, current item, visible rows and whether it wraps
 * around; moving it by pixels (scrollBy), animated moves to an item, and the scrolling listeners.
 * A subclass measures, draws and takes the touches along its axis.
 */
public abstract class AbstractWheel extends View {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;

    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    private boolean cyclic;
    private boolean scrollable = true;
    private Interpolator interpolator = new DecelerateInterpolator();
    /** How far (px) the items have moved past the current item, within half an item. */
    protected float offset;
    private boolean scrolling;
    private ValueAnimator animator;
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    public AbstractWheel(Context context) {
        super(context);
    }

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Size (px) of one item along the wheel's axis. */
    protected abstract int getItemDimension();

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        int count = getItemsCount();
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        requestLayout();
        invalidate();
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    public void setVisibleItems(int visibleItems) {
        this.visibleItems = visibleItems;
        requestLayout();
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /** The interpolator of animated moves to an item. */
    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    /** Whether a finger can move the wheel; moves from code work either way. */
    public void isScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    protected boolean canScroll() {
        return scrollable;
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Jumps to the item at once. */
    public void setCurrentItem(int index) {
        setCurrentItem(index, false, 0);
    }

    /**
     * Moves to the item: at once, or scrolling there in duration ms with the wheel's interpolator
     * (a cyclic wheel takes the shorter way round). An index out of range is wrapped on a cyclic
     * wheel and clamped otherwise.
     */
    public void setCurrentItem(int index, boolean animated, int duration) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        index = normalize(index);
        if (!animated) {
            stopAnimation();
            offset = 0;
            setCurrent(index);
            finishScrolling();
            invalidate();
            return;
        }
        int steps = index - currentItem;
        if (cyclic) {
            if (steps > count / 2) {
                steps -= count;
            } else if (steps < -count / 2) {
                steps += count;
            }
        }
        float distance = steps * getItemDimension() - offset;
        if (Math.abs(distance) < 1) {
            return;
        }
        animateBy(distance, duration, interpolator);
    }

    protected int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /** The adapter index shown at position (any int on a cyclic wheel), or -1 for none. */
    protected int itemIndex(int position) {
        int count = getItemsCount();
        if (cyclic && count > 0) {
            return ((position % count) + count) % count;
        }
        return position >= 0 && position < count ? position : -1;
    }

    private int normalize(int index) {
        int count = getItemsCount();
        return cyclic ? itemIndex(index) : Math.max(0, Math.min(index, count - 1));
    }

    /** Moves the items by d px (positive: towards later items), stepping the current item. */
    protected void scrollBy(float d) {
        int count = getItemsCount();
        int size = getItemDimension();
        if (count == 0 || size == 0) {
            return;
        }
        int index = currentItem;
        offset += d;
        while (offset > size / 2f) {
            if (!cyclic && index == count - 1) {
                offset = 0;
                break;
            }
            index++;
            offset -= size;
        }
        while (offset < -size / 2f) {
            if (!cyclic && index == 0) {
                offset = 0;
                break;
            }
            index--;
            offset += size;
        }
        if (!cyclic && ((index == count - 1 && offset > 0) || (index == 0 && offset < 0))) {
            offset = 0;
        }
        setCurrent(cyclic ? itemIndex(index) : index);
        invalidate();
    }

    private void setCurrent(int index) {
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            onCurrentItemChanged(old, index);
        }
    }

    /** Told each time the current item changes, by a jump, a drag, a fling or an animated move. */
    protected void onCurrentItemChanged(int oldIndex, int newIndex) {
    }

    /** Runs on by about distance px and comes to rest on a whole item. */
    protected void settle(float distance) {
        int size = getItemDimension();
        float target = size == 0 ? -offset : Math.round((offset + distance) / size) * size - offset;
        if (Math.abs(target) < 1) {
            offset = 0;
            invalidate();
            finishScrolling();
            return;
        }
        int duration = (int) Math.min(1000, 200 + Math.abs(target) / Math.max(1, size) * 60);
        animateBy(target, duration, new DecelerateInterpolator());
    }

    private void animateBy(final float distance, int duration, TimeInterpolator timeInterpolator) {
        stopAnimation();
        startScrolling();
        final ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.setDuration(duration);
        anim.setInterpolator(timeInterpolator);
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

    protected void stopAnimation() {
        if (animator != null) {
            ValueAnimator running = animator;
            animator = null;
            running.cancel();
        }
    }

    protected void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    protected void finishScrolling() {
        if (scrolling) {
            scrolling = false;
            for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
    }
}
