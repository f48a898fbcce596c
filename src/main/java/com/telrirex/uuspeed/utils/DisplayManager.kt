/*
 * Holds the screen's pixel size and dpi, read from DisplayMetrics by init, and converts sizes
 * against them. Design pixels from a 1080x1920 layout are scaled in proportion to the real screen,
 * dp and px convert through the density, and setCustomDensity computes and logs a width-based
 * density. The screen-size helpers force-unwrap fields that init sets, so init must run before
 * them. The metrics-only helpers need either init or an earlier dip2px call, which loads the
 * metrics lazily. All state lives in this singleton and is shared by every caller.
 */
package com.telrirex.uuspeed.utils

import android.app.Application
import android.content.ComponentCallbacks
import android.content.Context
import android.content.res.Configuration
import android.util.DisplayMetrics
import com.orhanobut.logger.Logger
import com.telrirex.uuspeed.UUSpeedApplication

object DisplayManager {

    private var displayMetrics: DisplayMetrics? = null
    var screenWidth: Int? = null
        private set
    var screenHeight: Int? = null
        private set
    private var screenDpi: Int? = null
    /**
     * Zero means setCustomDensity has not yet captured the original density; its first call stores
     * it and registers the callback, and later calls skip both.
     */
    private var sNoncompatDensity: Float = 0.toFloat()
    /**
     * Updated when a configuration change carries a positive font scale, so the ratio in
     * setCustomDensity follows the user's font size.
     */
    internal var sNoncompatScaledDensity: Float = 0.toFloat()
    private const val STANDARD_WIDTH = 1080
    private const val STANDARD_HEIGHT = 1920

    fun init(context: Context) {
        val myApp = UUSpeedApplication.context as UUSpeedApplication
        displayMetrics = context.resources.displayMetrics
        if (displayMetrics == null) {
            displayMetrics = myApp.resources.displayMetrics
        }
        screenWidth = displayMetrics?.widthPixels
        screenHeight = displayMetrics?.heightPixels
        screenDpi = displayMetrics?.densityDpi
    }


    /**
     * 屏幕适配：计算目标density并输出日志
     */
    fun setCustomDensity(application: Application) {

        val appDisplayMetrics = application.resources.displayMetrics
        if (sNoncompatDensity == 0f) {
            sNoncompatDensity = appDisplayMetrics.density
            sNoncompatScaledDensity = appDisplayMetrics.scaledDensity
            application.registerComponentCallbacks(object : ComponentCallbacks {
                override fun onConfigurationChanged(newConfig: Configuration) {
                    if (newConfig.fontScale > 0) {
                        sNoncompatScaledDensity =
                                application.resources.displayMetrics.scaledDensity
                    }
                }

                override fun onLowMemory() {

                }
            })
        }
        // Example: widthPixels 1080 gives targetDensity 3.0 and targetDensityDpi 480; original
        // density 2.75 with scaledDensity 3.3 keeps a ratio of 1.2, so targetScaledDensity is 3.6.
        val targetDensity = appDisplayMetrics.widthPixels / 360f
        val targetScaledDensity = targetDensity * (sNoncompatScaledDensity / sNoncompatDensity)
        val targetDensityDpi = (160 * targetDensity).toInt()
        val value = "$targetDensity $targetScaledDensity $targetDensityDpi " + "\n" +
                "${displayMetrics?.density} " + "${displayMetrics?.scaledDensity} $screenDpi"
        Logger.d(value)
    }

    val screenWidthDp: Float?
        get() {
            Logger.d(screenDpi)
            // Example: 1080 px at 480 dpi gives 160 * 1080 / 480 = 360 dp; throws if init has not
            // run.
            return 160f * screenWidth!! / screenDpi!!
        }

    val screenHeightDp: Float?
        get() {
            Logger.d(screenDpi)
            return 160f * screenHeight!! / screenDpi!!
        }

    fun getPaintSize(size: Int): Int? {
        // Paint sizes are scaled by the height ratio against the 1920 standard, not by width.
        return getRealHeight(size)
    }

    /**
     * 根据标准页面宽度(1080)求控件在当前屏幕上的实际宽度
     */
    fun getRealWidth(px: Int): Int? {
        return getRealWidth(px, STANDARD_WIDTH.toFloat())
    }

    /**
     * 根据给定的参照宽度求控件在当前屏幕上的实际宽度
     */
    fun getRealWidth(px: Int, parentWidth: Float): Int? {
        val percent = px / parentWidth
        // Example: px 540 against 1080 on a 720-pixel-wide screen gives 0.5 * 720 = 360; the
        // result is truncated, not rounded.
        return (percent * screenWidth!!).toInt()
    }

    /**
     * 根据标准页面高度(1920)求控件在当前屏幕上的实际高度
     */
    fun getRealHeight(px: Int): Int? {
        return getRealHeight(px, STANDARD_HEIGHT.toFloat())
    }

    /**
     * 根据给定的参照高度求控件在当前屏幕上的实际高度
     */
    fun getRealHeight(px: Int, parentHeight: Float): Int? {
        val percent = px / parentHeight
        return (percent * screenHeight!!).toInt()
    }

    fun dip2px(dipValue: Float): Int? {
        // Falls back to the application's metrics and caches them in displayMetrics, so later
        // px2dip and dip calls work even without init.
        val scale = displayMetrics?.density ?:
                (UUSpeedApplication.context as UUSpeedApplication).resources.displayMetrics.let {
                    displayMetrics = it
                    displayMetrics?.density
                }
        // Adding 0.5 before truncation rounds to nearest: 10 dp at density 2.75 is 27.5, which
        // gives 28.
        return (dipValue * (scale ?: 1f) + 0.5f).toInt()
    }

    fun px2dip(pxValue: Int): Float? {
        val scale = displayMetrics?.density
        // Throws if neither init nor dip2px has loaded the metrics; the quotient is not rounded.
        return pxValue / scale!!
    }

    fun dip(): Int {
        return displayMetrics!!.densityDpi
    }

    fun print() {
        Logger.d(displayMetrics?.toString())
    }
}
