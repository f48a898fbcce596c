/*
 * Draws a square gauge that sweeps tick marks and a triangular pointer around a 270-degree arc,
 * driven by a signal value that update turns into an angle with calculateAngle. update and reset
 * both go through updateToAngle, which either jumps straight to the angle or runs
 * progressValueAnimator from progressLastValue. Each animation frame writes the interpolated angle
 * back into progressValue and calls invalidate, so draw renders the animated angle. Angles are in
 * degrees clockwise from the positive x axis, because canvas y grows downward.
 */
package com.telrirex.dashboard

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.TypedArray
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView

import java.math.BigDecimal

class UUDashPointer2 : View {
    private var value = 0
    private var valueText: TextView? = null
    /**
     * Pointer angle in degrees from the start of the arc: 0 for signal -80 and 270 for signal 0.
     * draw reads it for both the ticks and the pointer.
     */
    private var progressValue = 0f

    private var progressLastValue = 0f

    private val progressDelay: Long = 350
    private var dashPointerR = 0f
    private var dashPointerTriangleWidth = 0f

    private val duration: Long = 1200

    private var digital: Digital? = null

    private var isLight = false
    /**
     * Only stores the flag and does not call invalidate, so the colour change appears on the next
     * draw.
     */
    fun setLightMode(lightMode:Boolean){
        isLight = lightMode
    }

    constructor(context: Context) : super(context) {
        init(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs, defStyleAttr)
    }

    /**
     * Kotlin runs every property initializer before a secondary constructor body, so startAngle,
     * paint and progressValueAnimator, though declared further down, already hold their defaults
     * here.
     */
    private fun init(attrs: AttributeSet?, defStyle: Int) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.UUDashPointer, defStyle, 0)

        initAttributes(typedArray)

        // The tick paint uses a BlurMaskFilter, and mask filters are not honoured by
        // hardware-accelerated canvases on every API level.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)

        initAnimator()

        // The width and height passed here are both 40 converted by
        // DimensionUtils.getSizeInPixels, and this object is later told about every size change.
        digital = Digital(-0x1, getContext(), DimensionUtils.getSizeInPixels(40f, getContext()).toInt(), DimensionUtils.getSizeInPixels(40f, getContext()).toInt(), "Mbps")
    }

    private fun initAttributes(typedArray: TypedArray) {
        startAngle = typedArray.getFloat(R.styleable.UUDashPointer_pointer_start_angle, startAngle)
        showAngle = typedArray.getFloat(R.styleable.UUDashPointer_pointer_show_angle, showAngle)
        // The fallback is the default 30 run through DimensionUtils.getSizeInPixels, so
        // strokeWidth is in pixels whether or not the attribute is set.
        strokeWidth = typedArray.getDimension(R.styleable.UUDashPointer_pointer_stroke_width, DimensionUtils.getSizeInPixels(strokeWidth, context))
        dashPointerColor = typedArray.getColor(R.styleable.UUDashPointer_pointer_color, dashPointerColor)

        // After recycle the array must not be read, so all attributes are taken first.
        typedArray.recycle()
    }

    private fun initAnimator() {
        progressValueAnimator.interpolator = interpolator
        progressValueAnimator.addUpdateListener(ProgressAnimatorListenerImp())
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        var chosenWidth = measuredWidth
        val chosenHeight = measuredHeight

        if (chosenWidth > chosenHeight) {
            chosenWidth = chosenHeight
        }

        // Uses the smaller side for both dimensions: 600x400 becomes 400x400 and 300x500 becomes
        // 300x300. The centre maths below relies on this square.
        setMeasuredDimension(chosenWidth, chosenWidth)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        digital?.onSizeChanged(w, h)
    }

    override fun draw(canvas: Canvas?){
        super.draw(canvas)

        // Integer width / 2 is taken first. For width 400 and strokeWidth 30 px, bgR = 200 - 15 -
        // 2 = 183.
        val bgR = (width / 2 - strokeWidth / 2 - 2)

        val dashScaleWidth = DimensionUtils.getSizeInPixels(5f, getContext())
        val dashBlockLength = DimensionUtils.getSizeInPixels(18f, getContext())
        // Long ticks run from bgR in to bgR minus 18 units. Short ticks run from that same inner
        // radius out to bgR minus 4 units.
        val dashScaleInsideR = bgR - DimensionUtils.getSizeInPixels(18f, getContext())
        val dashScaleOutsideR = bgR - DimensionUtils.getSizeInPixels(4f, getContext())
        val mPaint: Paint = Paint()
        if (isLight){
            mPaint.color = Color.parseColor("#FF132E7B")
        }else{
            mPaint.color = Color.parseColor("#550EFF")
        }

        mPaint.alpha = 150
        mPaint.strokeWidth = DimensionUtils.getSizeInPixels(2f, getContext())
        mPaint.isAntiAlias = true
        mPaint.maskFilter = BlurMaskFilter(2f, BlurMaskFilter.Blur.NORMAL)

        // scale ticks up to the current progress; every tenth tick is a long one
        val dashValue = showAngle/ dashBlock/10
        // dashValue is 270 / 8 / 10 = 3.375 degrees, so the loop covers 81 ticks over 270 degrees.
        // With progressValue 135 it breaks at i = 41, drawing ticks 0 to 40, five of them long. At
        // 0 it draws none.
        for (i in 0..dashBlock*10) {
            if (i*dashValue > progressValue || progressValue == 0f) break;
            if (i % 10==0) {
                // The -225 degree offset puts tick 0 at the lower left, which equals startAngle -
                // showAngle with the default attributes.
                drawInternalLine(
                    canvas,
                    Math.PI / 180 * (i*dashValue - 45 * 5),
                    (bgR),
                    (dashScaleInsideR),
                    mPaint
                )
            }else{
                drawInternalLine(
                    canvas,
                    Math.PI / 180 * (i*dashValue - 45 * 5),
                    (dashScaleInsideR),
                    (dashScaleOutsideR),
                    mPaint
                )
            }

        }


        paint.style = Paint.Style.STROKE
        paint.isAntiAlias = true
        if (isLight){
            paint.color = Color.parseColor("#FF132E7B")
        }else{
            paint.color = Color.parseColor("#550EFF")
        }

        paint.strokeWidth = DimensionUtils.getSizeInPixels(10f, getContext())
        // The ring sits 44 units inside the short ticks' outer radius and is stroked 10 units wide
        // around the whole circle.
        val roundLineR = dashScaleOutsideR - DimensionUtils.getSizeInPixels(44f, getContext())
        val roundLine = RectF(((width / 2 - roundLineR).toFloat()), ((height / 2 - roundLineR).toFloat()), ((width / 2 + roundLineR).toFloat()), ((height / 2 + roundLineR).toFloat()))
        canvas?.drawArc(roundLine, 0f, 360f, false, paint)

        val startAngle = startAngle

        // With the defaults and progressValue 135: 45 - 270 + 135 = -90, so the pointer points
        // straight up.
        val itemAngle = startAngle - showAngle + progressValue
        val itemSin = Math.sin((itemAngle) * (Math.PI / 180))
        val itemCos = Math.cos((itemAngle) * (Math.PI / 180))
        // Rotating by 90 degrees gives the unit vector perpendicular to the pointer, used to
        // spread the triangle's base.
        val itemSinN = Math.sin((itemAngle + 90) * (Math.PI / 180))
        val itemCosN = Math.cos((itemAngle + 90) * (Math.PI / 180))

        // The tip radius is 16 units beyond the ring radius, so the pointer sticks out from the
        // ring toward the ticks.
        dashPointerR = dashScaleOutsideR - DimensionUtils.getSizeInPixels(28f, getContext())
        dashPointerTriangleWidth = DimensionUtils.getSizeInPixels(8f, getContext())

        val path = Path()
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
        if (isLight){
            paint.color = Color.parseColor("#FF132E7B")
        }else{
            paint.color = Color.parseColor("#550EFF")
        }

        path.reset()

        // triangular pointer: tip at dashPointerR, base on the inner ring
        path.moveTo((width / 2 + itemCos * dashPointerR).toFloat(), (height / 2 + itemSin * dashPointerR).toFloat())
        // The two base corners lie on the ring, each offset by dashPointerTriangleWidth along the
        // perpendicular, giving a base of twice that width.
        path.lineTo(width / 2 + dashPointerTriangleWidth * itemCosN.toFloat() + itemCos.toFloat() * roundLineR,
            height / 2 + dashPointerTriangleWidth * itemSinN.toFloat() + itemSin.toFloat() * roundLineR)
        path.lineTo(width / 2 - dashPointerTriangleWidth * itemCosN.toFloat() + itemCos.toFloat() * roundLineR,
            height / 2 - dashPointerTriangleWidth * itemSinN.toFloat() + roundLineR * itemSin.toFloat())
        path.close()

        canvas?.drawPath(path, paint)
    }

    /**
     * Draws a radial segment at the given angle in radians between the two radii around the view
     * centre. Either radius may be the larger one.
     */
    fun drawInternalLine(canvas: Canvas?, angle:Double, outsideR:Float, insideR:Float, linePaint:Paint){
        var iX: Float = (width / 2 + outsideR *  Math.cos(angle)).toFloat()
        var iY: Float = (height/ 2 + outsideR * Math.sin(angle)).toFloat()

        var oX: Float = (width / 2 + insideR *  Math.cos(angle)).toFloat()
        var oY: Float = (height/ 2 + insideR * Math.sin(angle)).toFloat()
        canvas?.drawLine(iX,iY,oX,oY, linePaint)


    }



    private fun Number2(pDouble: Double): Double {
        return toScaleBitDouble(pDouble, 2)
    }

    /**
     * BigDecimal(value) keeps the double's exact binary value. So 2.675, stored as slightly below
     * 2.675, rounds half-up at 2 places to 2.67, not 2.68.
     */
    fun toScaleBitDouble(value: Double, bit: Int): Double {
        val bd = BigDecimal(value)
        val bd2 = bd.setScale(bit, BigDecimal.ROUND_HALF_UP)
        return bd2.toDouble()
    }


    fun setSignalValueText(valueText: TextView) {
        this.valueText = valueText
    }

    private var startAngle = 45.0f
    private var showAngle = 270.0f
    private var strokeWidth = 30f

    private var dashPointerPaddingRatio = 1f
    private var dashPointerTriangleWidthRatio = 0.8f

    private var dashPointerColor = -0x1000000

    private var paint: Paint = Paint()

    /**
     * For example, signal -40 maps to (−40 + 80) * 270 / 80 = 135 degrees.
     */
    fun update(signalValue: Int, useAnimator: Boolean) {
        this.value = signalValue
        updateToAngle(calculateAngle(signalValue), useAnimator)
    }

    /**
     * progressValue is set to the target first, so animateProgressValue can read it as the end
     * value.
     */
    fun updateToAngle(progress: Float, useAnimator: Boolean) {
        this.progressValue = progress

        if (useAnimator) {
            animateProgressValue()
        } else {
            // Cancelling stops a running animation, whose listener would otherwise overwrite this
            // jump on its next frame.
            progressValueAnimator.cancel()
            invalidate()
            // Keeps the start point of the next animation equal to the angle just drawn.
            this.progressLastValue = this.progressValue
        }
    }

    fun reset(useAnimator: Boolean) {
        this.value = 0
        updateToAngle(0f, useAnimator)
    }

    private val progressValueAnimator = ValueAnimator()

    private val interpolator = AccelerateDecelerateInterpolator()

    /**
     * Each run lasts 1200 + 350 = 1550 ms. Calling start again restarts from progressLastValue,
     * which the listener keeps at the last drawn frame.
     */
    private fun animateProgressValue() {
        if (progressValueAnimator != null) {
            progressValueAnimator.setFloatValues(progressLastValue, progressValue)
            progressValueAnimator.duration = (duration + progressDelay)
            progressValueAnimator.start()
        }
    }

    private fun updateSignalValue() {
    }

    private inner class ProgressAnimatorListenerImp : ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

        override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
            val value = valueAnimator.animatedValue as Float
            // progressLastValue holds the drawn angle, and the next animation starts from it.
            progressLastValue = value
            progressValue = value

            invalidate()
        }

        override fun onAnimationStart(animation: Animator) {}

        override fun onAnimationEnd(animation: Animator) {}

        override fun onAnimationCancel(animation: Animator) {}

        override fun onAnimationRepeat(animation: Animator) {}
    }

    companion object {
        fun calculateProgress(signal: Int): Float {
            return calculateAngle(signal)
        }

        /**
         * Linear map from signal -80..0 to angle 0..270 with no clamping. Signal 10 gives 303.75,
         * beyond the last tick, and the pointer follows it.
         */
        fun calculateAngle(signal: Int): Float {
            return (signal + 80) * 270f / 80
        }

        /**
         * Inverse of calculateAngle: 135 gives 135 / 270 * 80 - 80 = -40.
         */
        fun calculateValue(angle: Float): Float {
            return (angle/270 * 80 -80)
        }
    }

    private val dashScalePaddingRatio = 0.65f
    /**
     * Number of long-tick divisions. draw splits each one into 10 tick steps, so the tick spacing
     * depends on it.
     */
    private var dashBlock = 8
}
