package com.telrirex.uuspeed.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.telrirex.uuspeed.utils.UUCountDownTimer;

/**
 * Skip control of a screen ad: a round button reading "跳过" whose ring empties over
 * COUNTDOWN_TIME ms. refresh() starts the countdown from a full ring; when it runs out the
 * OnCountdownListener is told. A tap is the owner's: it sets a click listener on this view.
 */
public class AdTimePickView extends View {

    private static final long COUNTDOWN_TIME = 5000;
    private static final long TICK_TIME = 50;

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();

    /**
     * Time left, COUNTDOWN_TIME down to 0. Before the first refresh() the ring is full.
     */
    private long millisLeft = COUNTDOWN_TIME;

    private OnCountdownListener onCountdownListener;

    private final UUCountDownTimer timer = new UUCountDownTimer(COUNTDOWN_TIME, TICK_TIME) {
        @Override
        public void onTick(long millisUntilFinished) {
            millisLeft = millisUntilFinished;
            invalidate();
        }

        @Override
        public void onFinish() {
            millisLeft = 0;
            invalidate();
            if (onCountdownListener != null) {
                onCountdownListener.onTimerFinished();
            }
        }
    };

    public AdTimePickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(Color.parseColor("#99000000"));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * density);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setColor(Color.parseColor("#FF4c95d8"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Starts the countdown again from a full ring, dropping one that is running.
     */
    public void refresh() {
        timer.cancel();
        millisLeft = COUNTDOWN_TIME;
        invalidate();
        timer.start();
    }

    /**
     * null stops the call at the end of the countdown; the ring keeps counting down.
     */
    public void setOnCountdownListener(OnCountdownListener listener) {
        this.onCountdownListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        // A countdown left running would call back into a screen that has gone.
        timer.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = ringPaint.getStrokeWidth() / 2;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, radius, bgPaint);
        // The ring starts at the top and shrinks clockwise with the time left.
        ringRect.set(cx - radius + half, cy - radius + half, cx + radius - half, cy + radius - half);
        canvas.drawArc(ringRect, -90, 360f * millisLeft / COUNTDOWN_TIME, false, ringPaint);
        float textY = cy - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText("跳过", cx, textY, textPaint);
    }

    /**
     * Told once when the countdown that refresh() started runs out.
     */
    public interface OnCountdownListener {
        void onTimerFinished();
    }
}
