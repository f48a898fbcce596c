package com.telrirex.uuspeed.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Line graph of the speed samples of one test phase (Mbps). The samples are spread evenly across
 * the width, in the order given; the largest one reaches the top and 0 lies on the bottom edge.
 */
public class LineGraphicView extends View {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path linePath = new Path();

    private ArrayList<Double> yRawData = new ArrayList<>();

    public LineGraphicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1.5f * getResources().getDisplayMetrics().density);
        linePaint.setColor(Color.parseColor("#FF4c95d8"));
    }

    public ArrayList<Double> getYRawData() {
        return yRawData;
    }

    /**
     * The list is kept, not copied, and drawn again at once. A list that grows later is drawn in
     * full on the next redraw.
     */
    public void setYRawData(ArrayList<Double> yRawData) {
        this.yRawData = yRawData;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = yRawData.size();
        // A line needs two points.
        if (count < 2) {
            return;
        }
        double max = 0;
        for (Double value : yRawData) {
            max = Math.max(max, value);
        }
        float half = linePaint.getStrokeWidth() / 2;
        float left = getPaddingLeft() + half;
        float top = getPaddingTop() + half;
        float width = getWidth() - getPaddingRight() - half - left;
        float height = getHeight() - getPaddingBottom() - half - top;
        float step = width / (count - 1);
        linePath.reset();
        for (int i = 0; i < count; i++) {
            // With no sample above 0 the line runs along the bottom.
            float y = top + height - (max > 0 ? (float) (yRawData.get(i) / max) * height : 0f);
            if (i == 0) {
                linePath.moveTo(left, y);
            } else {
                linePath.lineTo(left + step * i, y);
            }
        }
        canvas.drawPath(linePath, linePaint);
    }
}
