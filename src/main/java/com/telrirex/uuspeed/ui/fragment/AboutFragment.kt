/*
 * Drives the About tab of MainActivity: a login or user card, theme-specific icons, a speed-unit
 * selector, navigation rows and a support row shown or hidden according to ad SDK state. initView
 * attaches AboutPresenter, then calls showLoginAction, which reads the first stored UserData to
 * choose between the login board and the user board. initView then wires each row's click handler.
 * Most handlers bump a Preference-backed counter and navigate through
 * MainActivity.fadeAwayBottomBarTo; several are gated behind a bottom dialog until
 * UUSpeedApplication.app_secret_showed is set. The presenter reports feedback replies back through
 * setFeedbackTips, and onDestroy detaches it, pairing the attachView call in initView.
 */
package com.telrirex.uuspeed.ui.fragment

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bytedance.sdk.openadsdk.TTAdSdk
import com.google.android.material.tabs.TabLayout
import com.meituan.android.walle.WalleChannelReader
import com.orhanobut.logger.Logger
import com.telrirex.speed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.base.BaseFragment
import com.telrirex.uuspeed.mvp.contract.AboutContract
import com.telrirex.uuspeed.mvp.model.bean.UserData
import com.telrirex.uuspeed.mvp.presenter.AboutPresenter
import com.telrirex.uuspeed.ui.activity.AboutDeclareActivity
import com.telrirex.uuspeed.ui.activity.AboutFeedbackActivity
import com.telrirex.uuspeed.ui.activity.AdsWebviewActivity
import com.telrirex.uuspeed.ui.activity.FootmarkActivity
import com.telrirex.uuspeed.ui.activity.GuideActivity
import com.telrirex.uuspeed.ui.activity.LoginActivity
import com.telrirex.uuspeed.ui.activity.MainActivity
import com.telrirex.uuspeed.ui.activity.PackageActivity
import com.telrirex.uuspeed.ui.activity.RewardActivity
import com.telrirex.uuspeed.ui.activity.SplashActivity
import com.telrirex.uuspeed.ui.activity.ThemeActivity
import com.telrirex.uuspeed.ui.activity.UserDetailActivity
import com.telrirex.uuspeed.ui.activity.UserPermissionsManageActivity
import com.telrirex.uuspeed.utils.MarketCommentIntentUtil
import com.telrirex.uuspeed.utils.Preference
import com.telrirex.uuspeed.utils.SignalStrengthsHandler
import com.telrirex.uuspeed.utils.Tools
import com.telrirex.uuspeed.view.BottomModleDailog

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File

/**
 * Acts as the contract view for AboutPresenter and as the click receiver for BottomModleDailog.
 * Every navigation handler casts the host activity to MainActivity, so the fragment must be hosted
 * there or those casts throw.
 */
class AboutFragment : BaseFragment(),AboutContract.View, BottomModleDailog.BottomDailogClick {

    /**
     * Holds the most recently created gate dialog so showBottomDailog can dismiss a visible one
     * before replacing it.
     */
    private var bottomDialog: BottomModleDailog? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_about
    }

    companion object {

        const val SCORE = "http://view.speedapp.example/activity"
        const val TIPS = "http://view.speedapp.example/tips"
        const val UNIT_KBS = "KB/s"
        const val UNIT_MBPS = "Mbps"
        const val UNIT_MBS = "MB/s"

        /**
         * The bundle is empty; only the title is carried, and it goes straight into the mTitle
         * field inherited from BaseFragment.
         */
        fun getInstance(title: String): AboutFragment {
            val fragment = AboutFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            fragment.mTitle = title
            return fragment
        }
    }

    var userData :UserData?= null

    /**
     * Created on first access, which is the attachView call at the start of initView.
     */
    val mPresenter by lazy { AboutPresenter() }

    /**
     * vipID is stored under "migu_vip_id" and vipMobile under "migu_vip_mobile".
     */
    var vipID by Preference("migu_vip_id",0)
    var vipMobile by Preference("migu_vip_mobile", "")

    var vipStatus by Preference("migu_vip_status",0)

    /**
     * The default timestamp is taken when the delegate is built, that is, when the fragment
     * instance is created; setFeedbackTips later overwrites it with the time the presenter
     * reports.
     */
    var lastReplyTime by Preference("last_reply_time",System.currentTimeMillis())

    /**
     * Presenter callback: the stored time is passed to the next hasNewReply query, and the red
     * point is shown only when a reply exists.
     */
    override fun setFeedbackTips(hasReply: Boolean,lastReplyTime : Long) {
        Logger.d("feed back reply ${hasReply}")
        this.lastReplyTime = lastReplyTime
        if (hasReply){
            rootView?.findViewById<ImageView>(R.id.feedback_red_point)?.visibility = View.VISIBLE
        }else{
            rootView?.findViewById<ImageView>(R.id.feedback_red_point)?.visibility = View.GONE
        }
    }

    /**
     * Leaves userData null when the store is null or holds no UserData, and takes element 0 when
     * it holds several. If any exception is thrown before the final assignment, the previous
     * userData value is kept.
     */
    private fun loadUserData() {
        try {
            Logger.d("load user data")
            val boxStore = UUSpeedApplication.getObjectBox(UUSpeedApplication.context)
            val userDataBox = boxStore?.boxFor(UserData::class.java)
            val userDataList = boxStore?.let {
                userDataBox?.getAll()
            }
            var data: UserData? = null
            // The list is only used for the emptiness check; the record itself comes from a second
            // getAll on a freshly looked-up box.
            if (userDataList != null && userDataList.size > 0) {
                data = UUSpeedApplication.getObjectBox(UUSpeedApplication.context)?.boxFor(UserData::class.java)?.getAll()?.get(0)
            }
            userData = data
        }catch (e:Exception){

        }

    }

    /**
     * Reloads userData on each call, so it also reflects a login or logout made since the last
     * call. The result decides which board is visible, and the package row's handler reads it
     * later.
     */
    fun showLoginAction() {
        loadUserData()
        Logger.d("about:${userData}")
        if (userData != null) {
            val user = userData!!
            // Logged in: hide the login board, show the user board and always hide the VIP crown
            // views.
            rootView?.findViewById<RelativeLayout>(R.id.main_login_board)?.visibility = View.GONE
            rootView?.findViewById<LinearLayout>(R.id.main_user_board)?.visibility = View.VISIBLE
            rootView?.findViewById<LinearLayout>(R.id.main_user_vip_crown_bg)?.visibility = View.GONE
            rootView?.findViewById<ImageView>(R.id.main_user_vip_crown)?.visibility = View.GONE

            // A non-empty avatar value is turned into a file name under the app's private files
            // directory. Otherwise a default icon is used, and theme type 4 selects the light
            // variant.
            if (user.avatar.length!=0) {
                val file = File(requireContext().filesDir.absolutePath + "/" + Tools.getAvatarIconName(user.avatar))
                Logger.d(" user icon file :" + file.exists())
                rootView?.findViewById<CircleImageView>(R.id.main_user_icon)?.setImageBitmap(
                    BitmapFactory.decodeFile(
                        file.path
                    )
                )
            } else if (UUSpeedApplication.themeType == 4) {
                rootView?.findViewById<CircleImageView>(R.id.main_user_icon)?.setImageBitmap(
                    BitmapFactory.decodeResource(
                        resources,
                        R.drawable.user_default_light_icon
                    )
                )
            } else {
                rootView?.findViewById<CircleImageView>(R.id.main_user_icon)?.setImageBitmap(
                    BitmapFactory.decodeResource(
                        resources,
                        R.drawable.user_default_icon
                    )
                )
            }

            // Name fallback order is nickname, then mobile, then a fixed placeholder. For example,
            // an empty nickname with a non-empty mobile shows the mobile.
            if (user.nickname.length==0) {
                if (user.mobile.length==0) {
                    rootView?.findViewById<TextView>(R.id.main_user_name)?.text = "未知"
                } else {
                    rootView?.findViewById<TextView>(R.id.main_user_name)?.text = user.mobile
                }
            } else {
                rootView?.findViewById<TextView>(R.id.main_user_name)?.text = user.nickname
            }

            rootView?.findViewById<TextView>(R.id.main_user_test_count)?.text = user.reportUserCount ?: "0"
            // The whole count string becomes one clickable span, so tapping the number opens the
            // footmark screen. A null reportUserCount is shown as "0".
            val ts = TestCountSpan()
            val tips = SpannableString("${user.reportUserCount?:"0"}" + "")
            tips.setSpan(ts, 0, ("${user.reportUserCount?:"0"}" + "").length, Spanned.SPAN_MARK_MARK)
            this.requireView().findViewById<TextView>(R.id.main_user_test_count).text = tips
            // LinkMovementMethod is what routes touches to the ClickableSpan; without it the
            // span's onClick never fires.
            this.requireView().findViewById<TextView>(R.id.main_user_test_count).movementMethod =
                LinkMovementMethod.getInstance()

            // The surrounding row opens the same footmark screen, so taps outside the number also
            // work.
            this.requireView().findViewById<LinearLayout>(R.id.main_user_test_count_all).setOnClickListener({gotoFootmark()})

        }else{
            // Logged out: show the login board and hide the user board. The login icon is only
            // replaced in light mode; otherwise the layout's own image stays.
            rootView?.findViewById<RelativeLayout>(R.id.main_login_board)?.visibility = View.VISIBLE
            if (UUSpeedApplication.isLightMode()) {
                if (UUSpeedApplication.themeType == 4) {
                    rootView?.findViewById<ImageView>(R.id.main_login_icon)?.setImageBitmap(
                        BitmapFactory.decodeResource(
                            resources,
                            R.drawable.user_default_light_icon
                        )
                    )
                } else {
                    rootView?.findViewById<ImageView>(R.id.main_login_icon)?.setImageBitmap(
                        BitmapFactory.decodeResource(
                            resources,
                            R.drawable.user_default_icon
                        )
                    )
                }
            }
            rootView?.findViewById<LinearLayout>(R.id.main_user_board)?.visibility = View.GONE
        }
    }

    /**
     * Inner class so it can read the fragment's themeType preference and call gotoFootmark.
     */
    inner class TestCountSpan : ClickableSpan() {

        override fun updateDrawState(ds: TextPaint) {//更改文字颜色
            // The colour depends on the fragment's own "theme" preference rather than
            // UUSpeedApplication.themeType, which the rest of this file reads.
            if (themeType == 4) {
                ds.setColor(Color.parseColor("#80132E7B"))
            } else {
                ds.color = Color.parseColor("#5e93d3")
            }
            ds.isUnderlineText = true
        }

        override fun onClick(widget: View) {

            gotoFootmark()
        }
    }

    var themeType by Preference("theme",0)

    /**
     * Writes the current network type, carrier, both SIM snapshots, the current signal data and
     * the default data ID to the log; it changes no state.
     */
    fun simTest(){
        Logger.d("sim test init sim:${(UUSpeedApplication.context as UUSpeedApplication).currentNetworktype} ${(UUSpeedApplication.context as UUSpeedApplication).getCurrentSignalData().carrier}")
        Logger.d("sim test ${(UUSpeedApplication.context as UUSpeedApplication).getSim1Data().toString()}")
        Logger.d("sim test ${(UUSpeedApplication.context as UUSpeedApplication).getSim2Data().toString()}")
        Logger.d("sim test ${(UUSpeedApplication.context as UUSpeedApplication).getCurrentSignalData().toString()}")
        Logger.d("sim test ${SignalStrengthsHandler.getDefalutDataID(UUSpeedApplication.context)}")
    }

    /**
     * Click counters stored through Preference under numeric string keys, each starting at 0.
     * Every ++ reads the stored value and writes back one more.
     */
    private var about_tips_aciton by Preference(10023.toString(),0)
    private var about_activity_aciton by Preference(10024.toString(),0)
    private var about_migu_aciton by Preference(10025.toString(),0)
    private var about_feedback_aciton by Preference(10026.toString(),0)
    private var about_judge_aciton by Preference(10027.toString(),0)
    private var about_theme_aciton by Preference(10028.toString(),0)
    private var about_declare_aciton by Preference(10040.toString(),0)
    private var about_share_aciton by Preference(10029.toString(),0)
    private var about_unit_aciton by  Preference(10039.toString(),0)
    private var about_support_aciton by  Preference(10077.toString(),0)
    private var about_user_login by  Preference(10054.toString(),0)
    private var about_unit_mbs by  Preference(10059.toString(),0)
    private var about_unit_mbps by  Preference(10060.toString(),0)
    private var about_unit_kbs by  Preference(10061.toString(),0)

    private var token by Preference("token", "")
    /**
     * Selected speed unit, defaulting to Mbps. It holds one of the three UNIT_ constants and is
     * read when the unit tabs are built.
     */
    private var app_unit by Preference("app_unit", "Mbps")

    private var about_test_count by Preference(10071.toString(), 0)

    /**
     * Uses requireView, so it must run after the fragment's view exists. The order is: attach the
     * presenter, apply theme icons, show the login state, then register the handlers.
     */
    override fun initView() {
        mPresenter.attachView(this)

        if (UUSpeedApplication.themeType == 4) {
            this.requireView().findViewById<ImageView>(R.id.about_tips_img)
                .setImageResource(R.drawable.about_tips_light)
            this.requireView().findViewById<ImageView>(R.id.about_activity_img)
                .setImageResource(R.drawable.about_activity_reward_light)
            this.requireView().findViewById<ImageView>(R.id.about_migu_img)
                .setImageResource(R.drawable.about_migu_light)
            this.requireView().findViewById<ImageView>(R.id.about_feedback_next_img)
                .setImageResource(R.mipmap.fragment_about_next_light)
            this.requireView().findViewById<ImageView>(R.id.about_theme_next_img)
                .setImageResource(R.mipmap.fragment_about_next_light)

            this.requireView().findViewById<ImageView>(R.id.about_support_next_img)
                .setImageResource(R.mipmap.fragment_about_next_light)
            this.requireView().findViewById<ImageView>(R.id.about_declare_next_img)
                .setImageResource(R.mipmap.fragment_about_next_light)
        }


        // The activity badge needs both the time-window check and the app flag; if either is false
        // it is hidden.
        if (UUSpeedApplication.isActivityShowTime() && UUSpeedApplication.show_icon_activity_tips) {
            this.requireView().findViewById<ImageView>(R.id.fragment_about_activity_tips).visibility = View.VISIBLE
        } else {
            this.requireView().findViewById<ImageView>(R.id.fragment_about_activity_tips).visibility = View.GONE
        }

        showLoginAction()

        // Before app_secret_showed is set, a tap only shows the gate dialog. After that, it counts
        // the tap and opens login with type 1.
        rootView?.findViewById<ImageView>(R.id.main_login_icon)?.setOnClickListener({
            if (!UUSpeedApplication.app_secret_showed) {
                showBottomDailog()
            } else {
                about_user_login++
                val loginIntent = Intent(context, LoginActivity::class.java)
                loginIntent.putExtra("title", getString(R.string.about_user_login))
                loginIntent.putExtra("type", 1)
                (activity as MainActivity).fadeAwayBottomBarTo(loginIntent)
            }
        })

        Logger.d("app unit:${app_unit}")

        // The red point starts hidden and becomes visible only if the presenter's hasNewReply
        // result reaches setFeedbackTips.
        rootView?.findViewById<ImageView>(R.id.feedback_red_point)?.visibility = View.GONE

        mPresenter.hasNewReply(UUSpeedApplication.context,lastReplyTime)

        rootView?.findViewById<LinearLayout>(R.id.main_about_tips)?.setOnClickListener {
            if (!UUSpeedApplication.app_secret_showed) {
                showBottomDailog()
            } else {
                about_tips_aciton++
                val urlIntent = Intent(context, AdsWebviewActivity::class.java).apply {
                    putExtra(
                        "url",
                        TIPS
                    )
                    putExtra("title", "发现")
                }
                (activity as MainActivity).fadeAwayBottomBarTo(urlIntent)
            }
        }

        // Reads the install channel, falling back to "other"; one specific channel hides the score
        // row entirely.
        val mChannel = WalleChannelReader.getChannel(UUSpeedApplication.context, "other")
        if (mChannel == "vivo") {
            rootView?.findViewById<LinearLayout>(R.id.main_about_score)?.visibility = View.GONE
        }

        // This row is not gated by app_secret_showed, unlike the tips, judge and feedback rows.
        rootView?.findViewById<LinearLayout>(R.id.main_about_score)?.setOnClickListener {
            about_activity_aciton++
            val intent = Intent(context, RewardActivity::class.java)
            (activity as MainActivity).fadeAwayBottomBarTo(intent)
        }

        rootView?.findViewById<LinearLayout>(R.id.main_about_judge)?.setOnClickListener {

            if (!UUSpeedApplication.app_secret_showed) {
                showBottomDailog()
            } else {
                about_judge_aciton++
                MarketCommentIntentUtil.toCommentApp(UUSpeedApplication.context)
            }
        }

        // The red point's visibility is read into the hasReply extra before it is hidden.
        // Reversing those two steps would always send false.
        rootView?.findViewById<RelativeLayout>(R.id.main_about_feedback)?.setOnClickListener {
            if (!UUSpeedApplication.app_secret_showed) {
                showBottomDailog()
            } else {
                about_feedback_aciton++
                val intent = Intent(context, AboutFeedbackActivity::class.java)
                intent.putExtra("hasReply",
                    this.requireView().findViewById<ImageView>(R.id.feedback_red_point).visibility == View.VISIBLE)
                rootView?.findViewById<ImageView>(R.id.feedback_red_point)?.visibility = View.GONE
                (activity as MainActivity).fadeAwayBottomBarTo(intent)
            }
        }
        // Each tab's tag equals its label, and the tab whose tag matches app_unit is selected as
        // it is added. For example, app_unit "KB/s" selects the third tab. If nothing matches,
        // these calls select no tab.
        rootView?.findViewById<TabLayout>(R.id.unit_tab)?.addTab(
            this.requireView().findViewById<TabLayout>(R.id.unit_tab).newTab().setText(UNIT_MBS).setTag(UNIT_MBS),
            UNIT_MBS == app_unit
        )
        rootView?.findViewById<TabLayout>(R.id.unit_tab)?.addTab(
            this.requireView().findViewById<TabLayout>(R.id.unit_tab).newTab().setText(UNIT_MBPS).setTag(UNIT_MBPS),
            UNIT_MBPS == app_unit
        )
        rootView?.findViewById<TabLayout>(R.id.unit_tab)?.addTab(
            this.requireView().findViewById<TabLayout>(R.id.unit_tab).newTab().setText(UNIT_KBS).setTag(UNIT_KBS),
            UNIT_KBS == app_unit
        )
        rootView?.findViewById<TabLayout>(R.id.unit_tab)?.tabMode = TabLayout.MODE_SCROLLABLE
        if (themeType == 4) {
            rootView?.findViewById<TabLayout>(R.id.unit_tab)?.setTabTextColors(
                ContextCompat.getColor(
                    UUSpeedApplication.context,
                    R.color.light_mode_hit
                )
                , ContextCompat.getColor(UUSpeedApplication.context, R.color.light_mode_blue)
            )
            rootView?.findViewById<TabLayout>(R.id.unit_tab)?.setSelectedTabIndicatorColor(
                ContextCompat.getColor(
                    UUSpeedApplication.context,
                    R.color.light_mode_blue
                )
            )
        } else {
            rootView?.findViewById<TabLayout>(R.id.unit_tab)?.setTabTextColors(
                ContextCompat.getColor(
                    UUSpeedApplication.context,
                    R.color.base_white
                )
                , ContextCompat.getColor(UUSpeedApplication.context, R.color.base_blue)
            )
            rootView?.findViewById<TabLayout>(R.id.unit_tab)?.setSelectedTabIndicatorColor(
                ContextCompat.getColor(
                    UUSpeedApplication.context,
                    R.color.base_blue
                )
            )
        }

        // Registered after the tabs are added, so the initial selection above triggers no counters
        // and no initAppUnit call.
        rootView?.findViewById<TabLayout>(R.id.unit_tab)?.addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // Every selection counts once in the general unit counter, and the three known tags
            // also bump their own counter. An unknown tag falls back to Mbps without a specific
            // count. MainActivity.initAppUnit is then called so the new unit takes effect there.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    about_unit_aciton++
                    when (tab.getTag() as String) {
                        UNIT_MBPS -> {
                            app_unit = UNIT_MBPS
                            about_unit_mbps++
                        }
                        UNIT_KBS -> {
                            app_unit = UNIT_KBS
                            about_unit_kbs++
                        }
                        UNIT_MBS -> {
                            app_unit = UNIT_MBS
                            about_unit_mbs++
                        }
                        else -> {
                            app_unit = UNIT_MBPS
                        }
                    }
                    (activity as MainActivity).initAppUnit()
                }
            }

        })

        rootView?.findViewById<RelativeLayout>(R.id.main_about_theme)?.setOnClickListener {
            about_theme_aciton++
            (activity as MainActivity).fadeAwayBottomBarTo(Intent(context, ThemeActivity::class.java))
        }

        rootView?.findViewById<RelativeLayout>(R.id.main_about_permissions)?.setOnClickListener {
            if (!UUSpeedApplication.app_secret_showed) {
                showBottomDailog()
            } else {
                (activity as MainActivity).fadeAwayBottomBarTo(Intent(context, UserPermissionsManageActivity::class.java))
            }
        }

        // Uses userData as of the last showLoginAction: logged-in users go to the package screen,
        // others to login with the same extras as the login icon.
        rootView?.findViewById<RelativeLayout>(R.id.main_about_package)?.setOnClickListener {
            if (userData!=null) {
                (activity as MainActivity).fadeAwayBottomBarTo(Intent(context, PackageActivity::class.java))
            } else {
                val loginIntent = Intent(context, LoginActivity::class.java)
                loginIntent.putExtra("title", getString(R.string.about_user_login))
                loginIntent.putExtra("type", 1)
                (activity as MainActivity).fadeAwayBottomBarTo(loginIntent)
            }
        }
        rootView?.findViewById<RelativeLayout>(R.id.main_about_declare)?.setOnClickListener {
            about_declare_aciton++
            (activity as MainActivity).fadeAwayBottomBarTo(Intent(context, AboutDeclareActivity::class.java))
        }

        rootView?.findViewById<CircleImageView>(R.id.main_user_icon)?.setOnClickListener{
            val userDetailIntent = Intent(context,UserDetailActivity::class.java)
            (activity as MainActivity).fadeAwayBottomBarTo(userDetailIntent)
        }

        // Checked in order: hidden if the ad SDK failed to initialise; hidden when YYB_ADS_VERSION
        // is set and isScreen is false; shown with a handler when isLock(5) is true; hidden
        // otherwise.
        if (!TTAdSdk.isInitSuccess()) {

            rootView?.findViewById<RelativeLayout>(R.id.main_about_support)?.visibility = View.GONE
        } else if (UUSpeedApplication.YYB_ADS_VERSION && !UUSpeedApplication.isScreen()) {
            rootView?.findViewById<RelativeLayout>(R.id.main_about_support)?.visibility = View.GONE
        } else if (UUSpeedApplication.isLock(5)) {
            rootView?.findViewById<RelativeLayout>(R.id.main_about_support)?.visibility = View.VISIBLE
            // Opens SplashActivity with express mode, time-over and error-hint flags set, plus the
            // slot ID extra.
            rootView?.findViewById<RelativeLayout>(R.id.main_about_support)?.setOnClickListener {

                about_support_aciton++
                val splashIntent = Intent(context, SplashActivity::class.java)
                splashIntent.putExtra("splash_rit", "YOUR_SPLASH_AD_SLOT_ID")
                splashIntent.putExtra("mIsExpress", true)
                splashIntent.putExtra("should_time_over", true)
                splashIntent.putExtra("error_hint", true)
                (activity as MainActivity).fadeAwayBottomBarTo(splashIntent)
            }
        } else {
            rootView?.findViewById<RelativeLayout>(R.id.main_about_support)?.visibility = View.GONE
        }

        // Both list rows open the in-app web view without the app_secret_showed gate.
        rootView?.findViewById<RelativeLayout>(R.id.app_personinfos_list)?.setOnClickListener{
            val urlIntent = Intent(context, AdsWebviewActivity::class.java).apply {
                putExtra(
                    "url",
                    "http://view.speedapp.example/static/html/announce_personal.html"
                )
                putExtra("title", "个人信息收集清单")
            }
            (activity as MainActivity).fadeAwayBottomBarTo(urlIntent)
        }

        rootView?.findViewById<RelativeLayout>(R.id.app_thed_infos_list)?.setOnClickListener{
            val urlIntent = Intent(context, AdsWebviewActivity::class.java).apply {
                putExtra(
                    "url",
                    "http://view.speedapp.example/static/html/announce_third.html"
                )
                putExtra("title", "第三方共享个人信息清单")
            }
            (activity as MainActivity).fadeAwayBottomBarTo(urlIntent)
        }
    }

    /**
     * Detaches the presenter attached in initView, so later presenter callbacks have no view to
     * reach.
     */
    override fun onDestroy() {
        super.onDestroy()
        Logger.d("About Detach")
        mPresenter.detachView()
    }

    override fun showLoading() {

    }

    override fun dismissLoading() {

    }

    /**
     * Counts the visit before starting FootmarkActivity directly, without the bottom-bar
     * transition the other rows use.
     */
    private fun gotoFootmark() {
        about_test_count++
        startActivity(Intent(requireContext(), FootmarkActivity::class.java))
    }

    override fun showError(msg: String, errorCode: Int) {

    }

    /**
     * Dialog callback: only mode 1 acts. It opens GuideActivity with show_secret set and finishes
     * the host activity, so the About tab is rebuilt when the user returns.
     */
    override fun next(currentModle: Int) {
        if (currentModle == 1) {
            val it = Intent(context,GuideActivity::class.java)
            it.putExtra("show_secret",true)
            startActivity(it)
            activity?.finish()
        }
    }

    /**
     * A dialog that is already showing is dismissed first, so at most one gate dialog stays open.
     * This fragment registers as its click receiver, so its choice comes back through next.
     */
    fun showBottomDailog() {
        if (null !== bottomDialog) {
            if (bottomDialog!!.isShowing()) {
                bottomDialog!!.dismiss()
            }
        }
        bottomDialog = context?.let { BottomModleDailog(it) }
        bottomDialog!!.setmBottomDailogClick(this)
        bottomDialog!!.show()
    }

    override fun lazyLoad() {

    }
}
