package com.talrivo.htloading.spinkit.sprite;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * An animated drawable: it draws itself (drawSelf) inside its draw bounds, scaled about their
 * centre by scale (both ways) and scaleY, and runs the endless animation that onCreateAnimation makes
 * after its animation delay. A negative delay starts the animation that far into its cycle.
 */
public abstract class Sprite extends Drawable implements ValueAnimator.AnimatorUpdateListener, Animatable {

    private float scale = 1f;
    private float scaleY = 1f;
    private int alpha = 255;
    private int color = 0xFFFFFFFF;
    private int animationDelay;
    private final Rect drawBounds = new Rect();
    private ValueAnimator animator;

    /** The endless animation of this sprite's properties, or null for none. */
    public abstract ValueAnimator onCreateAnimation();

    /** Draws the sprite in getDrawBounds(); paint already has its colour and alpha. */
    protected abstract void drawSelf(Canvas canvas, Paint paint);

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setAnimationDelay(int animationDelay) {
        this.animationDelay = animationDelay;
    }

    public Rect getDrawBounds() {
        return drawBounds;
    }

    public void setDrawBounds(int left, int top, int right, int bottom) {
        drawBounds.set(left, top, right, bottom);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.scale(scale, scale * scaleY, drawBounds.exactCenterX(), drawBounds.exactCenterY());
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setAlpha(Math.round(Color.alpha(color) * alpha / 255f));
        drawSelf(canvas, paint);
        canvas.restore();
    }

    @Override
    public void start() {
        if (animator == null) {
            animator = onCreateAnimation();
            if (animator == null) {
                return;
            }
            animator.addUpdateListener(this);
        }
        if (animator.isStarted()) {
            return;
        }
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setStartDelay(Math.max(0, animationDelay));
        animator.start();
        if (animationDelay < 0) {
            animator.setCurrentPlayTime(-animationDelay);
        }
    }

    @Override
    public void stop() {
        if (animator != null) {
            // Back to the first frame, where the next start begins.
            animator.cancel();
            animator.setCurrentPlayTime(0);
        }
    }

    @Override
    public boolean isRunning() {
        return animator != null && animator.isStarted();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
