// Stand-in for com.github.iielse.switchbutton.SwitchView (the switch button library is not served
// here): an on/off switch drawn as a rounded track with a round thumb; a tap flips it before the
// click listener runs, so the listener reads the new state.
package com.github.iielse.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class SwitchView extends View {

    private static final int DEFAULT_WIDTH_DP = 52;
    private static final int DEFAULT_HEIGHT_DP = 32;

    private boolean opened;
    private int colorPrimary = 0xFF4EBB7F;
    private int colorPrimaryDark = 0xFF3A9D66;
    private int colorOff = 0xFFE3E3E3;
    private int colorOffDark = 0xFFBFBFBF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    /**
     * In this stub the switch starts off with the default colours and reads none of the layout's
     * switch attributes, while the library's SwitchView takes its starting state and colours from
     * XML attributes.
     */
    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        invalidate();
    }

    /** Track and border colours when on (primary, primaryDark) and when off (off, offDark). */
    public void setColor(int primary, int primaryDark, int off, int offDark) {
        colorPrimary = primary;
        colorPrimaryDark = primaryDark;
        colorOff = off;
        colorOffDark = offDark;
        invalidate();
    }

    @Override
    public boolean performClick() {
        setOpened(!opened);
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (DEFAULT_WIDTH_DP * density), widthMeasureSpec),
                resolveSize((int) (DEFAULT_HEIGHT_DP * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float border = Math.max(1f, getResources().getDisplayMetrics().density);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        float radius = h / 2f;
        track.set(getPaddingLeft() + border / 2, getPaddingTop() + border / 2,
                getPaddingLeft() + w - border / 2, getPaddingTop() + h - border / 2);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(opened ? colorPrimary : colorOff);
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(border);
        paint.setColor(opened ? colorPrimaryDark : colorOffDark);
        canvas.drawRoundRect(track, radius, radius, paint);

        float thumbRadius = radius - 2 * border;
        float cx = opened ? track.right - radius : track.left + radius;
        float cy = track.centerY();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, thumbRadius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(opened ? colorPrimaryDark : colorOffDark);
        canvas.drawCircle(cx, cy, thumbRadius, paint);
    }
}
