/*
 * Gallery that turns any fling into a one-item step, sending a left or right D-pad key press
 * instead of scrolling by fling velocity.
 */
package com.telrirex.uuspeed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

//通过 extends Gallery 来自定义galleryview
public class UGalleryView extends Gallery {

    public UGalleryView(Context context) {
        super(context);
    }

    public UGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        //当手势从左边滑动到右边时
        if ((e1.getX() - e2.getX()) < 0) {
            //当点击向左的键时,event是null
            onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
        }//当从右边滑动到左边时
        else {
            // For example, a fling from x 300 to x 100 gives 200, which is not negative, so it
            // steps right; equal start and end X values also step right.
            onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        }
        // Returning true marks the fling as handled.
        return true;
    }
}
