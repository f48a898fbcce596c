/*
 * Draws a horizontal row of evenly spaced filled dots with a three-dot swell that sweeps across
 * and back. loop() builds two integer animators whose update listeners write cursor_index and
 * redraw, and the end of each one starts the other, so the sweeps alternate until stop() ends
 * both. draw() reads cursor_index to choose each dot's radius.
 */
package com.telrirex.uuspeed.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.telrirex.dashboard.DimensionUtils

class UUDotProgress : View {

    var dot_count = 30;
    /**
     * At -1 no dot is enlarged, because draw compares this value against indices that start at 1.
     */
    var cursor_index:Int = -1;
    /**
     * init replaces this with the result of DimensionUtils.getSizeInPixels, so later reads get the
     * converted radius.
     */
    var dot_r = 1.5f;
    constructor(context: Context) : super(context) {
        init(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
            context,
            attrs,
            defStyleAttr
    ) {
        init(context, attrs, defStyleAttr)
    }

    private var paint= Paint()

    private var vaule1: ValueAnimator? = null;
    private var vaule2: ValueAnimator? = null;

    private fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        initAttributes()
        dot_r = DimensionUtils.getSizeInPixels(dot_r, context)
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }

    private fun initAttributes() {
        paint.style = Paint.Style.FILL;
        paint.isAntiAlias = true
        paint.color = Color.parseColor("#5e93d3")
    }

    override fun draw(canvas: Canvas?) {
        super.draw(canvas)

        // Gap between dot centres, with 6*dot_r held back from the width. For example, a width of
        // 300, dot_r of 3 and 30 dots give (300-18)/30 = 9.4.
        var instance = ((width.toFloat() - dot_r*2*3) / dot_count)
        // The swell trails the cursor: the dot at cursor_index is 1.5x, the one before it 2.2x,
        // and the one before that 1.5x. With the cursor at 5, dots 5, 4 and 3 grow.
        for (i in 1..dot_count){
            if(i == cursor_index){
                canvas?.drawCircle(dot_r+ i * instance, height / 2f,dot_r * 1.5f, paint)
            }else if(i+1 == cursor_index){
                canvas?.drawCircle(dot_r+ i * instance, height / 2f,dot_r * 2.2f, paint)
            }else if(i+2 == cursor_index){
                canvas?.drawCircle(dot_r+ i * instance, height / 2f,dot_r * 1.5f, paint)
            }else{
                canvas?.drawCircle(dot_r+ i * instance, height / 2f,dot_r, paint)
            }
        }

    }

    // Two animators chained to each other: the first moves the cursor forward, the second back.
    public fun loop(){
        // The range runs 3 past dot_count so the swell can leave the last dot. At dot_count+3 the
        // nearest enlarged index would be dot_count+1, which is never drawn.
        vaule1 = ValueAnimator.ofInt(0, dot_count + 3)
        // 70 ms per step, so 30 dots give 2310 ms per sweep.
        vaule1?.duration = (dot_count + 3) * 70L;
        vaule1?.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                this@UUDotProgress.cursor_index = animation!!.animatedValue as Int;
                invalidate()
            }
        });
        vaule1?.addListener(object: Animator.AnimatorListener{
            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                vaule2?.start()
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationStart(animation: Animator?) {

            }
        });

        vaule2 = ValueAnimator.ofInt(0, dot_count + 3)
        vaule2?.duration = (dot_count + 3) * 70L;
        vaule2?.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                // Runs the cursor from dot_count+3 back down to 0, so the swell moves the other
                // way.
                this@UUDotProgress.cursor_index = (dot_count + 3) - (animation!!.animatedValue as Int);
                invalidate()
            }
        });
        vaule2?.addListener(object: Animator.AnimatorListener{
            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                vaule1?.start()
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationStart(animation: Animator?) {

            }
        });

        vaule1?.start()
    }

    /**
     * Ends both animators and drops the references, so the next loop() builds new ones.
     */
    public fun stop(){
        vaule1?.end()
        vaule1 = null;
        vaule2?.end()
        vaule2 = null;
    }

}
