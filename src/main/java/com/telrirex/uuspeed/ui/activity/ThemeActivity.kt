/*
 * Lets the user pick one of five theme backgrounds from a gallery and toggle bold text. initData
 * fills mBackgroundRes, the list handed to the adapter that initView builds. Selecting a theme
 * goes through selectedBackground, which marks the adapter, shows the name, counts the choice and
 * repaints the window. A choice among themes 0–3 is applied in place. A choice that enters or
 * leaves theme 4, or a bold change, sets clearFragmentsTag and exits the process after
 * confirmation.
 */
package com.telrirex.uuspeed.ui.activity

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.github.iielse.switchbutton.SwitchView
import com.orhanobut.logger.Logger
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.base.BaseActivity
import com.telrirex.uuspeed.utils.Preference
import com.telrirex.uuspeed.view.ThemeBackgroudAdapter
import kotlinx.android.synthetic.main.activity_about_theme.*

class ThemeActivity : BaseActivity() {

    override fun start() {
    }

    var adapter: ThemeBackgroudAdapter? = null
    private var bgNames: Array<String>? = null
    // Gradients indexed by theme number 0–4, in the same order as bgNames, so one gallery position
    // picks both a drawable and a name.
    private val mBackgroundRes = ArrayList<GradientDrawable>()

    // Persisted theme index, 0–4, used directly as the gallery position and as the index into
    // bgNames.
    var themeType: Int by Preference("theme", 0) //default is dark

    // selection counters per theme
    private var theme_dark:Int by Preference(10070.toString(), 0)
    // Incremented in selectedBackground each time its theme is applied, including the call made
    // when this screen opens.
    private var theme_sky:Int by Preference(10062.toString(), 0)
    private var theme_shadow:Int by Preference(10063.toString(), 0)
    private var theme_athens:Int by Preference(10064.toString(), 0)

    override fun layoutId(): Int {
        return R.layout.activity_about_theme
    }

    override fun initData() {
        findViewById<TextView>(R.id.activity_main_toolbar_title).text = getString(R.string.theme_title)
        findViewById<LinearLayout>(R.id.activity_main_toolbar_back).visibility = View.VISIBLE

        findViewById<LinearLayout>(R.id.activity_main_toolbar_back).setOnClickListener { finish() }

        // Reads the application-wide theme, not the themeType preference, so the icon matches the
        // theme actually running.
        if (UUSpeedApplication.themeType == LIGHT_MODE) {
            findViewById<ImageView>(R.id.activity_main_toolbar_theme_back_iv).setImageResource(R.mipmap.title_bar_light_back)
        }

        // 0 dark, 1 sky, 2 shadow, 3 athens, 4 light
        mBackgroundRes.add(getThemeGrad(0))
        mBackgroundRes.add(getThemeGrad(1))
        mBackgroundRes.add(getThemeGrad(2))
        mBackgroundRes.add(getThemeGrad(3))
        mBackgroundRes.add(getThemeGrad(4))

        //bold
        findViewById<SwitchView>(R.id.switch_bold).isOpened = UUSpeedApplication.is_bold != 0
    }

    override fun initView() {
        // Position i names gallery item i, so this order must line up with the gradients added in
        // initData.
        bgNames = arrayOf(getString(R.string.theme_4), getString(R.string.theme_1), getString(R.string.theme_2), getString(R.string.theme_3),
                getString(R.string.theme_5))

        adapter = ThemeBackgroudAdapter(this@ThemeActivity, theme_gallery, bgNames!!, mBackgroundRes)
        Logger.d("Selected Theme:$themeType")
        // Called before the gallery gets its adapter, so opening the screen counts the current
        // theme once; with themeType 2, theme_shadow goes up by one.
        selectedBackground(themeType)
        theme_gallery.adapter = adapter

        theme_gallery.setSelection(themeType)
        theme_gallery.setOnItemClickListener { _, _, position, _ ->
            Logger.d("position:" + position + " " + theme_gallery.selectedItemPosition + " " + themeType)
            // Only a tap on the item that is already selected applies it; a tap elsewhere just
            // selects that item and fires onItemSelected.
            if (position == theme_gallery.selectedItemPosition) {
                // Both the old and new theme must be in 0–3 to switch without restarting; any
                // change to or from 4 takes the dialog branch.
                if (themeType <= 3 && position <= 3) {
                    if (themeType != position) {
                        themeType = position
                        selectedBackground(position)
                        adapter?.notifyDataSetChanged()
                    }
                } else {
                    //如果主题类型相同，则不处理
                    if (themeType != position) {
                        val builder = AlertDialog.Builder(this@ThemeActivity)
                                .setTitle("温馨提示")
                                .setMessage("更改此主题需要重新启动测网速\n现在退出?")
                                .setPositiveButton("确定", { _, _ ->
                                    themeType = position
                                    // themeType is already stored, so the new theme is read when
                                    // the app starts again; the exit waits 500 ms after the dialog
                                    // closes.
                                    UUSpeedApplication.clearFragmentsTag = true
                                    Handler().postDelayed({ System.exit(0) }, 500)
                                })
                                .setNegativeButton("取消", { _, _ -> })
                        builder.setCancelable(false)
                        builder.show()
                    }
                }

            }
        }
        theme_gallery.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Shows the name of the centred item even though the saved theme changes only on a
                // tap.
                findViewById<TextView>(R.id.theme_name).text = bgNames!![position]
                adapter?.notifyDataSetChanged()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }

        if (UUSpeedApplication.themeType == LIGHT_MODE){
            findViewById<SwitchView>(R.id.switch_bold).setColor(Color.parseColor("#FF132E7B"),Color.parseColor("#B4D4D4D4"),Color.parseColor("#B4D4D4D4"),Color.parseColor("#B4D4D4D4"))
        }

        // Reads the switch state when the dialog button is pressed. Confirm stores it and exits.
        // Cancel stores the inverse and sets the switch to match, so an opened switch becomes
        // is_bold 0 and is shown closed again.
        findViewById<SwitchView>(R.id.switch_bold).setOnClickListener {
            AlertDialog.Builder(this)
                    .setTitle("温馨提示")
                    .setMessage("更改字体需要重新启动测网速\n现在退出?")
                    .setPositiveButton("确定", { _, _ ->
                        UUSpeedApplication.is_bold = if ((it as SwitchView).isOpened) 1 else 0
                        Logger.d(" change bold:"+UUSpeedApplication.is_bold)

                        UUSpeedApplication.clearFragmentsTag = true
                        Handler().postDelayed({ System.exit(0) }, 500)
                    })
                    .setNegativeButton("取消", { _, _ ->
                        UUSpeedApplication.is_bold = if (!(it as SwitchView).isOpened) 1 else 0
                        findViewById<SwitchView>(R.id.switch_bold).isOpened = UUSpeedApplication.is_bold != 0
                    })
                    .setCancelable(false)
                    .show()
        }
    }

    // type must be 0–4, or bgNames!![type] throws. Only types 0–3 have a counter.
    internal fun selectedBackground(type: Int) {
        adapter?.setSelected(type)
        findViewById<TextView>(R.id.theme_name).text = bgNames!![type]
        when (type) {
            0 -> {
                theme_dark++
            }
            1 -> {
                theme_sky++
            }
            2 -> {
                theme_shadow++
            }
            3 -> {
                theme_athens++
            }
            4 -> {
                Logger.d("white theme")
            }
        }
        // Types 0–3 get their gradient as the window background, and type 4 gets a wallpaper image
        // instead.
        if (type <= 3) {
            window.setBackgroundDrawable(getThemeGrad(type))
        } else {
            window.setBackgroundDrawableResource(R.mipmap.wallpaper_lingxia)
        }
    }

    companion object {
        const val TEXT_NORMAL_TAG = 0
        const val TEXT_BOLD_TAG = 1
        const val TEXT_BOLD = "text_bold"
        /**
         * Equal to the gallery index of the light theme, the one case handled with the wallpaper
         * image and the light back icon.
         */
        const val LIGHT_MODE = 4
    }
}
