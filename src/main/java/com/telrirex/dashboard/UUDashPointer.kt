/*
 * Draws the needle of a speed dial as a square custom View, paints a Digital readout beneath it,
 * and maps speeds given in kbps onto a 0–270 degree sweep split into eight unequal speed ranges. A
 * caller passes a speed to update(), which stores it with its unit, and the needle angle is then
 * derived from that speed through calculateAngle. The view either applies that angle at once or
 * hands the speed to a ValueAnimator. The animator interpolates the speed itself, so each frame
 * recomputes the angle, refreshes the readout and forwards the angle to targetDash. draw()
 * computes the needle radius from the view size and stroke width before drawPointer() builds the
 * needle path. The companion object holds the unit conversion, rounding and angle mapping, and
 * these can be called without an instance.
 */
package com.telrirex.dashboard

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import com.orhanobut.logger.Logger
import java.math.BigDecimal
import kotlin.math.cos
import kotlin.math.sin

/**
 * progressValue is only ever assigned from calculateAngle(value, showType), so the speed in kbps
 * and the unit name decide the needle position; nothing sets the angle directly.
 */
class UUDashPointer : View {

    /**
     * Distance from the centre to the needle tip centre; recomputed in draw() before every
     * drawPointer() call and 0 until the first draw.
     */
    private var dashPointerR = 0f
    /**
     * Readout created in init(); the private setter means only this class can replace it.
     */
    var digital: Digital? = null
        private set
    private var isLight = false
    private var progressLastValue = 0f
    private var progressValue = 0f
    /**
     * Speed in kbps currently shown; while animating, the update listener overwrites it with each
     * interpolated speed.
     */
    private var value = 0f
    /**
     * Starting speed for the next animation: written after an immediate update and on every
     * animation frame, so a new animation starts from where the needle last was.
     */
    private var valueLast = 0f
    /**
     * Optional dial that receives each new angle in degrees together with the unit name; set
     * directly or through setDash().
     */
    var targetDash: UUDashboard? = null

    /**
     * All three constructors funnel into init(). Kotlin runs the property initializers declared
     * further down before any secondary constructor body, so init() already sees those defaults.
     */
    constructor(context: Context) : super(context) {
        init(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs, defStyleAttr)
    }

    fun setLightMode(ligthMode: Boolean) {
        this.isLight = ligthMode
    }

    private fun init(attrs: AttributeSet?, defStyle: Int) {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.UUDashPointer, defStyle, 0)
        initAttributes(attributes)
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        // The listener is attached once here; later updates only change the animator's range and
        // start it again.
        initAnimator()
        this.digital = Digital(
            -1,
            context,
            DimensionUtils.getSizeInPixels(40f, context).toInt(),
            DimensionUtils.getSizeInPixels(31f, context).toInt(),
            "Mbps"
        )
    }

    private fun initAttributes(attributes: TypedArray) {
        // Each attribute falls back to the field's current value, so the initializers below act as
        // defaults. The stroke default is converted through DimensionUtils, while getDimension
        // already returns pixels for an XML value.
        startAngle = attributes.getFloat(R.styleable.UUDashPointer_pointer_start_angle, startAngle)
        showAngle = attributes.getFloat(R.styleable.UUDashPointer_pointer_show_angle, showAngle)
        strokeWidth = attributes.getDimension(R.styleable.UUDashPointer_pointer_stroke_width, DimensionUtils.getSizeInPixels(strokeWidth, context))
        dashPointerColor =
            attributes.getColor(R.styleable.UUDashPointer_pointer_color, dashPointerColor)
        // The array is recycled here, so nothing may read it after this call.
        attributes.recycle()
        // Derived only after strokeWidth is final. A 30 px stroke gives a pivot radius of 10 px
        // and a tip radius of 5 px.
        this.dashPointerTriangleWidth = strokeWidth / 3
    }

    private fun initAnimator() {
        // The easing applies to the speed in kbps, not to the angle.
        progressValueAnimator.interpolator = this.interpolator
        progressValueAnimator.addUpdateListener(ProgressAnimatorListenerImp())
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var width = measuredWidth
        val height = measuredHeight
        // Keeps the smaller side, so an 800 × 600 measurement becomes 600 × 600 and the dial is
        // always square.
        if (width > height) {
            width = height
        }
        setMeasuredDimension(width, width)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val digital = this.digital
        digital?.onSizeChanged(w, h)
    }

    override fun draw(canvas: Canvas?) {
        super.draw(canvas)
        val digital = this.digital
        // The readout is drawn first, so the needle paints over it.
        digital?.draw(canvas)
        // With width 600, no top padding and strokeWidth 30, the radius is 300 − 15 − 15 − 6.5 −
        // 12 = 251.5.
        this.dashPointerR =
            this.width / 2.0f - (paddingTop + strokeWidth / 2.0f) - strokeWidth / 2 - strokeWidth / 3 * dashScalePaddingRatio - strokeWidth / 3 * dashPointerPaddingRatio
        this.drawPointer(canvas)
    }

    /**
     * Clears the readout with null, whereas a zero speed in updateDigitalValue sets empty strings.
     */
    fun cleanDigital() {
        this.digital?.setSpeed(null)
        this.digital?.setUnit(null)
    }

    private fun updateDigitalValue() {
        // A zero speed blanks the readout instead of showing "0". Any other speed, including a
        // negative one, goes through formateKbpsToTarget, which returns "0" for non-positive
        // input.
        if (value == 0f) {
            digital?.setSpeed("")
            digital?.setUnit("")
        } else {
            digital?.setSpeed(formateKbpsToTarget(value.toString(),
                showType
            ))
            // The unit text is the unit name itself, such as "MB/s".
            digital?.setUnit(this.showType)
        }
    }

    fun setNetMessage(netType: String, netName: String) {
        // Only logs its arguments; nothing on screen uses them.
        Logger.d("net:$netType name:$netName")
    }

    /**
     * Builds one path from a rounded tail at the pivot, a tapering body and a rounded tip. It then
     * fills the path twice: first with a flat color, then with a gradient along the needle.
     */
    private fun drawPointer(canvas: Canvas?) {
        // Pointer direction in degrees, and the direction perpendicular to it
        val degree = startAngle - showAngle + progressValue
        // Converts to radians for cos and sin. With startAngle 45 and showAngle 270 the sweep
        // starts at −225°, pointing down-left because canvas y grows downward. A progress of 135
        // points straight up at −90°, and 270 ends at 45°.
        val angle = degree * 0.017453292519943295
        val degree2 = degree + 90
        val angle2 = degree2 * 0.017453292519943295
        val path = Path()
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
        path.reset()
        // Tip centre: dashPointerR out from the view centre along the needle direction.
        val cx: Float = (this.width / 2 + cos(angle) * dashPointerR).toFloat()
        val cy: Float = (this.height / 2 + sin(angle) * dashPointerR).toFloat()
        // Semicircle of radius dashPointerTriangleWidth around the pivot. It sweeps 180° clockwise
        // from the perpendicular, so it bulges away from the tip, and forceMoveTo starts it as its
        // own contour.
        path.arcTo(
            RectF(
                this.width / 2 - dashPointerTriangleWidth,
                this.height / 2 - dashPointerTriangleWidth,
                this.width / 2 + dashPointerTriangleWidth,
                this.height / 2 + dashPointerTriangleWidth
            ), degree2, 180f, true
        )
        // The body is a quadrilateral with total width dashPointerTriangleWidth at the tip and
        // twice that at the pivot, so the needle tapers toward the tip.
        path.moveTo(
            cx + dashPointerTriangleWidth / 2 * cos(angle2).toFloat(),
            cy + dashPointerTriangleWidth / 2 * sin(angle2).toFloat()
        )
        path.lineTo(
            cx - dashPointerTriangleWidth / 2 * cos(angle2).toFloat(),
            cy - dashPointerTriangleWidth / 2 * sin(angle2).toFloat()
        )
        path.lineTo(
            this.width / 2 - dashPointerTriangleWidth * cos(angle2).toFloat(),
            this.height / 2 - dashPointerTriangleWidth * sin(angle2).toFloat()
        )
        path.lineTo(
            this.width / 2 + dashPointerTriangleWidth * cos(angle2).toFloat(),
            this.height / 2 + dashPointerTriangleWidth * sin(angle2).toFloat()
        )
        // Semicircle of half the width around the tip, swept −180° from the perpendicular through
        // the needle direction. This rounds the tip outward, again as a separate contour.
        path.arcTo(
            RectF(
                cx - dashPointerTriangleWidth / 2,
                cy - dashPointerTriangleWidth / 2,
                cx + dashPointerTriangleWidth / 2,
                cy + dashPointerTriangleWidth / 2
            ), degree2, -180f, true
        )
        // close() only closes the tip contour; with FILL style the other contours are filled as if
        // closed.
        path.close()
        // The paint is reused across draws, so the previous gradient must be removed before the
        // flat fill.
        paint.shader = null
        paint.color = dashPointerStartColor
        canvas?.drawPath(path, this.paint)
        // The second fill overlays a gradient from the view centre to the tip centre that fades to
        // transparent at the tip. MIRROR reflects it beyond those two points, such as over the
        // rounded tail.
        var shader = LinearGradient(
            width / 2.0f, height / 2.0f, cx, cy,
            Color.parseColor("#80FFFFFF"), Color.TRANSPARENT, Shader.TileMode.MIRROR
        )
        // Light mode reverses the fade: transparent at the pivot, ending at a fixed color at the
        // tip.
        if (isLight) {
            shader = LinearGradient(
                width / 2.0f, height / 2.0f, cx, cy, Color.TRANSPARENT, Color.parseColor(
                    "#FF132E7B"
                ), Shader.TileMode.MIRROR
            )
        }
        paint.shader = shader
        canvas?.drawPath(path, this.paint)
    }


    /**
     * Shorthand that defaults the unit to Mbps.
     */
    fun update(kbps: Float, animate: Boolean) {
        update(kbps, "Mbps", animate)
    }

    /**
     * The input is always kbps; type only chooses the display unit and which angle scale is used.
     */
    fun update(kbps: Float, type: String, animate: Boolean) {
        this.value = kbps
        showType = type
        // The computed angle is passed on, but updateToAngle recomputes it from value and
        // showType.
        val value = calculateAngle(kbps, type)
        updateToAngle(value, animate)
    }

    /**
     * Rounds to two decimals, half-up, through toScaleBitDouble.
     */
    private fun Number2(pDouble: Double): Double {
        return toScaleBitDouble(pDouble, 2)
    }

    fun setDash(dash: UUDashboard) {
        targetDash = dash
    }

    /**
     * Whatever angle is passed, the needle goes to calculateAngle(value, showType); the argument
     * only appears in the log.
     */
    fun updateToAngle(angle: Float, animate: Boolean) {
        Logger.d("angle:$angle $value Mbps")
        progressValue = calculateAngle(value, showType)
        // In the animated branch the readout and targetDash are left for the listener's frames to
        // update.
        if (animate) {
            this.animateProgressValue()
        } else {
            // Cancelling keeps a running animation from overwriting value and progressValue on its
            // next frame.
            progressValueAnimator.cancel()
            updateDigitalValue()
            targetDash?.update(progressValue, showType)
            this.invalidate()
            valueLast = value
            progressLastValue = progressValue
        }
    }

    /**
     * value must be zeroed before updateToAngle, since that method reads value rather than its
     * argument. The readout blanks at once, while an animated reset sweeps the needle from
     * valueLast down to 0.
     */
    fun reset(animate: Boolean) {
        this.value = 0f
        updateDigitalValue()
        this.updateToAngle(0f, animate)
    }

    /**
     * Each frame delivers an interpolated speed in kbps, which is written into both value and
     * valueLast before the angle and readout are recomputed. Because the interpolation runs in
     * kbps, the needle's angular speed changes as it crosses the unequal segments.
     */
    private inner class ProgressAnimatorListenerImp : ValueAnimator.AnimatorUpdateListener,
        Animator.AnimatorListener {
        override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
            val `val` = valueAnimator.animatedValue as Float
            valueLast = `val`
            value = `val`
            progressValue = calculateAngle(this@UUDashPointer.value, showType)
            updateDigitalValue()
            if (targetDash != null) {
                targetDash!!.update(progressValue, showType)
            }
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

    /**
     * Animates the speed from valueLast to value over duration + progressDelay = 1550 ms. A new
     * update during an animation starts from the last frame's speed, so the needle does not jump
     * back.
     */
    private fun animateProgressValue() {
        if (progressValueAnimator != null) {
            Logger.d("$valueLast -> $value")
            progressValueAnimator.setFloatValues(valueLast, value)
            progressValueAnimator.setDuration(duration + progressDelay)
            progressValueAnimator.start()
        }
    }

    /**
     * calculateAngle returns at most 270, so a different showAngle from XML moves where the sweep
     * starts but not how far the needle turns.
     */
    private var startAngle = 45.0f
    private var showAngle = 270.0f
    private var strokeWidth = 30.0f
    private val duration = 1200L
    private val progressDelay = 350L
    /**
     * Multiples of strokeWidth / 3 that inset the needle tip from the dial edge in draw().
     */
    private val dashScalePaddingRatio = 0.65f
    private var dashPointerPaddingRatio = 1.2f
    private var dashPointerTriangleWidthRatio = 0.8f
    /**
     * Overwritten in initAttributes with strokeWidth / 3.
     */
    private var dashPointerTriangleWidth = 12.0f
    private var dashPointerColor =
        Color.parseColor("#5e93d3")
    private var dashPointerStartColor = Color.parseColor("#38FFFFFF")
    private var dashPointerEndColor = Color.parseColor("#000000")
    /**
     * One animator reused for every update, set up in initAnimator().
     */
    private val progressValueAnimator: ValueAnimator = ValueAnimator()
    private val interpolator: AccelerateDecelerateInterpolator = AccelerateDecelerateInterpolator()
    /**
     * Shared by both fills in drawPointer, which resets its style and shader on every draw.
     */
    private var paint = Paint()
    /**
     * Unit name used for both the readout text and the angle scale; a string other than the three
     * constants is scaled as Mbps.
     */
    private var showType = "Mbps"
    companion object {
        const val UNIT_MBPS="Mbps"
        const val UNIT_MBS="MB/s"
        const val UNIT_KBS="KB/s"

        /**
         * Pads the fraction digits of num.toString() with zeros up to bit places and never trims
         * them: 0.5 with bit 2 gives "0.50", while 0.125 stays "0.125". A string without a '.'
         * makes the split index fail, and the caught exception returns the plain string.
         */
        fun formateTargetBit(num: Double, bit: Int): String {
            return try {
                var kbps = num.toString()
                var len = kbps.split(".")[1].length
                while (len < bit) {
                    kbps = "${kbps}0"
                    len++
                }
                kbps
            } catch (e: Exception) {
                Logger.d(e)
                num.toString()
            }
        }

        /**
         * Converts kbps by dividing by 1024 for Mbps, by 8 for KB/s, and by both for MB/s. Any
         * positive speed is raised to at least the smallest shown step, so 10 kbps gives "0.1"
         * Mbps and 2 kbps gives "1" KB/s.
         */
        fun formateKbpsToTarget(kbps: String, targetType: String): String {
            // Zero and negative speeds return "0" before any unit applies; a non-numeric string
            // throws NumberFormatException here.
            if (kbps.toFloat() <= 0) {
                return "0"
            }
            return when (targetType) {
                UNIT_MBPS -> {
                    // 512 kbps becomes 0.5, and 30720 kbps becomes 30.0.
                    val mbps = toScaleBitDouble(kbps.toDouble() / 1024, 1)
                    (if (mbps <= 0) 0.1 else mbps).toString()
                }
                UNIT_KBS -> {
                    val kb = toScaleBitDouble(kbps.toDouble() / 8, 0).toInt()
                    (if (kb <= 0) 1 else kb).toString()
                }
                UNIT_MBS -> {
                    val bit = toScaleBitDouble((kbps.toDouble() / 8) / 1024, 2)
                    formateTargetBit((if (bit <= 0) 0.01 else bit), 2)
                }
                else -> {
                    val mbps = toScaleBitDouble(kbps.toDouble() / 1024, 1)
                    (if (mbps <= 0) 0.1 else mbps).toString()
                }
            }
        }
        /**
         * Maps a dial angle to a speed in the unit named by type rather than in kbps, falling back
         * to the Mbps scale.
         */
        fun calculateValue(angle: Float, type: String): Float {
            return when (type) {
                UNIT_MBPS -> calculateMBPSValue(angle)
                UNIT_MBS -> calculateMBSValue(angle)
                UNIT_KBS -> calculateKBSValue(angle)
                else -> calculateMBPSValue(angle)
            }
        }
        /**
         * Maps a kbps speed to degrees along the sweep, from 0 to 270, on the segment scale of the
         * given unit.
         */
        fun calculateAngle(kbps: Float, type: String): Float {
            return when (type) {
                UNIT_MBPS -> calculateMBPSAngle(kbps)
                UNIT_MBS -> calculateMBSAngle(kbps)
                UNIT_KBS -> calculateKBSAngle(kbps)
                else -> calculateMBPSAngle(kbps)
            }
        }

        /**
         * Rounds half-up (mode 4) to bit decimals. BigDecimal(Double) keeps the exact binary
         * value: 0.125 becomes 0.13 with bit 2, but a decimal stored slightly below a tie rounds
         * down. NaN or infinity makes the constructor throw NumberFormatException.
         */
        fun toScaleBitDouble(value: Double, bit: Int): Double {
            val bigDecimal = BigDecimal(value)
            return bigDecimal.setScale(bit, 4).toDouble()
        }

        // The dial is split into eight segments of 33.75 degrees, each covering one speed range.
        fun calculateKBSValue(angle: Float): Float {
            // Linear within each segment from its start angle, so 50.625° is halfway through the
            // second segment: 640 + 0.5 × 640 = 960 KB/s. Angles of 270 or more return −1, and
            // negative angles fall into the first branch and give negative speeds.
            return when {
                angle <= 33.75f -> {
                    0f + angle / 33.75f * 640f
                }
                angle <= 2f * 33.75f -> {
                    640f + (angle - 33.75f) / 33.75f * 640f
                }
                angle <= 3f * 33.75f -> {
                    1280f + (angle - 2f * 33.75f) / 33.75f * 5120f
                }
                angle <= 4f * 33.75f -> {
                    6400f + (angle - 3f * 33.75f) / 33.75f * 6912f
                }
                angle <= 5f * 33.75f -> {
                    13312f + (angle - 4f * 33.75f) / 33.75f * 19456f
                }
                angle <= 6f * 33.75f -> {
                    32768f + (angle - 5f * 33.75f) / 33.75f * 32768f
                }
                angle <= 7f * 33.75f -> {
                    65536f + (angle - 6f * 33.75f) / 33.75f * 32768f
                }
                angle < 8f * 33.75f -> {
                    98304f + (angle - 7f * 33.75f) / 33.75f * 32768f
                }
                else -> {
                    -1f
                }
            }
        }

        /**
         * On the Mbps scale, 50.625° gives 5 + 0.5 × 5 = 7.5 Mbps, which calculateMBPSAngle maps
         * back to 50.625°. Angles of 270 or more give −1.
         */
        fun calculateMBPSValue(angle: Float): Float {
            return when {
                angle <= 33.75f -> {
                    0f + angle / 33.75f * 5f
                }
                angle <= 2f * 33.75f -> {
                    5f + (angle - 33.75f) / 33.75f * 5f
                }
                angle <= 3f * 33.75f -> {
                    10f + (angle - 2f * 33.75f) / 33.75f * 40f
                }
                angle <= 4f * 33.75f -> {
                    50f + (angle - 3f * 33.75f) / 33.75f * 50f
                }
                angle <= 5f * 33.75f -> {
                    100f + (angle - 4f * 33.75f) / 33.75f * 150f
                }
                angle <= 6f * 33.75f -> {
                    250f + (angle - 5f * 33.75f) / 33.75f * 250f
                }
                angle <= 7f * 33.75f -> {
                    500f + (angle - 6f * 33.75f) / 33.75f * 250f
                }
                angle < 8f * 33.75f -> {
                    1000f + (angle - 7f * 33.75f) / 33.75f * 250f
                }
                else -> {
                    -1f
                }
            }
        }

        /**
         * On the MB/s scale, 84.375° lies halfway through the third segment: 2 + 0.5 × 3 = 3.5
         * MB/s. Angles of 270 or more give −1.
         */
        fun calculateMBSValue(angle: Float): Float {
            return when {
                angle <= 33.75f -> {
                    0f + angle / 33.75f * 1f
                }
                angle <= 2f * 33.75f -> {
                    1f + (angle - 33.75f) / 33.75f * 1f
                }
                angle <= 3f * 33.75f -> {
                    2f + (angle - 2f * 33.75f) / 33.75f * 3f
                }
                angle <= 4f * 33.75f -> {
                    5f + (angle - 3f * 33.75f) / 33.75f * 5f
                }
                angle <= 5f * 33.75f -> {
                    10f + (angle - 4f * 33.75f) / 33.75f * 15f
                }
                angle <= 6f * 33.75f -> {
                    25f + (angle - 5f * 33.75f) / 33.75f * 25f
                }
                angle <= 7f * 33.75f -> {
                    100f + (angle - 6f * 33.75f) / 33.75f * 25f
                }
                angle < 8f * 33.75f -> {
                    200f + (angle - 7f * 33.75f) / 33.75f * 25f
                }
                else -> {
                    -1f
                }
            }
        }

        /**
         * Rounds to whole KB/s first, at least 1 for positive input, then interpolates between
         * breakpoints from 640 to 262144 KB/s. For example, 8000 kbps becomes 1000 KB/s, which
         * maps to 33.75 + 360/640 × 33.75 ≈ 52.73°. Speeds of 262144 KB/s and above pin to 270.
         */
        fun calculateKBSAngle(kbps: Float): Float {
            val kb = formateKbpsToTarget(kbps.toString(), UNIT_KBS).toFloat().toInt()
            return when {
                kb <= 640f -> {
                    kb / 640f * 33.75f
                }
                kb <= 1280f -> {
                    (kb - 640f) / 640f * 33.75f + 33.75f
                }
                kb <= 6400f -> {
                    (kb - 1280f) / 5120f * 33.75f + 2f * 33.75f
                }
                kb <= 13312f -> {
                    (kb - 6400f) / 6912f * 33.75f + 3f * 33.75f
                }
                kb <= 32768f -> {
                    (kb - 13312f) / 19456f * 33.75f + 4f * 33.75f
                }
                kb <= 65536f -> {
                    (kb - 32768f) / 32768f * 33.75f + 5f * 33.75f
                }
                kb <= 131072f -> {
                    (kb - 65536f) / 65536f * 33.75f + 6f * 33.75f
                }
                kb < 262144f -> {
                    (kb - 131072f) / 131072f * 33.75f + 7f * 33.75f
                }
                else -> {
                    270f
                }
            }
        }

        /**
         * Rounds to 0.1 Mbps first, so the angle moves in steps of that size. 30720 kbps becomes
         * 30.0 Mbps, which maps to 67.5 + 20/40 × 33.75 = 84.375°. Each segment ends where the
         * next begins, and 2000 Mbps and above pin to 270.
         */
        fun calculateMBPSAngle(kbps: Float): Float {
            val mbps = formateKbpsToTarget(kbps.toString(), UNIT_MBPS).toFloat()
            return when {
                mbps <= 5f -> {
                    mbps / 5f * 33.75f
                }
                mbps <= 10f -> {
                    (mbps - 5f) / 5f * 33.75f + 33.75f
                }
                mbps <= 50f -> {
                    (mbps - 10f) / 40f * 33.75f + 2f * 33.75f
                }
                mbps <= 100f -> {
                    (mbps - 50f) / 50f * 33.75f + 3f * 33.75f
                }
                mbps <= 250f -> {
                    (mbps - 100f) / 150f * 33.75f + 4f * 33.75f
                }
                mbps <= 500f -> {
                    (mbps - 250f) / 250f * 33.75f + 5f * 33.75f
                }
                mbps <= 1000f -> {
                    (mbps - 500f) / 500f * 33.75f + 6f * 33.75f
                }
                mbps < 2000f -> {
                    (mbps - 1000f) / 1000f * 33.75f + 7f * 33.75f
                }
                else -> {
                    270f
                }
            }
        }

        /**
         * Rounds to 0.01 MB/s first, so 4096 kbps becomes "0.50" and maps to 16.875°. Speeds of
         * 200 MB/s and above pin to 270.
         */
        fun calculateMBSAngle(kbps: Float): Float {
            val mbps = formateKbpsToTarget(kbps.toString(), UNIT_MBS).toFloat()
            return when {
                mbps <= 1f -> {
                    mbps / 1f * 33.75f
                }
                mbps <= 2f -> {
                    (mbps - 1f) / 1f * 33.75f + 33.75f
                }
                mbps <= 5f -> {
                    (mbps - 2f) / 3f * 33.75f + 2f * 33.75f
                }
                mbps <= 10f -> {
                    (mbps - 5f) / 5f * 33.75f + 3f * 33.75f
                }
                mbps <= 25f -> {
                    (mbps - 10f) / 15f * 33.75f + 4f * 33.75f
                }
                mbps <= 50f -> {
                    (mbps - 25f) / 25f * 33.75f + 5f * 33.75f
                }
                mbps <= 100f -> {
                    (mbps - 50f) / 50f * 33.75f + 6f * 33.75f
                }
                mbps < 200f -> {
                    (mbps - 100f) / 100f * 33.75f + 7f * 33.75f
                }
                else -> {
                    270f
                }
            }
        }
    }
}
