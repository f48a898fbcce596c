package com.telrirex.uuspeed.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Circular progress bar of the ping phase: a faint ring with an arc over it that runs clockwise
 * from the top, progress 0 (empty) to 1 (full circle). "progress" is animatable through
 * ObjectAnimator.
 */
public class HoloCircularProgressBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    private float progress = 0f;

    /**
     * How much of the ring is drawn, 0 to 1. initAnimation grows it from 0; the ring is whole
     * before that.
     */
    private float ringSweep = 1f;

    private ValueAnimator initAnimator;

    public HoloCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float strokeWidth = 4 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(Color.parseColor("#33FFFFFF"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#FF4c95d8"));
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    /**
     * Draws the ring in from nothing over time ms, then tells listener (which may be null). A
     * second call restarts the animation; the first call's listener is then not told.
     */
    public void initAnimation(long time, final onInitFinishListener listener) {
        if (initAnimator != null) {
            initAnimator.removeAllListeners();
            initAnimator.cancel();
        }
        initAnimator = ValueAnimator.ofFloat(0f, 1f);
        initAnimator.setDuration(time);
        initAnimator.setInterpolator(new LinearInterpolator());
        initAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ringSweep = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        initAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ringSweep = 1f;
                invalidate();
                if (listener != null) {
                    listener.onInitFinished();
                }
            }
        });
        initAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = trackPaint.getStrokeWidth() / 2;
        float radius = Math.min(getWidth(), getHeight()) / 2f - half;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(arcRect, -90, 360 * ringSweep, false, trackPaint);
        if (progress > 0f) {
            canvas.drawArc(arcRect, -90, 360 * progress, false, progressPaint);
        }
    }

    /**
     * Told when the ring of initAnimation is complete.
     */
    public interface onInitFinishListener {
        void onInitFinished();
    }
}
