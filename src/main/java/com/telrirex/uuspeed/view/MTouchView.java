package com.telrirex.uuspeed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Touch area for a ViewPager2 that shows less than the screen (a banner with its neighbour pages
 * peeking in): a swipe that lands on this view drags the pager as if it had been made on the
 * pager. Lay it out behind the pager over the area that should swipe it.
 */
public class MTouchView extends View {

    private ViewPager2 thirdView;
    private float lastX;
    private float lastY;

    public MTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setThridView(ViewPager2 view) {
        this.thirdView = view;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (thirdView == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // A pager that is being dragged already keeps that drag; this gesture moves nothing.
                thirdView.beginFakeDrag();
                break;
            case MotionEvent.ACTION_MOVE:
                if (thirdView.isFakeDragging()) {
                    // Moving the finger right or down drags toward the previous page.
                    if (thirdView.getOrientation() == ViewPager2.ORIENTATION_HORIZONTAL) {
                        thirdView.fakeDragBy(event.getX() - lastX);
                    } else {
                        thirdView.fakeDragBy(event.getY() - lastY);
                    }
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ending the drag lets the pager settle on the nearest page, or fling on.
                if (thirdView.isFakeDragging()) {
                    thirdView.endFakeDrag();
                }
                break;
        }
        return true;
    }
}
