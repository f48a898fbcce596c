/*
 * Draws a square dial face whose geometry and colours come from styled attributes read once at
 * construction. On each draw pass drawBackgroundProgress strokes radial ticks around an arc
 * through drawInternalLine, puts a label centred on each long tick through drawInternalText and
 * fills a faint disc in the middle. The constructors run init, and onMeasure trims the view to a
 * square so that the centre-based geometry fits. isLight, changed through setLightMode, is the
 * only state touched after construction and selects the tick and label colours.
 */
package com.telrirex.dashboard

import android.content.Context
import android.content.res.TypedArray
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.text.Layout
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View

/**
 * 仪表盘
 */
class UUDashBoard3 : View {
    // 浅色模式，true：深蓝刻度；false：白色刻度
    private var isLight: Boolean = false

    /**
     * Stores the flag only; nothing here asks for a redraw, so the colours change on the next draw
     * pass.
     */
    fun setLightMode(lightMode: Boolean) {
        this.isLight = lightMode
    }

    // 开始角度，决定了需要在哪里画直线/圆弧以及进度
    private var startAngle = 45f

    // 圆环小段个数
    private var dashBlock = 8

    // 默认显示角度
    private var showAngle = 270f

    // 画笔线宽度
    private var strokeWidth = 30f
    private var backgroundProgressColor = Color.LTGRAY

    // 进度颜色
    private var backgroundProgressSlow = Color.BLUE
    private var progressSlowBlock = 6
    private var backgroundProgressQuick = Color.GREEN
    /**
     * Derived rather than read: initAttributes sets it to dashBlock minus progressSlowBlock,
     * giving 2 with the defaults.
     */
    private var progressQuickBlock = 2


    // 刻度文本数组
    private var dashScaleArray = arrayOf("0", "1", "5", "10", "20", "50", "100", "150", "200+")
    private val dashScalePaddingRatio = 0.65f
    private val dashScaleWidthAngle = 1.5f
    private var dashScaleTextSize = 24f
    private var dashScaleTextColor = Color.RED

    // 默认画笔，必须初始化
    private var paint = Paint()

    constructor(context: Context) : super(context) {
        init(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs, defStyleAttr)
    }

    private fun init(attrs: AttributeSet?, defStyle: Int) {
        // Each read below uses the field's current value as its fallback, so omitted attributes
        // keep the initial values.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.UUDashboard, defStyle, 0)

        initAttributes(typedArray)

        // 使用软件绘制层，BlurMaskFilter 才有效
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)

    }

    private fun initAttributes(typedArray: TypedArray) {

        startAngle = typedArray.getFloat(R.styleable.UUDashboard_start_angle, startAngle)
        showAngle = typedArray.getFloat(R.styleable.UUDashboard_show_angle, showAngle)
        dashBlock = typedArray.getInteger(R.styleable.UUDashboard_dash_block, dashBlock)
        strokeWidth = typedArray.getDimension(R.styleable.UUDashboard_stroke_width, DimensionUtils.getSizeInPixels(strokeWidth, context))
        backgroundProgressColor = typedArray.getColor(R.styleable.UUDashboard_progress_background, backgroundProgressColor)
        backgroundProgressQuick = typedArray.getColor(R.styleable.UUDashboard_quick_block_color, backgroundProgressQuick)
        backgroundProgressSlow = typedArray.getColor(R.styleable.UUDashboard_slow_block_color, backgroundProgressSlow)
        progressSlowBlock = typedArray.getInteger(R.styleable.UUDashboard_slow_block, progressSlowBlock)

        // 刻度相关
        dashScaleTextSize = typedArray.getDimension(R.styleable.UUDashboard_dash_scale_text_size, dashScaleTextSize)
        dashScaleTextColor = typedArray.getColor(R.styleable.UUDashboard_dash_scale_text_color, dashScaleTextColor)
        // The inline label array never survives: it becomes the dash_scale_texts array, or
        // R.array.scale_array if that attribute is missing.
        dashScaleArray = context.resources.getStringArray(typedArray.getResourceId(R.styleable.UUDashboard_dash_scale_texts, R.array.scale_array))

        // Placed after every read, since a recycled TypedArray must not be read again.
        typedArray.recycle()

        // 计算快慢进度块
        progressQuickBlock = dashBlock - progressSlowBlock

    }

    /**
     * Example: a 700 by 500 measurement becomes 500 by 500. The drawing takes its radius from
     * width and its centre from width / 2 and height / 2, so it depends on this square shape.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var size: Int = measuredWidth

        val height: Int = measuredHeight
        // 取宽高中较小者，保持正方形
        if (size > height) {
            size = height
        }

        setMeasuredDimension(size, size)
    }

    override fun draw(canvas: Canvas?) {
        super.draw(canvas)
        // 开始画整个控件

        // 画背景刻度
        drawBackgroundProgress(canvas)
    }

    /**
     * 画背景刻度
     */
    private fun drawBackgroundProgress(canvas: Canvas?) {
        // 刻度画笔
        val baseStrokePaint = Paint()
        if (isLight) {
            // 淡蓝
            baseStrokePaint.color = Color.parseColor("#80132E7B")
        } else {
            // 淡白
            baseStrokePaint.color = Color.parseColor("#B3FFFFFF")
        }
        // This overrides the alpha byte from the parsed colour, so light and dark ticks are both
        // drawn at 180 of 255.
        baseStrokePaint.alpha = 180
        baseStrokePaint.strokeWidth = DimensionUtils.getSizeInPixels(1f, context)
        baseStrokePaint.isAntiAlias = true
        // 模糊
        baseStrokePaint.setMaskFilter(BlurMaskFilter(1.0f, BlurMaskFilter.Blur.NORMAL))
        // 圆弧半径
        var arcR = width / 2 - strokeWidth / 2 - 2
        // 由于 stroke 的绘制问题，防止外部一半超出view
        // 刻度块长度
        val dashLength = DimensionUtils.getSizeInPixels(5f, context)
        // arcR above is the rim radius, e.g. 300 - 15 - 2 = 283 for width 600 and strokeWidth 30.
        // Long ticks span arcR to outsideR, 18 units in; short ticks span outsideR to insideR, 4
        // units in, leaving a gap at the rim.
        val majorDashLength = DimensionUtils.getSizeInPixels(18f, context)
        // 长刻度内端半径
        val outsideR = arcR.toFloat() - DimensionUtils.getSizeInPixels(18f, context)
        // 短刻度另一端半径
        val insideR = arcR.toFloat() - DimensionUtils.getSizeInPixels(4f, context)
        // 刻度之间的间隔角度
        val intervalAngle = showAngle / dashBlock / 10
        // 刻度文字
        val digitsArray = arrayOf("80+", "70", "60", "50", "40", "30", "20", "10", "0")
        // dashBlock*10+1 ticks, both ends included, 3.375° apart with defaults (270 / 8 / 10).
        // Labels use digitsArray[i/10], which has 9 entries; major ticks beyond it get no label.
        for (i in 0..dashBlock * 10) {

            // Angles fall from startAngle 45° to -225°, running counterclockwise on screen from
            // lower right over the top to lower left; with the defaults "80+" labels the first
            // long tick and "0" the last.
            if (i % 10 == 0) {
                // The line helper works in radians; the text helper receives the same angle in
                // degrees for Path.addArc.
                drawInternalLine(canvas, Math.PI / 180 * (startAngle - i * intervalAngle), arcR.toFloat(), outsideR, baseStrokePaint)
                // 显示文字
                drawInternalText(canvas, startAngle - i * intervalAngle, arcR.toFloat(), digitsArray.getOrElse(i / 10) { "" })
            }else{
                // 画小刻度
                drawInternalLine(canvas, Math.PI / 180 * (startAngle - i * intervalAngle), outsideR, insideR, baseStrokePaint)
            }

        }
        // The paint is reused at alpha 31 with its default FILL style, giving a blurred filled
        // disc whose radius is insideR less 28 units.
        baseStrokePaint.alpha = 31
        canvas?.drawCircle(width / 2f, height / 2f, insideR - DimensionUtils.getSizeInPixels(28f, context), baseStrokePaint)
    }

    /**
     * 画内部直线
     */
    fun drawInternalLine(canvas: Canvas?, angle: Double, outsideR: Float, insideR: Float, linePaint: Paint) {
        // Both endpoints sit on one ray from the centre: angle π/4, radius 283 and width 600 give
        // x = 300 + 283 × 0.707 ≈ 500.1. width / 2 and height / 2 divide as integers, so odd sizes
        // drop half a pixel.
        val outsideX = (width / 2 + outsideR * (Math.cos(angle))).toFloat()
        val outsideY = (height / 2 + outsideR * (Math.sin(angle))).toFloat()
        val insideX = (width / 2 + insideR * (Math.cos(angle))).toFloat()
        val insideY = (height / 2 + insideR * (Math.sin(angle))).toFloat()

        canvas?.drawLine(outsideX, outsideY, insideX, insideY, linePaint)
    }

    /**
     * 沿圆弧显示文字
     */
    fun drawInternalText(canvas: Canvas?, angle: Float, outsideR: Float, text: String) {
        // 文字画笔

        var textPaint = TextPaint()
        textPaint.textSize = DimensionUtils.getSizeInPixels(14f, context)
        if (isLight) {
            // 深蓝
            textPaint.color = Color.parseColor("#80132E7B")
        } else {
            // 淡白
            textPaint.color = Color.parseColor("#99FFFFFF")
        }
        textPaint.isAntiAlias = true
        var path = Path()

        // 需要设置 path 使得文字沿着圆弧排列
        // 文字所沿的圆，半径与外圈刻度相同
        val textR = outsideR
        // Bounds of a circle of radius textR around the view centre; the caller passes arcR, so
        // labels track the rim.
        val textOval = RectF(width / 2 - textR, height / 2 - textR, width / 2 + textR, height / 2 + textR)
        // 增加需要绘制圆弧的角度
        val angleAdd = 15f
        // Beginning 7.5° before angle centres the 15° arc on the tick. The hOffset below is half
        // the spare arc length: for radius 283 and a 20 px label, (283 × 0.2618 - 20) / 2 ≈ 27 px
        // on each side. The negative vOffset places the text above the path, on the outer side of
        // this clockwise arc.
        val showAngle = angle - angleAdd / 2
        // Sweeps 15° clockwise, centred on angle. At radius 283 that is about 74 px long. Text
        // is centred along the arc, offset 5 px vertically from the path.
        path.addArc(textOval, showAngle, angleAdd)

        // 计算文字的长度
        val textLength = (textR * Math.toRadians(angleAdd.toDouble()).toFloat() - Layout.getDesiredWidth(text, textPaint)) / 2

        // 居中显示
        canvas?.drawTextOnPath(text, path, textLength, -5f, textPaint)
    }

}
