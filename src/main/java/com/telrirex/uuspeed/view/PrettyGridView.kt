/*
 * Provides a GridView that takes the size its measure specs allow and, while showLine is true,
 * draws dashed separators between its columns and rows. onMeasure records the measured width.
 * onDraw divides that width by ROW_NUMBER and uses the result as both the column width and the row
 * height, treating the cells as squares. The dash colour depends on whether UUSpeedApplication
 * reports theme type 4.
 */
package com.telrirex.uuspeed.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import android.widget.GridView

import com.orhanobut.logger.Logger
import com.telrirex.dashboard.DimensionUtils
import com.telrirex.uuspeed.UUSpeedApplication

class PrettyGridView : GridView {
    var measureWidth: Int = 0
    var measureHeight: Int = 0
    var showLine: Boolean = true


    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}


    /**
     * super.onMeasure runs first, and its result is then replaced by the spec sizes. Children are
     * measured against the same specs.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        measureWidth = measureWidth(widthMeasureSpec)
        measureHeight = measureHeight(heightMeasureSpec)
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(measureWidth, measureHeight)
    }

    /**
     * AT_MOST and EXACTLY both return the spec size, while UNSPECIFIED falls through and returns
     * 0.
     */
    private fun measureWidth(pWidthMeasureSpec: Int): Int {
        var width = 0
        val widthSpecMode = View.MeasureSpec.getMode(pWidthMeasureSpec)
        val widthSpecSize = View.MeasureSpec.getSize(pWidthMeasureSpec)
        when (widthSpecMode) {
            View.MeasureSpec.AT_MOST -> width = widthSpecSize
            View.MeasureSpec.EXACTLY -> width = widthSpecSize
        }
        return width
    }

    /**
     * This follows the same rule as measureWidth, so an UNSPECIFIED height comes out as 0.
     */
    private fun measureHeight(pHeightMeasureSpec: Int): Int {
        var height = 0
        val heightSpecMode = View.MeasureSpec.getMode(pHeightMeasureSpec)
        val heightSpecSize = View.MeasureSpec.getSize(pHeightMeasureSpec)
        when (heightSpecMode) {
            View.MeasureSpec.AT_MOST -> height = heightSpecSize
            View.MeasureSpec.EXACTLY -> height = heightSpecSize
        }
        return height
    }

    override fun onDraw(canvas: Canvas?) {
        if (showLine) {
            Logger.d("show..")
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.style = Paint.Style.STROKE
            if (UUSpeedApplication.themeType==4){
                paint.color = Color.parseColor("#30000000")
            }else{
                paint.color = Color.parseColor("#88CCCCCC")
            }

            // Stroke width and dash length come from DimensionUtils.getSizeInPixels with 1.0 and
            // 2.0. The dash array uses the same length for the drawn and the skipped parts.
            paint.strokeWidth = DimensionUtils.getSizeInPixels(1.0f,this.context!!)
            val dashWeidth = DimensionUtils.getSizeInPixels(2.0f,this.context!!)
            paint.setPathEffect(DashPathEffect(floatArrayOf(dashWeidth, dashWeidth), 0f))
            // The vertical lines count only full rows. With 7 children and a 1080 px width, rows
            // is 7 / 3 = 2 and per_width is 360, so lines at x = 360 and 720 run down to y = 720.
            var rows = childCount / ROW_NUMBER
            val per_width = measureWidth.toFloat() / ROW_NUMBER
            // Dashed vertical separators between columns
            for (i in 1 until ROW_NUMBER) {
                val path = Path()
                val x = i * per_width
                path.moveTo(x, 0f)
                path.lineTo(x, rows * per_width)
                canvas?.drawPath(path, paint)
            }

            // A partial last row adds one to rows before the horizontal lines are drawn. With 7
            // children rows becomes 3, giving lines at y = 360 and 720. With 6 children it stays
            // 2, and only y = 360 is drawn.
            if (childCount % 3 != 0)
                rows++

            // Dashed horizontal separators between rows
            for (i in 1 until rows) {
                val height = i * per_width
                val path = Path()
                path.moveTo(0f, height)
                path.lineTo(measureWidth.toFloat(), height)
                canvas?.drawPath(path, paint)
            }
        }
    }

    companion object {
        /**
         * This is used as the column count: the measured width is divided by it, and a vertical
         * line is drawn at each inner boundary.
         */
        const val ROW_NUMBER = 3
    }
}
