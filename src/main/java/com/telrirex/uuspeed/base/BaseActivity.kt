/*
 * Base for the app's activities. It routes view inflation through ViewPump and fixes the setup
 * order in onCreate: setContentView(layoutId()), then initData, initView and start. Because of
 * that order, the layout's views exist by initView, and start runs after both. On every onStart it
 * repaints the window background from the application's theme setting. start can run again through
 * mRetryClickListener, and subclasses can reuse getThemeGrad and the keyboard helpers.
 */
package com.telrirex.uuspeed.base

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity

import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication

import io.github.inflationx.viewpump.ViewPumpContextWrapper

abstract class BaseActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context?) {
        // Wrapping the base context lets ViewPump intercept every inflation in this activity; the
        // !! throws if the framework passes null.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase!!))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId())
        initData()
        initView()
        start()
        initListener()
    }

    override fun onStart() {
        super.onStart()
        // Running in onStart, not onCreate, reapplies a theme changed elsewhere when the user
        // comes back to this screen.
        setUUTheme()
    }

    private fun setUUTheme() {
        //获取主题
        val themeType = UUSpeedApplication.themeType
        // Values up to 3, including 0 or negatives, get a gradient, and 4 or more shows the
        // wallpaper image. For example, 0 falls to the else branch of getThemeGrad and uses
        // theme_dark.
        if (themeType <= 3)
            window.setBackgroundDrawable(getThemeGrad(UUSpeedApplication.themeType))
        else
            window.setBackgroundDrawableResource(R.mipmap.wallpaper_lingxia)
    }

    /**
     * 获取主题渐变色
     * @param themeType Int
     * @return GradientDrawable
     */
    fun getThemeGrad(themeType: Int): GradientDrawable {
        var colors: IntArray
        val themes: Array<out String> = when (themeType) {
            1 -> {
                resources.getStringArray(R.array.theme_sky)
            }
            2 -> {
                resources.getStringArray(R.array.theme_shadow)
            }
            3 -> {
                resources.getStringArray(R.array.theme_cool)
            }
            4 -> {
                resources.getStringArray(R.array.theme_white)
            }
            else -> {
                resources.getStringArray(R.array.theme_dark)
            }
        }
        colors = IntArray(themes.size)
        // Color.parseColor throws IllegalArgumentException on any entry it cannot parse; entries
        // become stops from top to bottom in array order.
        themes.forEachIndexed { index, s ->
            colors[index] = (Color.parseColor(s))
        }
        return GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors)
    }

    fun openKeyBord(mEditText: EditText, mContext: Context) {
        val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED)
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    fun closeKeyBord(mEditText: EditText, mContext: Context) {
        val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(mEditText.windowToken, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun initListener() {

    }

    abstract fun layoutId(): Int

    abstract fun initData()

    abstract fun initView()

    abstract fun start()

    val mRetryClickListener = object : View.OnClickListener {
        override fun onClick(view: View?) {
            start()
        }
    }
}
