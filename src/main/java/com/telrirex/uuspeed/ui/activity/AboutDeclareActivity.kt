/*
 * Builds the About screen: the app name, version and a message, two tappable texts that open the
 * statement and announcement pages in AdsWebviewActivity, and rows for sharing, copying a support
 * WeChat ID and opening an online speed ranking. BaseActivity supplies the lifecycle hooks
 * layoutId, initData and initView, which wire every view and click handler. The thanks button
 * raises the Preference-backed counter and opens the market comment page. A hidden run of fast
 * taps on the eggshell view reveals the device IMEI. When JiangeUtil reports that its text
 * finished, the thanks button slides in on the UI thread.
 */
package com.telrirex.uuspeed.ui.activity

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.animation.Animation
import android.view.animation.OvershootInterpolator
import android.view.animation.TranslateAnimation
import android.widget.TextView

import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.base.BaseActivity
import com.telrirex.uuspeed.utils.JiangeUtil
import com.telrirex.uuspeed.utils.MarketCommentIntentUtil
import com.telrirex.uuspeed.utils.Preference
import com.telrirex.uuspeed.utils.SharePopupWindowUtils
import com.telrirex.uuspeed.utils.Tools
import kotlinx.android.synthetic.main.activity_about_declare_layout.*

/**
 * 更新说明和隐私声明
 */


class AboutDeclareActivity : BaseActivity(), JiangeUtil.OnAnimationFinishListener {

    // Backed by the Preference delegate under the key "10041" with default 0, so every read and
    // increment goes through that delegate rather than a plain field.
    private var about_declare_thanks_aciton: Int by Preference(10041.toString(), 0)


    //封装用来实现文字间隔显示的工具类
    private var gapTextUtils: JiangeUtil? = null

    // The JiangeUtil callback may come from a non-UI thread, so the view animation is posted
    // through runOnUiThread.
    override fun onTextGapFinished() {
        runOnUiThread {
            showThanksBtnAnimation()
        }
    }

    override fun initData() {
        activity_main_toolbar_title.text = getString(R.string.declare_title)
        activity_main_toolbar_back.visibility = View.VISIBLE
        activity_main_toolbar_back.setOnClickListener { finish() }
    }

    /**
     * 点击彩蛋，获取IMEI功能
     */
    private var count: Int = 0
    // Start of the current tap window; because it starts at 0, the first tap always falls outside
    // the window and opens a new one.
    private var mExitTime: Long = 0

    override fun initView() {

        activity_about_declare_eggshell.setOnClickListener {

            // The window is measured from its first tap, not between taps. Trace: tap at t=0
            // resets count to 0; taps at 200, 400, 600 and 800 ms make count 1 to 4, and 4 >=
            // EGGSHELL_COUNT - 1 shows the IMEI. A tap after 1000 ms resets instead.
            if (System.currentTimeMillis() - mExitTime <= EGGSHELL_GAP) {
                count++
                if (count >= EGGSHELL_COUNT - 1) {
                    activity_about_declare_show_imei.visibility = View.VISIBLE
                    // Further taps in the same window keep count at 4 or above and simply set the
                    // same text again.
                    activity_about_declare_show_imei.text = Tools.getInstance().getIMEI(this)
                }

            } else {
                mExitTime = System.currentTimeMillis()
                count = 0
            }

        }

        activity_about_declare_appname.text = getString(R.string.app_name)

        activity_about_declare_version.text = "Version ".plus(Tools.getInstance().getAppVersionName(this))

        activity_about_declare_msg.visibility = View.VISIBLE
        activity_about_declare_msg.text = getString(R.string.about_string1)

        activity_about_declare_thanks.setOnClickListener {
            // The counter is raised before the market page opens, so it counts button presses
            // whether or not a comment is made.
            about_declare_thanks_aciton++//记录评分次数
            MarketCommentIntentUtil.toCommentApp(this)
        }

        toSetDeclareAnimation(activity_about_declare_txt)
        toSetAnnounceAnimation(activity_about_announce_txt)


        // The WeChat group row and the about_ll_i view are shown or hidden together, so both
        // depend only on whether WeChat is installed.
        if (Tools.getInstance().isInstallWechat(this)) {
            about_group_wechat_ll.visibility = View.VISIBLE
            about_ll_i.visibility = View.VISIBLE
        } else {
            about_group_wechat_ll.visibility = View.GONE
            about_ll_i.visibility = View.GONE
        }


        about_share_ll.setOnClickListener {
            // A new popup is built on each tap and anchored to about_layout; its title,
            // description and a null argument are passed to SharePopupWindowUtils.
            val sharePopupWindowUtils = SharePopupWindowUtils(this,
                    "测网速",
                    "专业的手机网速测试工具",
                    null,
                    about_layout)
            sharePopupWindowUtils.setSharePopupOutside(true)
            sharePopupWindowUtils.show()
        }




        //微信群
        about_group_wechat_ll.setOnClickListener {
            val cmd = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clipData = ClipData.newPlainText("微信群", "wx_support01")
            // The ID is copied before the dialog opens, so it stays on the clipboard even if the
            // user cancels.
            cmd.primaryClip = clipData

            val builder = AlertDialog.Builder(this)
            builder.setTitle("温馨提示").setMessage("已复制测网速客服微信号\"wx_support01\"到您的剪切板,加微信请备注\"进群\",验证通过即可加群")
                    .setPositiveButton("打开微信") { dialog, which ->
                        val it = packageManager.getLaunchIntentForPackage("com.tencent.mm")
                        // A null launch intent means the package manager found no launchable
                        // WeChat, and the button then does nothing beyond closing the dialog.
                        if (it != null) {
                            startActivity(it)
                        }
                    }
                    .setNegativeButton("取消") { dialog, which -> dialog.dismiss() }
            val dialog = builder.create()
            dialog.show()


        }

        //线上网速榜单
        about_speed_ll.setOnClickListener {
            val intent = Intent()
            intent.action = "android.intent.action.VIEW"
            var uri = Uri.parse("http://rank.netmeter.example/")
            // The manufacturer is lowercased with the default locale. Only "huawei" and "honor"
            // switch to the vendor-specific ranking page, and every other maker keeps the default
            // URI.
            when (Tools.getInstance().deviceManufacturer.toLowerCase()) {
                "huawei" -> {
                    uri = Uri.parse("http://rank.netmeter.example/huawei/")//定义一个Uri对象，将链接网址传进去
                }
                "honor" -> {
                    uri = Uri.parse("http://rank.netmeter.example/huawei/")//定义一个Uri对象，将链接网址传进去
                }
            }

            intent.data = uri
            startActivity(intent)

        }


    }


    /**
     * 展示感谢按钮依次出现动画
     */
    private fun showThanksBtnAnimation() {
        activity_about_declare_thanks.clearAnimation()
        // Y runs from 5 times the button's own height below its spot back to its place, with no X
        // movement. The overshoot interpolator makes it bounce past the end, and fillAfter keeps
        // the final position.
        val translateAnimation = TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                5f,
                Animation.RELATIVE_TO_SELF,
                0f).apply {
            duration = 1000L
            fillAfter = true
            interpolator = OvershootInterpolator()
        }


        activity_about_declare_thanks.visibility = View.VISIBLE
        activity_about_declare_thanks.animation = translateAnimation
        // Sets an app-wide flag on UUSpeedApplication after the animation is attached, so other
        // code can see that the thanks animation has been shown.
        UUSpeedApplication.showThanksAnimation = true

    }

    /**
     * 展示声明，更新，隐私协议
     */
    private fun showDeclareMsgAnimation() {

        activity_about_declare_msg.text = getString(R.string.about_string1)
        activity_about_declare_msg.visibility = View.VISIBLE

    }

    /**
     * 设置Declare点击事件
     */
    private fun toSetDeclareAnimation(textView: TextView) {
        textView.text = ""
        textView.visibility = View.VISIBLE

        // 设置点击事件
        val span = DeclareSpan()
        val str = getString(R.string.about_string3)
        val spannedStr = SpannableString(str).apply {
            // One span covers the whole string, so any tap on the text triggers DeclareSpan.
            setSpan(span, 0, str.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        textView.text = spannedStr
        // ClickableSpan gets no clicks unless a LinkMovementMethod handles the TextView's touches.
        textView.movementMethod = LinkMovementMethod.getInstance()

    }

    inner class DeclareSpan : ClickableSpan() {
        /**
         * Theme type 4 draws the link in dark blue and every other theme in light blue. The
         * underline is turned off in both cases.
         */
        override fun updateDrawState(ds: TextPaint) {
            when (UUSpeedApplication.themeType) {
                4 -> {
                    ds.color = Color.parseColor("#FF132E7B")
                }
                else -> {
                    ds.color = Color.parseColor("#A2DBF6")
                }
            }
            ds.isUnderlineText = false
        }

        override fun onClick(widget: View) {
            // The page URL reaches AdsWebviewActivity through the "url" extra.
            val intent = Intent(this@AboutDeclareActivity, AdsWebviewActivity::class.java)
            intent.putExtra("url", DECLARE_URL)
            startActivity(intent)
        }
    }

    /**
     * 设置Announce点击事件
     */
    private fun toSetAnnounceAnimation(textView: TextView) {
        textView.text = ""
        textView.visibility = View.VISIBLE

        // 设置点击事件
        val span = AnnounceSpan()
        val str = getString(R.string.about_string4)
        val spannedStr = SpannableString(str).apply {

            // Same setup as the declare text: the whole string is one AnnounceSpan, and the
            // movement method set below lets it receive clicks.
            setSpan(span, 0, str.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        textView.text = spannedStr
        textView.movementMethod = LinkMovementMethod.getInstance()

    }

    inner class AnnounceSpan : ClickableSpan() {
        /**
         * The colours follow the same theme rule as DeclareSpan, so a theme change has to be made
         * in both spans.
         */
        override fun updateDrawState(ds: TextPaint) {
            when (UUSpeedApplication.themeType) {
                4 -> {
                    ds.color = Color.parseColor("#FF132E7B")
                }
                else -> {
                    ds.color = Color.parseColor("#A2DBF6")
                }
            }
            ds.isUnderlineText = false
        }

        override fun onClick(widget: View) {
            val intent = Intent(this@AboutDeclareActivity, AdsWebviewActivity::class.java)
            // Opens the announcement page in the same web view activity through the "url" extra.
            intent.putExtra("url", ANNOUUNCE_URL)
            startActivity(intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The ?. call skips stop when no JiangeUtil instance was assigned.
        gapTextUtils?.stop()


    }


    override fun layoutId(): Int = R.layout.activity_about_declare_layout
    override fun start() {

    }

    companion object {
        /**
         * The eggshell tap window in milliseconds, compared against System.currentTimeMillis
         * differences.
         */
        const val EGGSHELL_GAP = 1000
        /**
         * Five taps in total: the first opens the window and the next four raise count to
         * EGGSHELL_COUNT - 1.
         */
        const val EGGSHELL_COUNT = 5

        const val DECLARE_URL = "http://static.netmeter.example/static/html/statement.html"
        const val ANNOUUNCE_URL= "http://static.netmeter.example/static/html/announce.html"

        const val AGREENMENT_URL= "http://static.netmeter.example/static/html/agreement.html"
    }

}
