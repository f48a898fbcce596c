/*
 * Draws a square gauge view: a background track arc with its gap at the bottom, an active arc
 * whose sweep in degrees is set by update, and a ring of dots with scale labels just inside the
 * track. XML attributes are read once during construction. setDashScale, setLightMode and
 * setProcessColor change the labels and colors afterwards. initAnimation runs a ValueAnimator from
 * 0 to 1 whose fraction grows the track outward from the top, while isInit hides the active arc
 * and scale until the fraction reaches 1 and the listener is told. One Paint is shared by both
 * drawing passes, which draw runs with the track first.
 */
package com.telrirex.dashboard

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.text.Layout
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import kotlin.math.cos
import kotlin.math.sin

class UUDashboard : View {

    /**
     * The progress value.
     */
    private var progress = 0f

    /**
     * 当前显示的进度
     */
    private var progressValue = 0.0f
    private var value= 0.0f//需要记录正在显示的数字

    /**
     * Angle at the top of the circle, since Android measures clockwise from three o'clock; the
     * reveal grows the track equally to both sides of it, so at progress 1 with showAngle 270 it
     * spans from 45 to -225.
     */
    private var animationStartAngle = -90f

    /**
     * The progress background color.
     */
    private var backgroundProgressColor = Color.parseColor("#34FFFFFF")

    /**
     * 背景进度颜色
     */
    private var backgroundActiveColor = Color.parseColor("#5e93d3")

    /**
     * The slow block color.
     */
    private var backgroundProgressSlow = Color.parseColor("#5e93d3")

    /**
     * The quick block color.
     */
    private var backgroundProgressQuick = Color.parseColor("#7ecaa3")

    /**
     * The progress stroke width.
     */
    private var strokeWidth = 24f

    /**
     * 设置刻度的块数量
     */
    private var dashBlock = 8

    /**
     * 显示角度
     */
    private var showAngle = 270f

    /**
     * 开始角度
     */
    private var startAngle = 45f

    /**
     * 减速块数
     */
    private var progressSlowBlock = 6


    /**
     * 快速块数
     */
    private var progressQuickBlock = 2


    /**
     * Labels are read from the end, so tick index 0 gets the last entry; the array needs at least
     * dashBlock + 1 entries, and init replaces this list with the attribute or default resource
     * array.
     */
    private var dashScaleArray  = arrayOf("0", "5", "10", "50", "100", "250", "500", "1000", "2000")


    /**
     * 刻度的内边距比例
     */
    private val dashScalePaddingRatio = 1.0f

    private val dashScaleWidthAngle = 1.5f


    /**
     * Dash 的文字大小值
     */
    private var dashScaleTextSize = 9f


    /**
     * 文字颜色
     */
    private var dashScaleTextColor = Color.parseColor("#66FFFFFF")

    /**
     * Shared by both drawing passes; each pass sets color, width and style before use because
     * drawBackgroundProgress leaves the width at a third of strokeWidth.
     */
    private var paint = Paint()

    private val interpolator = LinearInterpolator()

    /**
     * 初始化进度动画
     */
    private val progressValueAnimator = ValueAnimator()

    /**
     * 监听事件
     */
    var listener:onInitFinishListener? = null

    /**
     * 是否正在初始化
     */
    private var isInit = false

    /**
     * 展示的单位
     */
    private var showType = "Mbps"

    /**
     * 是否是明亮主题
     */
    private var isLight = false
    /**
     * Only true changes anything: the label and track colors are replaced, overriding XML values,
     * while false keeps the current colors; no invalidate is called, so the new colors show on the
     * next draw.
     */
    fun setLightMode(ligthMode:Boolean){
        isLight = ligthMode
        if(isLight){
            dashScaleTextColor = Color.parseColor("#4D000000")
            backgroundProgressColor = Color.parseColor("#18132E7B")
        }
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
     * Kotlin runs these initializers before any secondary constructor body, so they exist before
     * init runs even though they are declared after the constructors; each has nine entries,
     * matching the default 8 blocks plus one.
     */
    private var dashScaleMBSArray  = arrayOf("0", "1", "2", "5", "10", "25", "50", "100", "200")
    private var dashScaleMBPSArray  = arrayOf("0", "5", "10", "50", "100", "250", "500", "1000", "2000")
    private var dashScaleKBSArray  = arrayOf("0", "640", "1280", "6400", "13k", "32k", "64k", "128k", "256k")
    public fun setDashScale(type:String){
        // update() also assigns showType, so the labels are set from type on every call.
        showType = type

        // Unknown types fall back to the Mbps labels.
        when(type){
            "Mbps" ->
                dashScaleArray = dashScaleMBPSArray
            "MB/s" ->
                dashScaleArray = dashScaleMBSArray
            "KB/s" ->
                dashScaleArray = dashScaleKBSArray
            else ->
                dashScaleArray = dashScaleMBPSArray
        }
        invalidate()
    }

    private fun init(attrs: AttributeSet?, defStyleAttr: Int) {
        val attributes = context.obtainStyledAttributes(
                attrs,
                R.styleable.UUDashboard, defStyleAttr, 0
        )
        // initAttributes recycles the TypedArray, so this must be the last use of attributes.
        initAttributes(attributes)
        initAnimator()
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }

    private fun initAttributes(attributes: TypedArray) {
        startAngle = attributes.getFloat(R.styleable.UUDashboard_start_angle,startAngle)
        showAngle = attributes.getFloat(R.styleable.UUDashboard_show_angle,showAngle)
        dashBlock = attributes.getInteger(R.styleable.UUDashboard_dash_block, dashBlock)

        strokeWidth = attributes.getDimension(
                R.styleable.UUDashboard_stroke_width,
                DimensionUtils.getSizeInPixels(strokeWidth, context)
        )

        backgroundProgressColor = attributes.getColor(
                R.styleable.UUDashboard_progress_background,
                backgroundProgressColor
        )

        backgroundProgressQuick = attributes.getColor(
                R.styleable.UUDashboard_quick_block_color,
                backgroundProgressQuick
        )

        backgroundProgressSlow = attributes.getColor(
                R.styleable.UUDashboard_slow_block_color,
                backgroundProgressSlow
        )

        progressSlowBlock = attributes.getInteger(
                R.styleable.UUDashboard_slow_block,
                progressSlowBlock
        )

        dashScaleTextSize = attributes.getDimension(
                R.styleable.UUDashboard_dash_scale_text_size,
                DimensionUtils.getSizeInPixels(dashScaleTextSize, context)
        )

        dashScaleTextColor = attributes.getColor(
                R.styleable.UUDashboard_dash_scale_text_color,
                dashScaleTextColor
        )
        // The labels come from the dash_scale_texts resource, or R.array.scale_array when it is
        // unset.
        val arrays  = context.getResources().getStringArray(
                attributes.getResourceId(
                        R.styleable.UUDashboard_dash_scale_texts,
                        R.array.scale_array
                )
        )

        dashScaleArray = arrays

        attributes.recycle()

        // Derived only after both dashBlock and slow_block are read; dash_block 8 with slow_block
        // 6 gives 2.
        progressQuickBlock = dashBlock - progressSlowBlock
    }

    /**
     * Makes the view a square of the smaller measured side, so 300x500 becomes 300x300; this keeps
     * the drawing rect and the width-based radii in agreement.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var width = measuredWidth
        var height = measuredHeight
        if(width > height){
            width = height
        }
        setMeasuredDimension(width, width)
    }

    /**
     * The track goes first, then the active arc, dots and labels are drawn over it.
     */
    override fun draw(canvas: Canvas?) {
        super.draw(canvas)

        drawBackground(canvas)


        drawBackgroundProgress(canvas)
    }

    /**
     * 更新进度
     */
    fun update(pv: Float, type:String) {
        // pv is used directly as the active arc's sweep in degrees; with the default 270-degree
        // gauge, 135 fills half.
        progressValue = pv
        showType = type
        invalidate()
    }

    /**
     * 更新进度
     */
    fun update(kbps:Float, type:String, animate:Boolean) {
        // kbps / 1024 is the Mbps figure, so 2048 gives 2.0, which is then passed to
        // toScaleBitDouble with 2.
        value = UUDashPointer.toScaleBitDouble(kbps.toDouble() / 1024, 2).toFloat()//永远是Mbps
        showType = type
        // The angle from calculateAngle becomes the sweep, just as pv does in the other overload.
        progressValue = UUDashPointer.calculateAngle(kbps, type)//需要根据类型来显示角度
        invalidate()
    }

    /**
     * 设置进度颜色
     */
    public fun setProcessColor(color:Int) {
        // The color is only stored; the arc changes color on the next redraw.
        backgroundActiveColor = color
    }


    /**
     * Draw the progress background.
     *
     * @param canvas
     */
    private fun drawBackground(canvas: Canvas?) {
        paint.color = backgroundProgressColor
        paint.isAntiAlias = true
        paint.strokeWidth = strokeWidth
        paint.style = Paint.Style.STROKE
        // paddingTop alone sets the inset on all four sides; half the stroke is added so the thick
        // arc stays inside the view.
        val padding = strokeWidth / 2 + paddingTop

        val rectF = RectF(
                padding,
                padding,
                width - padding,
                height - padding
        )

        // At progress 0.5 with showAngle 270 the arc starts at -22.5 and sweeps -135 back to
        // -157.5, centered on the top.
        canvas?.drawArc(
                rectF,
                animationStartAngle  + progress* showAngle / 2,
                -progress * showAngle,
                false,
                paint
        )

    }

    /**
     * Draw the progress and the dash scale.
     *
     * @param canvas
     */
    private fun drawBackgroundProgress(canvas: Canvas?) {
        paint.color = backgroundActiveColor
        paint.isAntiAlias = true
        paint.strokeWidth = strokeWidth
        paint.style = Paint.Style.STROKE
        val padding = strokeWidth / 2 + paddingTop

        val ccAngle = showAngle / dashBlock

        val modelAngle = ccAngle *progressSlowBlock;

        val rectF = RectF(
                padding,
                padding,
                width - padding,
                height - padding
        )
        val curAngle = animationStartAngle  + progress* showAngle / 2;
        val All = showAngle
        val All2 = dashBlock

        //初始化动画需要结束，
        if (isInit && progress < 1.0f) {
            // During the reveal only the track is drawn; the active arc and the scale appear once
            // progress reaches 1.
            return
        }
        // 90 + startAngle is the track's bottom-left end, 135 by default, and the positive sweep
        // runs clockwise over the top toward the right end.
        canvas?.drawArc(
                rectF,
                90 + startAngle,
                progressValue,
                false,
                paint
        )
        // The dots use a stroke a third as wide; drawBackground resets the width on the next
        // frame.
        paint.strokeWidth = (strokeWidth / 3) * dashScalePaddingRatio
        //画出刻度

        //刻度文字画笔
        val dashScalePaint = TextPaint(TextPaint.ANTI_ALIAS_FLAG)
        dashScalePaint.textSize = dashScaleTextSize
        dashScalePaint.alpha = 200
        dashScalePaint.setTypeface(Typeface.create("宋体", Typeface.BOLD))
        dashScalePaint.isFakeBoldText = true
        dashScalePaint.color = dashScaleTextColor

        //画文字的坐标 位置 + 内径的距离
        //x = a * cos(θ) 角度转弧度公式；
        //y = a * sin(θ) 角度转弧度公式;
        var txtRaidus =  width/2f - padding - strokeWidth/2 - strokeWidth / 3*dashScalePaddingRatio
        // The track's inner edge lies at width/2 - padding - strokeWidth/2; dots sit strokeWidth/6
        // inside it and labels strokeWidth/3 inside it, so a 24 px stroke gives 4 px and 8 px.
        var dashRadius = width/2f - padding - strokeWidth/2 - strokeWidth / 6*dashScalePaddingRatio
        var ddpotSize = DimensionUtils.getSizeInPixels(1f, context)
        // The inclusive range draws dashBlock + 1 ticks, which is 9 by default.
        for(index in 0 .. dashBlock){
            // Indices count from the track's right end, so the first progressQuickBlock + 1 ticks
            // take the quick color; with 8 blocks and 6 slow ones, that is indices 0 to 2.
            if(index <= progressQuickBlock) paint.color = backgroundProgressQuick else paint.color = backgroundProgressSlow

            // Ticks step counterclockwise from startAngle; with the defaults they are 33.75
            // degrees apart, with index 0 at 45 (bottom right), 4 at -90 (top) and 8 at -225
            // (bottom left).
            val dashAngle = startAngle - showAngle / dashBlock * index
            val calculateBelow = strokeWidth / 6 + padding + paint.strokeWidth / 2 -1.0f;
            val ovalRectFComplex = RectF(
                    calculateBelow,
                    calculateBelow,
                    width - calculateBelow,
                    height - calculateBelow
            )

            // Converts degrees to radians for cos and sin.
            val angle = dashAngle * 2 * Math.PI / 360

            // The labels are reversed so that the first array entry sits at the left end, where
            // the active arc starts.
            val txt = dashScaleArray[dashScaleArray.size-index-1]
            //按刻度位置调整文字偏移
            var pxTxt = 0.0f
            var btmV = 0.0f//需要调整的底部偏移
            // drawText places the left end of the baseline at x, y. Right-half labels (0 to 3)
            // shift left by their full width and the top label (4) by half its width, so text
            // stays inside the ring, while left-side labels need no shift. btmV lowers the
            // baseline by up to one text size near the top, where the text would otherwise rise
            // toward the arc.
            when(index){
                0 -> {
                    pxTxt =  Layout.getDesiredWidth(txt, dashScalePaint)
                    btmV = 0.0f
                }
                1 -> {
                    pxTxt =  Layout.getDesiredWidth(txt, dashScalePaint)
                    btmV = dashScaleTextSize/2
                }
                2 -> {
                    pxTxt =  Layout.getDesiredWidth(txt, dashScalePaint)
                    btmV = dashScaleTextSize
                }
                3 -> {
                    pxTxt =  Layout.getDesiredWidth(txt, dashScalePaint)
                    btmV = dashScaleTextSize
                }
                4 -> {//cos接近零度
                    pxTxt =  Layout.getDesiredWidth(txt, dashScalePaint)/2
                    btmV = dashScaleTextSize
                }
                5 -> {
                    btmV = dashScaleTextSize
                }
                6 -> {
                    btmV = dashScaleTextSize
                }
                7 -> {
                    btmV = dashScaleTextSize/2
                }
                else -> {
                    btmV = 0.0f
                }
            }

            //画文字
            canvas?.drawText(
                    txt,
                    width/2f + (cos(angle) *txtRaidus).toFloat() - pxTxt,
                    height/2f + (sin(angle) * txtRaidus).toFloat() + btmV,
                    dashScalePaint
            )

            //画圆点
            canvas?.drawCircle(
                    width/2f + (cos(angle) *dashRadius).toFloat(),
                    height/2f + (sin(angle) * dashRadius).toFloat(),
                    ddpotSize , paint
            )
        }
    }

    /**
     * 启动初始化动画，结束后通知Listener
     */
    fun initAnimation(time:Long, listener:onInitFinishListener?) {
        // Replaces any earlier listener.
        this.listener = listener;
        //强制将进度条重新初始化动画
        progressValueAnimator?.apply {
            // Restarting from 0 shrinks the track and regrows it from the top, even after an
            // earlier run has finished.
            setFloatValues(0f, 1f)
            duration = time
            start()
            isInit = true
        }
    }

    /**
     * Init the animator.
     */
    private fun initAnimator() {
        progressValueAnimator.interpolator = interpolator
        // Registered once at construction; every initAnimation call reuses this animator and this
        // callback.
        progressValueAnimator.addUpdateListener(ProgressAnimatorListenerImp())
    }

    /**
     * 动画监听
     */
    private inner class ProgressAnimatorListenerImp : ValueAnimator.AnimatorUpdateListener,
            Animator.AnimatorListener {
        override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
            progress = valueAnimator.animatedValue as Float
            // When the animator reaches its end value of 1, the listener is told and isInit is
            // cleared before the invalidate below draws the full gauge.
            if(progress >= 1.0f){
                listener?.onInitFinished()
                isInit = false
            }
            invalidate()
        }

        override fun onAnimationStart(animation: Animator) {}

        override fun onAnimationEnd(animation: Animator) {}

        override fun onAnimationCancel(animation: Animator) {}

        override fun onAnimationRepeat(animation: Animator) {}
    }

    /**
     * 监听初始化是否结束
     */
    public interface onInitFinishListener{
        /**
         * Called from the animator update once the reveal reaches 1.
         */
        public fun onInitFinished()
    }
}
