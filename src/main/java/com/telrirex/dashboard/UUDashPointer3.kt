/*
 * Draws a square circular gauge whose tick marks and triangular pointer follow an angle between 0
 * and 270 degrees, derived from an integer signal. Callers use update, updateToAngle or reset to
 * store a target angle in progressValue. The view then either jumps there or runs a ValueAnimator
 * from progressLastValue, whose listener writes each frame into both fields and invalidates. draw
 * reads progressValue to decide which ticks to light and where the pointer sits, and reads isLight
 * to choose between two fixed colours.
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
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

class UUDashPointer3 : View {
    /**
     * Degrees. With showAngle 270 the pointer angle becomes progressValue minus 225, the same
     * mapping the ticks use.
     */
    private var startAngle = 45F //开始角度
    /**
     * Each animation lasts duration plus progressDelay, 850 ms with these values.
     */
    private val duration: Long = 500
    private val progressDelay: Long = 350
    private var strokeWidth = 30f
    private val dashScalePaddingRatio = 0.65f //刻度尺内侧线直径占比
    /**
     * Recomputed on every draw from the current radius, so these initial values are overwritten
     * before use.
     */
    private var dashPointerR = 0f
    private var dashPointerPaddingRatio = 1f //Pointer直径占比
    private var dashPointerTriangleWidthRatio = 0.8f //小三角形占比
    private var dashPointerTriangleWidth = 20f
    private var dashPointerColor = Color.BLACK
    /**
     * One animator is reused for every update; its float values are replaced before each start.
     */
    private val progressValueAnimator = ValueAnimator()
    private val interpolator = AccelerateDecelerateInterpolator()

    private var paint = Paint()
    private var digital: Digital? = null

    constructor(context: Context) : super(context) {
        init(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(attrs, defStyle)
    }

    private var isLight = false
    /**
     * Read only inside draw, so a change shows after the next invalidate.
     */
    fun setLightMode(lightMode: Boolean) {
        isLight = lightMode
    }

    companion object {
        /**
         * 根据信号值计算出进度
         */
        fun calculateProgress(signal: Int): Float {
            // Progress is kept in degrees, so this returns the same value as calculateAngle.
            return calculateAngle(signal)
        }

        /**
         * 根据信号值计算出角度
         */
        fun calculateAngle(signal: Int): Float {
            // Linear up to 80: 40 gives 135 and 80 gives 270. Anything above 80 is clamped to 270,
            // while negative signals give negative angles, which light no ticks.
            return if (signal <= 80) {
                signal * 270F / 80
            } else {
                270F
            }
        }

        /**
         * 根据角度计算出信号值
         */
        fun calculateValue(angle: Float): Float {
            // Maps 0..270 degrees onto -80..0: for example 0 gives -80, 135 gives -40 and 270
            // gives 0.
            return (angle / 270F * 80F) - 80F
        }
    }

    /**
     * Runs from each constructor body, which Kotlin executes after all property initializers. So
     * showAngle and dashBlock already hold their defaults here even though they are declared
     * further down.
     */
    private fun init(attrs: AttributeSet?, defStyle: Int) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.UUDashPointer, defStyle, 0)
        initAttributes(typedArray)
        // Software layer so the BlurMaskFilter set on the tick paint takes effect.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        initAnimator()
        // Sized 40 by 40 through getSizeInPixels, then given the view size in onSizeChanged.
        digital = Digital(-1, context,
                DimensionUtils.getSizeInPixels(40f, context).toInt(),
                DimensionUtils.getSizeInPixels(40f, context).toInt(),
                "Mbps"
        )
    }

    private fun initAttributes(typedArray: TypedArray) {
        startAngle = typedArray.getFloat(R.styleable.UUDashPointer_pointer_start_angle, startAngle)
        showAngle = typedArray.getFloat(R.styleable.UUDashPointer_pointer_show_angle, showAngle)
        // getDimension returns pixels, so the 30 default is converted first to keep both branches
        // in the same unit.
        strokeWidth = typedArray.getDimension(R.styleable.UUDashPointer_pointer_stroke_width, DimensionUtils.getSizeInPixels(strokeWidth, context))
        dashPointerColor = typedArray.getColor(R.styleable.UUDashPointer_pointer_color, dashPointerColor)
        // The array is recycled here and must not be read afterwards.
        typedArray.recycle()
    }

    private fun initAnimator() {
        progressValueAnimator.interpolator = interpolator
        progressValueAnimator.addUpdateListener(ProgressAnimatorListenerImp())
    }

    /**
     * Forces a square of the smaller side, e.g. 1080 by 800 becomes 800 by 800, so circles centred
     * at width/2, height/2 fit.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var width = measuredWidth
        val height = measuredHeight
        if (width > height) width = height
        setMeasuredDimension(width, width)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        digital?.onSizeChanged(w, h)
    }

    override fun draw(canvas: Canvas?) {
        super.draw(canvas)
        // width/2 is integer division before half the stroke is subtracted. h lies 2 px further
        // in, long ticks span the 18-unit band below h, and radius3 is 4 units inside h.
        val radius = width / 2 - strokeWidth / 2
        val gapSize = 2f
        val h = radius - gapSize
        val bigRulerWidth = DimensionUtils.getSizeInPixels(5f, context)
        val bigRulerHeight = DimensionUtils.getSizeInPixels(18f, context)
        val radius2 = h - DimensionUtils.getSizeInPixels(18f, context)
        val smallRulerHeight = DimensionUtils.getSizeInPixels(4f, context)
        val radius3 = h - smallRulerHeight

        val insidePaint = Paint()
        if (isLight) {
            insidePaint.color = Color.parseColor("#FF132E7B")
        } else {
            insidePaint.color = Color.parseColor("#21FFFF")
        }
        // Set after the colour because assigning color also replaces alpha.
        insidePaint.alpha = 150
        insidePaint.strokeWidth = DimensionUtils.getSizeInPixels(2f, context)
        insidePaint.isAntiAlias = true
        insidePaint.maskFilter = BlurMaskFilter(2F, BlurMaskFilter.Blur.NORMAL)
        // With 270 degrees and 8 blocks this is 3.375 degrees per tick. The range 0..80 gives 81
        // ticks, every tenth (9 in all) a long one.
        val angleEach = showAngle / dashBlock / 10  //两个格点之间的刻度尺
        (0..dashBlock * 10).forEach {
            val readAngle = it * angleEach
            // Only ticks at or below the current angle are drawn, and at exactly 0 none are drawn,
            // not even the first.
            if (readAngle > progressValue || progressValue == 0f) {
                return@forEach
            }
            if (it % 10 == 0) {
                // Subtracting 225 puts 0 at lower left, 135 straight up and 270 at lower right,
                // since screen y grows downward.
                drawInternalLine(canvas, (readAngle - 225) * PI / 180, h, radius2, insidePaint)
            } else {
                //小刻度尺
                drawInternalLine(canvas, (readAngle - 225) * PI / 180, radius2, radius3, insidePaint)
            }
        }
        paint.style = Paint.Style.STROKE
        paint.isAntiAlias = true
        if (isLight) {
            this.paint.color = Color.parseColor("#FF132E7B")
        } else {
            this.paint.color = Color.parseColor("#21FFFF")
        }
        paint.strokeWidth = DimensionUtils.getSizeInPixels(10f, context)
        // Ring radius 44 units inside radius3; the pointer base sits on this ring.
        val maskSize = radius3 - DimensionUtils.getSizeInPixels(44f, context)
        val circleRect = RectF(width / 2 - maskSize, height / 2 - maskSize, width / 2 + maskSize, height / 2 + maskSize)
        canvas?.drawArc(circleRect, 0f, 360f, false, paint)

        // betweenAngle is perpendicular to the pointer direction and orients the triangle's base.
        val angle = (startAngle - showAngle + progressValue) * PI / 180
        val betweenAngle = (startAngle - showAngle + progressValue + 90) * PI / 180 //高度角度
        // The tip lies 28 units inside radius3, which is 16 units beyond the ring.
        dashPointerR = radius3 - DimensionUtils.getSizeInPixels(28f, context)
        dashPointerTriangleWidth = DimensionUtils.getSizeInPixels(8f, context)
        //绘制三角形
        val modulePath = Path()
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
        if (isLight) {
            this.paint.color = Color.parseColor("#FF132E7B")
        } else {
            this.paint.color = Color.parseColor("#21FFFF")
        }
        modulePath.reset()
        // Tip first, then two base corners 8 units either side of the ring point along the pointer
        // direction.
        modulePath.moveTo((width / 2 + dashPointerR * cos(angle)).toFloat(), (height / 2 + dashPointerR * sin(angle)).toFloat())
        modulePath.lineTo(width / 2 + dashPointerTriangleWidth * cos(betweenAngle).toFloat() + cos(angle).toFloat() * maskSize,
                height / 2 + dashPointerTriangleWidth * sin(betweenAngle).toFloat() + sin(angle).toFloat() * maskSize)
        modulePath.lineTo(width / 2 - dashPointerTriangleWidth * cos(betweenAngle).toFloat() + cos(angle).toFloat() * maskSize,
                height / 2 - dashPointerTriangleWidth * sin(betweenAngle).toFloat() + maskSize * sin(angle).toFloat())
        modulePath.close()
        canvas?.drawPath(modulePath, paint)
    }

    /**
     * Draws one radial segment from outsideR to insideR, along an angle given in radians from the
     * view centre.
     */
    fun drawInternalLine(canvas: Canvas?, angle: Double, outsideR: Float, insideR: Float, linePaint: Paint) {
        val x0 = width / 2 + outsideR * cos(angle)
        val y0 = height / 2 + outsideR * sin(angle)
        val x1 = width / 2 + insideR * cos(angle)
        val y1 = height / 2 + insideR * sin(angle)
        canvas?.drawLine(x0.toFloat(), y0.toFloat(), x1.toFloat(), y1.toFloat(), linePaint)
    }

    /**
     * Rounds to two decimal places through toScaleBitDouble.
     */
    private fun Number2(pDouble: Double): Double {
        return toScaleBitDouble(pDouble, 2)
    }

    /**
     * BigDecimal(value) keeps the exact binary value, so 1.005 rounds to 1.0 rather than 1.01 at
     * two places with HALF_UP.
     */
    fun toScaleBitDouble(value: Double, bit: Int): Double {
        val bigDec = BigDecimal(value)
        return bigDec.setScale(bit, BigDecimal.ROUND_HALF_UP).toDouble()
    }

    //显示刻度的角度

    private var showAngle = 270f

    //进度条值
    private var progressLastValue = 0f
    /**
     * progressValue is the angle drawn now, and progressLastValue, declared just above, is where
     * the next animation starts. Every animator frame writes both.
     */
    private var progressValue = 0f
    private var valueText: TextView? = null
    private var value = 0
    fun setSignalValueText(valueText: TextView) {
        this.valueText = valueText
    }

    /**
     * Stores the raw signal in value and converts it with calculateAngle, so clamping happens
     * there.
     */
    fun update(signalValue: Int, animate: Boolean) {
        value = signalValue
        updateToAngle(calculateAngle(signalValue), animate)
    }

    /**
     * When animated, the animator runs from progressLastValue, so a call made mid-animation
     * continues from the current frame. Otherwise the animator is cancelled first so its next
     * frame cannot overwrite the jump, and progressLastValue is synced for the next animated call.
     */
    fun updateToAngle(angle: Float, animate: Boolean) {
        this.progressValue = angle
        if (animate) {
            animateProgressValue()
        } else {
            progressValueAnimator.cancel()
            invalidate()
            progressLastValue = progressValue
        }
    }

    /**
     * An angle of 0 hides every tick but still draws the ring and the pointer at the start
     * position.
     */
    fun reset(animate: Boolean) {
        value = 0
        updateToAngle(0f, animate)
    }

    /**
     * Number of long-tick divisions across showAngle; the tick count is dashBlock*10+1.
     */
    private var dashBlock = 8

    /**
     * Calling start on a running animator restarts it with the new values.
     */
    private fun animateProgressValue() {
        progressValueAnimator?.setFloatValues(progressLastValue, progressValue)
        progressValueAnimator?.duration = duration + progressDelay
        progressValueAnimator?.start()
    }

    /**
     * Added only as an update listener. Each frame copies the animated angle into both progress
     * fields and redraws.
     */
    private inner class ProgressAnimatorListenerImp : ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {
        override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
            val percent = valueAnimator.animatedValue as Float
            progressLastValue = percent
            progressValue = percent
            invalidate()
        }

        override fun onAnimationStart(animator: Animator) {
        }

        override fun onAnimationEnd(animator: Animator) {
        }

        override fun onAnimationCancel(animator: Animator) {
        }

        override fun onAnimationRepeat(animator: Animator) {
        }
    }

    private fun updateSignalValue() {
    }
}
