/*
 * Children are created once, in the constructor, and the array never changes after that. Each
 * child sends its redraw and scheduling requests to this container, which passes them on as its
 * own, so one host sees the whole group.
 */
package com.talrivo.htloading.spinkit.sprite;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A sprite made of child sprites (onCreateChild): it draws them, starts and stops their
 * animations together, and gives them its colour. A subclass lays the children out in
 * onBoundsChange.
 */
public abstract class SpriteContainer extends Sprite implements Drawable.Callback {

    private final Sprite[] sprites;

    public SpriteContainer() {
        // This runs inside the constructor, before a subclass's own field initialisers, so
        // onCreateChild cannot rely on them.
        sprites = onCreateChild();
        for (Sprite sprite : sprites) {
            // The container becomes each child's callback, so a child's invalidateSelf arrives in
            // invalidateDrawable.
            sprite.setCallback(this);
        }
    }

    public abstract Sprite[] onCreateChild();

    public int getChildCount() {
        return sprites.length;
    }

    public Sprite getChildAt(int index) {
        return sprites[index];
    }

    /** The largest square centred in rect. */
    public Rect clipSquare(Rect rect) {
        // A 100 by 60 rect at the origin gives side 60 and centre (50, 30), so the square is (20,
        // 0, 80, 60).
        int side = Math.min(rect.width(), rect.height());
        int left = rect.centerX() - side / 2;
        int top = rect.centerY() - side / 2;
        return new Rect(left, top, left + side, top + side);
    }

    @Override
    public ValueAnimator onCreateAnimation() {
        // The container has no animation of its own; start and stop are overridden to drive the
        // children instead.
        return null;
    }

    @Override
    protected void drawSelf(Canvas canvas, Paint paint) {
        for (Sprite sprite : sprites) {
            // Children draw inside the container's canvas scale and then each scales about its own
            // centre; the paint passed in is not used.
            sprite.draw(canvas);
        }
    }

    @Override
    public void setColor(int color) {
        super.setColor(color);
        for (Sprite sprite : sprites) {
            sprite.setColor(color);
        }
    }

    @Override
    public void start() {
        for (Sprite sprite : sprites) {
            sprite.start();
        }
    }

    @Override
    public void stop() {
        for (Sprite sprite : sprites) {
            sprite.stop();
        }
    }

    @Override
    public boolean isRunning() {
        for (Sprite sprite : sprites) {
            if (sprite.isRunning()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
