package com.talrivo.htloading.spinkit.sprite;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A sprite that is a filled rectangle over its draw bounds.
 */
public abstract class RectSprite extends Sprite {

    @Override
    protected void drawSelf(Canvas canvas, Paint paint) {
        canvas.drawRect(getDrawBounds(), paint);
    }
}
