/*
 * Runs the speed-test screen. It switches between work layouts (connect, ping, tips, dashboard
 * content, final result, bottom action) and updates them as SpeedTestPresenter reports progress
 * through ping, download, upload and ranking. Each test builds one HistoryData record.
 * startSpeedTest replaces that record, and later callbacks fill in ping, jitter, loss, server
 * status, location and IP details. initFinalResult then passes the record to the presenter for
 * ranking. Speed samples go into yRaw, the series drawn on whichever line chart
 * cleanLineGraphicView last selected. initView fills baseWorkLayout and attaches the presenter;
 * until it runs, showWorkLayout has no views to toggle.
 */
package com.telrirex.uuspeed.ui.fragment

import android.Manifest
import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.view.animation.AnticipateOvershootInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import com.talrivo.htloading.view.HTLoading
import com.telrirex.dashboard.UUDashPointer
import com.telrirex.dashboard.UUDashboard
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.base.BaseFragment
import com.telrirex.uuspeed.mvp.contract.SpeedTestContract
import com.telrirex.uuspeed.mvp.model.AdsModel
import com.telrirex.uuspeed.mvp.model.PhoneStatusModel
import com.telrirex.uuspeed.mvp.model.USignalData
import com.telrirex.uuspeed.mvp.model.bean.AdsConfigBean
import com.telrirex.uuspeed.mvp.model.bean.HistoryData
import com.telrirex.uuspeed.mvp.model.bean.IPBean
import com.telrirex.uuspeed.mvp.model.bean.UserData
import com.telrirex.uuspeed.mvp.presenter.SpeedTestPresenter
import com.telrirex.uuspeed.ui.activity.AdsWebviewActivity
import com.telrirex.uuspeed.ui.activity.DiagnoseActivity
import com.telrirex.uuspeed.ui.activity.HistoryDetailActivity
import com.telrirex.uuspeed.ui.activity.MainActivity
import com.telrirex.uuspeed.utils.DisplayManager
import com.telrirex.uuspeed.utils.ExtraWifiBean
import com.telrirex.uuspeed.utils.ExtraWifiUtils
import com.telrirex.uuspeed.utils.Preference
import com.telrirex.uuspeed.utils.RetrofitManager
import com.telrirex.uuspeed.utils.SpeedTestService
import com.telrirex.uuspeed.utils.ToastUtils
import com.telrirex.uuspeed.utils.Tools
import com.telrirex.uuspeed.utils.URatingBar
import com.telrirex.uuspeed.view.HoloCircularProgressBar
import com.telrirex.uuspeed.view.LineGraphicView
import com.telrirex.uuspeed.view.StartBtnView
import com.telrirex.uuspeed.view.wheel.WheelVerticalView
import com.telrirex.uuspeed.view.wheel.adapters.NumericWheelAdapter
import com.telrirex.uuspeed.view.wheel.adapters.WheelViewAdapter
import kotlin.random.Random
import okhttp3.Request
import org.jetbrains.anko.runOnUiThread
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest
import java.io.File
import java.util.HashMap

/**
 * Implements the presenter's view contract, the EasyPermissions result callbacks and the start
 * button's click callback, so the presenter, the permission helper and StartBtnView all call back
 * into this one instance.
 */
class SpeedTestFragment : BaseFragment(), SpeedTestContract.View, EasyPermissions.PermissionCallbacks, StartBtnView.StartBtnClick {

    companion object {


        /**
         * ping_type defaults to the literal "tcpping", which equals TCP_PING.
         */
        const val PING = "ping"
        const val TCP_PING = "tcpping"

        /**
         * Key constants for baseWorkLayout. initView and several show methods use string literals
         * with the same values, so a renamed constant must be renamed in those literals as well.
         */
        const val SPEED_TEST_DASHBOARD_LAYOUT = "speed_test_dashboard_layout"
        /**
         * Type names that showDashBoard's when matches as literals. A value outside these four
         * only moves the pointer.
         */
        const val SPEED_SHOW_DOWNLOAD_FINAL = "download_final"
        const val SPEED_SHOW_UPLOAD_FINAL = "upload_final"
        const val SPEED_TYPE_DOWNLOAD = "download"
        const val SPEED_TYPE_UPLOAD = "upload"
        const val SPEED_TEST_PING_LAYOUT = "speed_test_ping_layout"
        const val CONNECT_LAYOUT = "connect_layout"
        const val SPEED_TEST_CONTENT_LAYOUT = "speed_test_content_layout"
        const val SPEED_TEST_TIPS_LAYOUT = "speed_test_tips_layout"
        const val SPEED_TEST_RESULT_LAYOUT = "speed_test_final_result_layout"
        const val SPEED_TEST_BOTTOM_ACTION_LAYOUT = "speed_test_bottom_action_layout"

        /**
         * Message codes that getNetOp sends and MyHandler reads to set the operator label.
         */
        val OP_SEND_MSG_SUCCESS = 0X01
        val OP_SEND_MSG_FAILED = 0x02

        /**
         * 获取带参数的SpeedTestFragment实例
         *
         * @param title title
         * @return SpeedTestFragment
         */
        fun getInstance(title: String): SpeedTestFragment {
            // The title is set directly on the mTitle field. The arguments bundle stays empty.
            val speedTestFragment = SpeedTestFragment()

            val bundle = Bundle()
            speedTestFragment.arguments = bundle
            speedTestFragment.mTitle = title

            return speedTestFragment
        }
    }

    /**
     * Holds the most recent animation from resetAlphaAnimation. cancelAlphaAnimation therefore
     * stops only the latest one, not earlier ones still attached to other views.
     */
    private var alphaAnimation: AlphaAnimation? = null
    /**
     * Set true by updatePingResult and cleared by startSpeedTest, so it marks whether the current
     * test has a ping result yet.
     */
    var isGetPingResult = false
    var loading: HTLoading? = null
    /**
     * Grows by the full size of UUSpeedApplication.perms on every granted or denied callback,
     * however many permissions the callback lists.
     */
    private var requestPermissionsCount: Int = 0
    /**
     * Maps a layout key to its root view. initView fills it, and showWorkLayout makes the matching
     * entry visible and hides all the others.
     */
    private val baseWorkLayout: MutableMap<String, View?> = HashMap()
    /**
     * Stays -1 until updatePingResult stores the presenter's value for the current test.
     */
    var pingResult = -1L
    /**
     * Record for the test in progress. startSpeedTest replaces it, and so does dismissDashBoard
     * once its stored row is gone. Background threads and presenter callbacks write fields into
     * whichever instance is current when they run.
     */
    var historyData = HistoryData()




    /**
     * Preference-backed action counters, each incremented in one handler: start click, retest
     * click, diagnose click, detail click and ad icon click. The numeric keys are passed through
     * unchanged.
     */
    private var speed_test_action by Preference(10005.toString(), 0)
    private var speed_retest_action by Preference(10006.toString(), 0)
    private var speed_diagnose_action by Preference(10007.toString(), 0)
    private var speed_detail_action by Preference(10008.toString(), 0)
    private var ads_icon_action by Preference(10030.toString(), 0)



    /**
     * The defaults are JSON responses with an empty rows list. showIconAds parses them with Gson
     * into AdsConfigBean before asking AdsModel for an image path.
     */
    private var iconAdsConfig by Preference("icon_ads", "{\"status\":0,\"data\":{\"rows\":[]},\"message\":\"SUCCESS\",\"timestamp\":1534259820,\"error_code\":\"\"}")
    private var thirdIconAdsConfig by Preference("third_icon_ads", "{\"status\":0,\"data\":{\"rows\":[]},\"message\":\"SUCCESS\",\"timestamp\":1534259820,\"error_code\":\"\"}")

    /**
     * Replaced by a background thread that startSpeedTest starts, and sent with the result in
     * initFinalResult.
     */
    private var extraWifiBean: ExtraWifiBean = ExtraWifiBean()
    /**
     * Duration in milliseconds of the dashboard's opening animation. The pointer stays hidden
     * until that animation reports it has finished.
     */
    var DASH_BOARD_INIT_TIME = 500L

    /**
     * Samples for the current phase's chart. updateLineGraphicView grows it, and
     * cleanLineGraphicView swaps in a new list.
     */
    private var yRaw = arrayListOf<Double>()
    /**
     * Resource id of the chart that yRaw is drawn on. It starts as the download chart and switches
     * to the upload chart in initSpeedTestUploadLineAnimation.
     */
    private var yRawChart = R.id.line_chart_down

    /**
     * Stored preference. initFinalResult writes the inner IP here after a non-WiFi test whose
     * download converts to more than 100 Mbps.
     */
    private var last_5G_tag by Preference("last_5G_tag","")


    /**
     * Shows the registration state of the connect layout. The text animation is cleared before a
     * new one-second fade loop is attached, so the old and new animations never overlap on the
     * view.
     */
    override fun showConnectingView() {
        showWorkLayout(CONNECT_LAYOUT)
        rootView?.findViewById<LinearLayout>(R.id.register_layout)?.visibility = View.VISIBLE
        rootView?.findViewById<RelativeLayout>(R.id.connect_ready)?.visibility = View.GONE
        rootView?.findViewById<TextView>(R.id.connecting_server)?.clearAnimation()
        resetAlphaAnimation(rootView?.findViewById<TextView>(R.id.connecting_server), 1000)
    }

    /**
     * Shows the ready state of the connect layout and stops the connecting text's fade. The
     * mobile-data warning is written only when the network type is neither "UNKNOWN" nor "WIFI".
     */
    override fun showConnectReadyView(withAnimation: Boolean) {
        showWorkLayout(CONNECT_LAYOUT)
        rootView?.findViewById<LinearLayout>(R.id.register_layout)?.visibility = View.GONE
        rootView?.findViewById<RelativeLayout>(R.id.connect_ready)?.visibility = View.VISIBLE
        rootView?.findViewById<TextView>(R.id.connecting_server)?.clearAnimation()
        val network = (UUSpeedApplication.context as UUSpeedApplication).currentNetworktype
        if (network != "UNKNOWN" && network != "WIFI") {
            rootView?.findViewById<TextView>(R.id.connect_ready_tips)?.text = "当前使用的是移动数据网络,注意流量消耗哦"
        }
        // Errors from decoding the ad image or reading its file are logged and swallowed, so the
        // ready view is still shown without the icon.
        try {
            showIconAds()
        } catch (e: Exception) {
            Logger.d("gif exception")
        }
    }

    /**
     * Starts the background frame animation if it is not already running. A null layout, or a
     * background that is not an AnimationDrawable, throws inside the try and is ignored.
     */
    private fun startAnimationList(layout: View?) {
        try {
            (layout?.background as AnimationDrawable).apply {
                if (!isRunning) {
                    start()
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The counterpart of startAnimationList. It stops only a running AnimationDrawable background
     * and ignores nulls or other background types.
     */
    private fun stopAnimationList(layout: View?) {
        try {
            (layout?.background as AnimationDrawable).apply {
                if (isRunning) {
                    stop()
                }
            }
        } catch (e: Exception) {
        }
    }



    /**
     * Any key that is not in the map hides every work layout. resetTestView relies on this by
     * passing an empty string.
     */
    private fun showWorkLayout(active: String) {
        for ((key, value) in baseWorkLayout) {
            if (key == active) {
                value?.visibility = View.VISIBLE
            } else {
                value?.visibility = View.GONE
            }
        }
    }


    /**
     * Five phrases per star count from one to five. rate3, for example, ends with a phrase that
     * gives three stars.
     */
    val rate1 = arrayOf("这网络，太差了", "这网络信号差的无法想象", "这网络太糟糕了", "这网络只能给1星，不满意", "对这个网速真的失望极了")

    val rate2 = arrayOf("这个网络真的是太难了", "网速越来越慢", "网络一直没什么信号", "信号很差，网络就一点点", "这个网速真的是太慢了")

    val rate3 = arrayOf("网速总体还是挺好的", "这网速还行吧，就是经常卡", "网络信号有时候会很差", "网络有时候会出现异常", "这网络一般般，只能给三星")

    val rate4 = arrayOf("这个网络还有很多进步的空间", "网络总体还是不错的", "网络有时会卡，不过总体可以接受", "这网络速度还行，可以达到理想的速度", "这网络挺好的，满足日常所需")

    val rate5 = arrayOf("OMG!! 这网络是真的很流畅呢", "哇哦，这网络真的很棒呢", "这个网速非常给力，五星一次付清", "这网络连接速度非常快，赞", "这个网络非常稳定，超过理想的速度")




    /**
     * Built on first access through the lazy delegate and reused for the fragment's lifetime.
     */
    internal val mPresenter: SpeedTestPresenter by lazy(SpeedTestPresenterFactory)

    override fun onResume() {
        super.onResume()

    }

    /**
     * Handler() with no arguments binds to the looper of the thread that constructs the fragment,
     * so messages sent from getNetOp's worker thread are handled on that thread.
     */
    private var handler: MyHandler = MyHandler()

    //状态的保存
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }



    /**
     * Shared by the ping-failed, rank-failed and speed-test-failed bottom actions. Each click
     * increments the diagnose counter and opens DiagnoseActivity with both boolean extras set to
     * true.
     */
    internal var diagnosis: View.OnClickListener = View.OnClickListener {
        speed_diagnose_action++
        val intent = Intent(UUSpeedApplication.context, DiagnoseActivity::class.java)
        intent.putExtra("show_tips", true)
        intent.putExtra("is_speed_test", true)
        startActivity(intent)
    }

    /**
     * Forwards the result to EasyPermissions, which then calls onPermissionsGranted or
     * onPermissionsDenied on this fragment.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * One wheel per digit of the rank score, filled left to right by setRankAnimation and cleared
     * each time it rebuilds.
     */
    var wheelVerticalViews = arrayListOf<WheelVerticalView>()

    /**
     * Unit for the dashboard scale, the pointer and the formatted download and upload texts.
     * Defaults to "Mbps".
     */
    internal var app_unit: String by Preference("app_unit", "Mbps")


    /**
     * Upper bound on permission dialog rounds. It is compared with
     * UUSpeedApplication.app_perms_request_count in showPermissionTips and in
     * showPermissionDialog's button label.
     */
    private var PERMS_REQUEST_MAX_COUNT = 5 // 权限请求次数上限


    var ping_type by Preference("ping_type", "tcpping")

    /**
     * Changes nothing unless both the dashboard and the pointer exist; their layout params must be
     * RelativeLayout.LayoutParams or the casts throw. A height of 120 gives a 60 px margin on
     * every side of both views and shifts the digital readout by -60. A height of 0 clears all
     * three.
     */
    fun resetCenterViewForBottombar(height : Int) {
        if (rootView?.findViewById<UUDashboard>(R.id.dash_board) != null && this.rootView?.findViewById<UUDashPointer>(R.id.dash_pointer) != null) {
            val pointerParams = rootView?.findViewById<UUDashboard>(R.id.dash_board)?.layoutParams as RelativeLayout.LayoutParams
            val layoutParams = rootView?.findViewById<UUDashPointer>(R.id.dash_pointer)?.layoutParams as RelativeLayout.LayoutParams

            if (height == 0) {
                pointerParams.setMargins(0, 0, 0, 0)
                rootView?.findViewById<UUDashboard>(R.id.dash_board)?.layoutParams = pointerParams
                layoutParams.setMargins(0, 0, 0, 0)
                rootView?.findViewById<UUDashPointer>(R.id.dash_pointer)?.layoutParams = layoutParams
                rootView?.findViewById<UUDashPointer>(R.id.dash_pointer)?.digital?.resetMargin(0)
            } else {
                pointerParams.setMargins(height/2, height/2, height/2, height/2)
                rootView?.findViewById<UUDashboard>(R.id.dash_board)?.layoutParams = pointerParams
                layoutParams.setMargins(height/2, height/2, height/2, height/2)
                rootView?.findViewById<UUDashPointer>(R.id.dash_pointer)?.layoutParams = layoutParams
                rootView?.findViewById<UUDashPointer>(R.id.dash_pointer)?.digital?.resetMargin(-height / 2)
            }
        }
    }

    /**
     * Switches the final-result panel into its testing state. The animated section is shown, while
     * the result, rating and rank views are hidden with their animations removed. Server, jitter,
     * loss and signal lines are then filled in.
     */
    fun showBottomFinalResultTesting(tik: Double, loss : Float) {
        rootView?.findViewById<RelativeLayout>(R.id.activity_speed_test_final_result)?.visibility = View.VISIBLE
        rootView?.findViewById<LinearLayout>(R.id.final_result_speed_test_animation)?.visibility = View.VISIBLE
        rootView?.findViewById<LinearLayout>(R.id.final_result_speed_test_animation_show)?.visibility = View.GONE
        rootView?.findViewById<RelativeLayout>(R.id.final_result_speed_test_up)?.visibility = View.INVISIBLE
        rootView?.findViewById<RelativeLayout>(R.id.final_result_speed_test_down)?.visibility = View.INVISIBLE
        rootView?.findViewById<TextView>(R.id.rating_tips)?.clearAnimation()
        rootView?.findViewById<TextView>(R.id.rating_tips)?.visibility = View.GONE
        rootView?.findViewById<URatingBar>(R.id.ratingBar)?.clearAnimation()
        rootView?.findViewById<URatingBar>(R.id.ratingBar)?.visibility = View.GONE
        rootView?.findViewById<LinearLayout>(R.id.total_ratingbar_ll)?.clearAnimation()
        rootView?.findViewById<LinearLayout>(R.id.total_ratingbar_ll)?.visibility = View.GONE
        rootView?.findViewById<TextView>(R.id.score_rank_tips)?.animation = null
        rootView?.findViewById<TextView>(R.id.score_rank_tips)?.visibility = View.GONE
        rootView?.findViewById<LinearLayout>(R.id.score_layout)?.animation = null
        rootView?.findViewById<LinearLayout>(R.id.score_layout)?.visibility = View.GONE
        rootView?.findViewById<ImageView>(R.id.loading_progressbar)?.animation = null
        rootView?.findViewById<ImageView>(R.id.loading_progressbar)?.visibility = View.INVISIBLE
        rootView?.findViewById<TextView>(R.id.testing_tips_server_name)?.clearAnimation()
        rootView?.findViewById<LinearLayout>(R.id.testing_tips_server_ll)?.clearAnimation()
        rootView?.findViewById<TextView>(R.id.testing_tips_server_name)?.visibility = View.VISIBLE
        rootView?.findViewById<LinearLayout>(R.id.testing_tips_server_ll)?.visibility = View.VISIBLE

        val application = UUSpeedApplication.context as UUSpeedApplication

        // "省" and "市" are removed from both region and city, so "A省" and "B市" produce "AB"
        // followed by the server suffix. If either value is "未知" (unknown), only the suffix is
        // shown.
        if (application.region != "未知" && application.city != "未知") {
            rootView?.findViewById<TextView>(R.id.testing_tips_server_name)?.text = application.region.replace("省", "").replace("市", "") +
                    application.city.replace("省", "").replace("市", "") + "互联网服务器"
        } else {
            rootView?.findViewById<TextView>(R.id.testing_tips_server_name)?.text = "互联网服务器"
        }

        rootView?.findViewById<TextView>(R.id.testing_tips_server_tik)?.text = "抖动:" + tik + "毫秒"
        // Only a positive loss shows a percentage. A loss of 0 or below shows "-%".
        if (loss > 0f) {
            rootView?.findViewById<TextView>(R.id.testing_tips_server_loss)?.text = "丢包:" + loss + "%"
        } else {
            rootView?.findViewById<TextView>(R.id.testing_tips_server_loss)?.text = "丢包:-%"
        }

        val `sig`: USignalData = application.getCurrentSignalData()

        Logger.d(" show:" + `sig`)

        // With a dBm of zero or more and READ_PHONE_STATE not granted, only the raw dBm is shown.
        // Every other case appends the level text from getSignalTips.
        if (`sig`.dbm >= 0 && !EasyPermissions.hasPermissions(UUSpeedApplication.context, Manifest.permission.READ_PHONE_STATE)) {
            rootView?.findViewById<TextView>(R.id.testing_tips_net_signal)?.text = "信号:" + `sig`.dbm + "dBm "
        } else {
            rootView?.findViewById<TextView>(R.id.testing_tips_net_signal)?.text = "信号:" + `sig`.dbm + "dBm " + getSignalTips(sig)
        }

        // A slow endless pulse from full to 80% opacity over 2.5 s on the whole tips block.
        val animation: AlphaAnimation = AlphaAnimation(1.0f, 0.8f)
        animation.setDuration(2500)
        animation.setRepeatMode(Animation.RESTART)
        animation.setRepeatCount(Animation.INFINITE)
        animation.setInterpolator(LinearInterpolator())

        rootView?.findViewById<LinearLayout>(R.id.testing_tips_main)?.animation = animation

        // Slides the server name down from one of its own heights above into place over 600 ms.
        // Fill-before and fill-after hold the start and end positions.
        val mHiddenAction = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
        )
        mHiddenAction.setDuration(600)
        mHiddenAction.setFillAfter(true)
        mHiddenAction.setFillBefore(true)
        rootView?.findViewById<TextView>(R.id.testing_tips_server_name)?.animation = mHiddenAction
    }

    /**
     * Converts the signal level to a text. For WIFI the stored level is passed to
     * WifiManager.calculateSignalLevel with 4 buckets, giving 0 to 3, while other networks use
     * their level as stored. Levels 3 and 4 share one string, 5 gets the literal text for "very
     * strong", and any other value gets the unknown string.
     */
    fun getSignalTips(sig: USignalData): String {
        var signalTips: String
        var level = sig.level

        if (sig.networkName == "WIFI" ) {
            level = WifiManager.calculateSignalLevel(sig.level, 4)
        }

        Logger.d(" signal:" + level)
        signalTips = if (level == 0) {
            getString(R.string.signal_wifi_level1)
        } else if (level == 1) {
            getString(R.string.signal_wifi_level2)
        } else if (level == 2) {
            getString(R.string.signal_wifi_level3)
        } else if (level == 3) {
            getString(R.string.signal_wifi_level4)
        } else if (level == 4) {
            getString(R.string.signal_wifi_level4)
        } else if (level == 5) {
            "极强"
        } else {
            getString(R.string.signal_wifi_unknown)
        }

        return signalTips
    }

    /**
     * Shows the download half of the animated panel. A single TranslateAnimation instance is
     * shared by the three line views, so they move together: x runs from 0 to one own width, y
     * from one height above to one height below, repeating every 2.28 s.
     */
    fun initSpeedTestDownloadLineAnimation() {
        rootView?.findViewById<RelativeLayout>(R.id.final_result_speed_test_up)?.visibility = View.GONE
        rootView?.findViewById<RelativeLayout>(R.id.final_result_speed_test_down)?.visibility = View.VISIBLE
        val translateAnimation = TranslateAnimation(0,
            0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 1f)
        rootView?.findViewById<LinearLayout>(R.id.final_result_speed_test_down_line1)?.clearAnimation()
        rootView?.findViewById<LinearLayout>(R.id.final_result_speed_test_down_line2)?.clearAnimation()
        rootView?.findViewById<LinearLayout>(R.id.final_result_speed_test_down_line3)?.clearAnimation()
        translateAnimation.duration = 2280L
        translateAnimation.repeatMode = Animation.RESTART
        translateAnimation.repeatCount = Animation.INFINITE
        translateAnimation.fillBefore = true

        rootView?.findViewById<LinearLayout>(R.id.final_result_speed_test_down_line1)?.animation = translateAnimation
        rootView?.findViewById<LinearLayout>(R.id.final_result_speed_test_down_line2)?.animation = translateAnimation
        rootView?.findViewById<LinearLayout>(R.id.final_result_speed_test_down_line3)?.animation = translateAnimation
    }


    /**
     * Switches to the content layout for a new measurement, with the ping text set from the
     * argument. resetAppUnit writes formatted values from historyData. The download text is then
     * blanked and hidden, and the upload text is only hidden.
     */
    override fun showTestContent(pingResult: String) {
        rootView?.findViewById<HoloCircularProgressBar>(R.id.holo_circular_progressbar)?.setProgress(0F)

        showWorkLayout("speed_test_content_layout")

        rootView?.findViewById<FrameLayout>(R.id.activity_speed_test_dashboard)?.visibility = View.VISIBLE

        rootView?.findViewById<TextView>(R.id.content_ping_text)?.text = pingResult
        rootView?.findViewById<UUDashboard>(R.id.dash_board)?.visibility = View.VISIBLE
        rootView?.findViewById<UUDashPointer>(R.id.dash_pointer)?.visibility = View.GONE
        resetAppUnit()

        // The init animation takes DASH_BOARD_INIT_TIME (500 ms).
        rootView?.findViewById<UUDashboard>(R.id.dash_board)?.initAnimation(DASH_BOARD_INIT_TIME,
                object : UUDashboard.onInitFinishListener {
                    override fun onInitFinished() {
                        this@SpeedTestFragment.rootView?.findViewById<UUDashPointer>(R.id.dash_pointer)?.visibility = View.VISIBLE
                    }
                })
        // Resets both phase indicators so that only the arrows show. The progress bars stay hidden
        // until showDownloadProgress or showUploadProgress runs.
        rootView?.findViewById<LinearLayout>(R.id.download_animation_view)?.visibility = View.VISIBLE
        rootView?.findViewById<ImageView>(R.id.download_speed_progress)?.clearAnimation()
        rootView?.findViewById<ImageView>(R.id.download_speed_progress)?.visibility = View.GONE
        rootView?.findViewById<ImageView>(R.id.download_speed_arrow)?.clearAnimation()
        rootView?.findViewById<ImageView>(R.id.download_speed_arrow)?.visibility = View.VISIBLE
        rootView?.findViewById<TextView>(R.id.content_download_text)?.visibility = View.GONE
        rootView?.findViewById<TextView>(R.id.content_download_text)?.text = ""
        rootView?.findViewById<LinearLayout>(R.id.upload_animation_view)?.visibility = View.VISIBLE
        rootView?.findViewById<ImageView>(R.id.upload_speed_arrow)?.clearAnimation()
        rootView?.findViewById<ImageView>(R.id.upload_speed_arrow)?.visibility = View.VISIBLE
        rootView?.findViewById<ImageView>(R.id.upload_speed_progress)?.clearAnimation()
        rootView?.findViewById<ImageView>(R.id.upload_speed_progress)?.visibility = View.GONE
        rootView?.findViewById<TextView>(R.id.content_up_text)?.visibility = View.GONE
        rootView?.findViewById<TextView>(R.id.content_download_text)?.text = ""
    }

    /**
     * Links the pointer to the dashboard. If the root view holds the pointer but not the
     * dashboard, the !! throws. If the root view is null, the argument is never evaluated.
     */
    override fun initDashBoard() {
        rootView?.findViewById<UUDashPointer>(R.id.dash_pointer)?.setDash(rootView?.findViewById<UUDashboard>(R.id.dash_board)!!)
    }

    /**
     * The download bar shrinks horizontally around its centre from full width to zero over 11.4 s,
     * and fillAfter keeps it collapsed. The dashboard's process colour depends on light mode
     * before the line animation starts.
     */
    fun showDownloadProgress() {
        rootView?.findViewById<ImageView>(R.id.download_speed_progress)?.visibility = View.VISIBLE
        val scaleAnimation = ScaleAnimation(1.0f, 0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        scaleAnimation.duration = 11400L
        scaleAnimation.fillAfter = true
        rootView?.findViewById<ImageView>(R.id.download_speed_progress)?.clearAnimation()
        rootView?.findViewById<ImageView>(R.id.download_speed_progress)?.animation = scaleAnimation
        rootView?.findViewById<ImageView>(R.id.download_speed_arrow)?.animation = AnimationUtils.loadAnimation(UUSpeedApplication.context, R.anim.arrow_shake_)
        if (UUSpeedApplication.isLightMode()) {
            rootView?.findViewById<UUDashboard>(R.id.dash_board)?.setProcessColor(Color.parseColor("#FF132E7B"))
        } else {
            rootView?.findViewById<UUDashboard>(R.id.dash_board)?.setProcessColor(Color.parseColor("#5894f0"))
        }
        initSpeedTestDownloadLineAnimation()
    }

    /**
     * Mirrors showDownloadProgress for the upload side, with its own colours. The call to
     * initSpeedTestUploadLineAnimation also moves charting to the upload chart.
     */
    fun showUploadProgress() {
        rootView?.findViewById<ImageView>(R.id.upload_speed_progress)?.visibility = View.VISIBLE
        val scaleAnimation = ScaleAnimation(1.0f, 0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        scaleAnimation.duration = 11400L
        scaleAnimation.fillAfter = true
        rootView?.findViewById<ImageView>(R.id.upload_speed_progress)?.clearAnimation()
        rootView?.findViewById<ImageView>(R.id.upload_speed_progress)?.animation = scaleAnimation
        rootView?.findViewById<ImageView>(R.id.upload_speed_arrow)?.animation = AnimationUtils.loadAnimation(UUSpeedApplication.context, R.anim.arrow_shake_)
        if (UUSpeedApplication.isLightMode()) {
            rootView?.findViewById<UUDashboard>(R.id.dash_board)?.setProcessColor(Color.parseColor("#FF27D55B"))
        } else {
            rootView?.findViewById<UUDashboard>(R.id.dash_board)?.setProcessColor(Color.parseColor("#64cdaa"))
        }
        initSpeedTestUploadLineAnimation()
    }

    /**
     * cleanLineGraphicView runs first, so every sample after this point goes into a fresh series
     * on line_chart_up and the download chart keeps its own series. The lines travel from one
     * height below to one above, the reverse of the download direction.
     */
    fun initSpeedTestUploadLineAnimation() {
        cleanLineGraphicView(R.id.line_chart_up)
        rootView?.findViewById<RelativeLayout>(R.id.final_result_speed_test_up)?.visibility = View.VISIBLE
        rootView?.findViewById<RelativeLayout>(R.id.final_result_speed_test_down)?.visibility = View.GONE

        val translateAnimation: TranslateAnimation
        translateAnimation = TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.RELATIVE_TO_SELF
                , 1f, TranslateAnimation.RELATIVE_TO_SELF, 1f, TranslateAnimation.RELATIVE_TO_SELF, -1f)

        rootView?.findViewById<LinearLayout>(R.id.final_result_speed_test_up_line1)?.clearAnimation()
        rootView?.findViewById<LinearLayout>(R.id.final_result_speed_test_up_line2)?.clearAnimation()
        rootView?.findViewById<LinearLayout>(R.id.final_result_speed_test_up_line3)?.clearAnimation()
        translateAnimation.duration = 2280L
        translateAnimation.repeatMode = TranslateAnimation.RESTART
        translateAnimation.repeatCount = TranslateAnimation.INFINITE
        translateAnimation.fillBefore = true

        rootView?.findViewById<LinearLayout>(R.id.final_result_speed_test_up_line1)?.animation = translateAnimation
        rootView?.findViewById<LinearLayout>(R.id.final_result_speed_test_up_line2)?.animation = translateAnimation
        rootView?.findViewById<LinearLayout>(R.id.final_result_speed_test_up_line3)?.animation = translateAnimation

    }

    /**
     * Shows the ad icon only when AdsModel.isShowAds returns a non-empty file path. The link and
     * title come from the first row of the chosen config. A path ending in ".gif" is decoded as an
     * animated drawable; any other file is loaded as a bitmap through MediaStore.
     */
    private fun showIconAds() {

        // Falls back to the third-party icon ad config when the own one has nothing to show
        var icon_ads_data = Gson().fromJson(iconAdsConfig, AdsConfigBean::class.java)
        if (AdsModel.isShowAds(icon_ads_data).isEmpty()) {
            icon_ads_data = Gson().fromJson(thirdIconAdsConfig, AdsConfigBean::class.java)
        }

        val path = AdsModel.isShowAds(icon_ads_data)
        if (path.isNotEmpty()) {
            rootView?.findViewById<GifImageView>(R.id.icon_ads_gif_iv)?.visibility = View.VISIBLE
            val url = icon_ads_data.data.rows[0].link_url
            val adids_name = icon_ads_data.data.rows[0].name

            val filePath = File(path)
            val imageUri = Uri.fromFile(filePath)
            val imagePath = filePath.getPath()
            if (imagePath.endsWith(".gif")) {
                val gifDrawable = GifDrawable(UUSpeedApplication.context.contentResolver, imageUri)
                Logger.d(gifDrawable.toString())
                rootView?.findViewById<GifImageView>(R.id.icon_ads_gif_iv)?.setImageDrawable(gifDrawable)
            } else {
                val bitmap = MediaStore.Images.Media.getBitmap(UUSpeedApplication.context.contentResolver, imageUri)
                rootView?.findViewById<GifImageView>(R.id.icon_ads_gif_iv)?.setImageBitmap(bitmap)
            }

            // A new listener is created on every call, so its click timer starts at 0 each time
            // the ready view is shown.
            rootView?.findViewById<GifImageView>(R.id.icon_ads_gif_iv)?.setOnClickListener(object : View.OnClickListener {
                var lastClickTime: Long = 0
                override fun onClick(v: View?) {
                    // The counter increments on every tap. Only taps more than 1000 ms after the
                    // last accepted one open the page: taps at 0, 500 and 1200 ms open it twice.
                    // An empty link opens nothing.
                    ads_icon_action++
                    val currentTime = System.currentTimeMillis()
                    if (currentTime - lastClickTime > 1000) {
                        lastClickTime = currentTime

                        if (url.isNotEmpty()) {
                            val intent = Intent(activity as MainActivity,
                                AdsWebviewActivity::class.java)
                            intent.putExtra("url", url)
                            adids_name?.let { intent.putExtra("title", it) }
                            startActivity(intent)
                        }
                    }
                }
            })
        }
    }

    //counts the samples whose weighted value does not rise above the previous one
    private fun calcLoss(data: MutableList<Double>): Int {
        // Weighted value = index × sample, compared with the previous weighted value, which starts
        // at 0. The first sample always counts, since 0 ≥ 0. For [0, 5, 2, 4] the weights are 0,
        // 5, 4, 12, so the count is 2 (indices 0 and 2). An empty list returns 0. compare is only
        // logged.
        var loss: Int = 0
        var tmp = 0.0
        var position = 0
        for (item in data) {
            val diff: Double = position.toDouble() * item
            val compare = if (position - 1 >= 0) {
                data[position - 1]
            } else {
                data[0]
            }
            Logger.d(" tmp " + tmp + " - " + diff + " compare " + item + " " + compare)
            if (tmp >= diff) {
                loss++
                Logger.d(" loss " + tmp + " " + diff + " " + data.indexOf(item) + " " + item)
            }
            position++
            tmp = diff
        }

        return loss

    }


    /**
     * Runs on the UI thread through the application context. Every type moves the pointer with
     * formateData in app_unit, while the chart receives the value converted to "Mbps". The final
     * types hide the title bar actions and the live types show the stop action, so context must be
     * a MainActivity.
     */
    override fun showDashBoard(value: Float, type: String) {
        var formateData = value
        UUSpeedApplication.context.runOnUiThread {
            when(type) {
                "download_final" -> {
                    (context as MainActivity).goneTitleBarDeleteAll()

                    val formate = Tools.formateKbpsToTarget(value.toString(), "Mbps")
                    updateLineGraphicView(formate.toDouble())
                }
                "download" -> {


                    (context as MainActivity).showTitleBarStopTest()

                    val formate = Tools.formateKbpsToTarget(value.toString(), "Mbps")
                    updateLineGraphicView(formate.toDouble())
                }
                "upload" -> {


                    (context as MainActivity).showTitleBarStopTest()


                    // uglyFormateUpload returns its input unchanged, so for upload formateData
                    // equals value.
                    formateData = uglyFormateUpload(value)
                    Logger.d(value.toString() + " formate:" + formateData)

                    val formate = Tools.formateKbpsToTarget(formateData.toString(), "Mbps")
                    updateLineGraphicView(formate.toDouble())
                }
                "upload_final" -> {


                    (context as MainActivity).goneTitleBarDeleteAll()

                    formateData = uglyFormateUpload(value)
                    Logger.d(value.toString() + " formate:" + formateData)
                    val formate = Tools.formateKbpsToTarget(formateData.toString(), "Mbps")
                    updateLineGraphicView(formate.toDouble())

                    // Loss is counted over the sample series held by line_chart_down at the time
                    // of the upload-final update.
                    val line_chart_up = rootView?.findViewById<LineGraphicView>(R.id.line_chart_down)
                    var loss = calcLoss(line_chart_up?.getYRawData()?: ArrayList<Double>())

                    // Two is subtracted from the count and the result is floored at 0. A count of
                    // 5 gives 3, which is reported as 100 - 15 = 85. A count of 2 or less reports
                    // -1.
                    loss -= 2

                    if (loss <= 0) {
                        loss = 0
                    }

                    Logger.d(" loss down:" + loss)
                    if (loss > 0) {
                        updateLossAndSignal(100 - loss * 5)
                    }else {
                        updateLossAndSignal(-1)
                    }
                }
            }

            rootView?.findViewById<UUDashPointer>(R.id.dash_pointer)?.
                    update(formateData, app_unit, true)
        }
    }

    /**
     * The first sample of a series is preceded by 0.0, so the line starts from zero. Adding 12.5
     * to an empty series gives [0.0, 12.5]. The same list object is handed to the chart on every
     * update.
     */
    open fun updateLineGraphicView(newValue: Double) {
        if (yRaw.size == 0) {
            yRaw.add(0.0)
        }

        yRaw.add(newValue)
        // The chart of the current phase draws the grown series again.
        rootView?.findViewById<LineGraphicView>(yRawChart)?.setYRawData(yRaw)

    }

    // A new series for the chart of the next phase, so the download chart keeps its own samples.
    private fun cleanLineGraphicView(chart: Int = R.id.line_chart_down) {
        // Called with no argument by startSpeedTest, so each test begins charting on the download
        // chart. Passing the empty list clears the chart immediately.
        yRaw = arrayListOf()
        yRawChart = chart
        rootView?.findViewById<LineGraphicView>(chart)?.setYRawData(yRaw)
    }


    /**
     * Re-renders the stored download and upload values, both unit labels and the dashboard scale
     * in the current app_unit. Call it again after app_unit changes to keep them in step.
     */
    fun resetAppUnit() {
        rootView?.findViewById<TextView>(R.id.content_download_text)?.
                text = Tools.formateKbpsToTarget(historyData.down.toString(), app_unit)

        rootView?.findViewById<TextView>(R.id.content_download_speed_unit)?.
                text = app_unit

        rootView?.findViewById<TextView>(R.id.content_up_text)?.
                text = Tools.formateKbpsToTarget(historyData.up.toString(), app_unit)

        rootView?.findViewById<TextView>(R.id.content_upload_speed_unit)?.
                text = app_unit

        rootView?.findViewById<UUDashboard>(R.id.dash_board)?.setDashScale(app_unit)
    }

    /**
     * Posted to the UI thread through the application context. The action receives this fragment
     * and the reported speed.
     */
    override fun showDownloadValue(totalSpeed: Float) {
        UUSpeedApplication.context.runOnUiThread(DownloadValueAction(this, totalSpeed))
    }

    override fun showUploadValue(totalSpeed: Float) {
        UUSpeedApplication.context.runOnUiThread(UploadValueAction(this, totalSpeed))
    }

    /**
     * Builds entries of "serverId|total*8|elapsed*8" joined by "/" and stores the result in
     * historyData.server_status. IDs [a, b], totals [10, 20] and elapsed [3, 4] give
     * "a|80|24/b|160|32". Both arrays must be at least as long as the ID list, or the index
     * throws.
     */
    override fun saveDownloadSeverStatus(arr_conn_total: IntArray, arr_conn_elapsed: IntArray) {
        var serverStatus = ""

        val length = mPresenter.registerModel.downloadServerIDs.size

        for (i in 0 until length) {
            Logger.d("$i :"
                    + mPresenter.registerModel.downloadServerIDs[i]
                    + "|" + arr_conn_total[i] * 8
                    + "|" + arr_conn_elapsed[i] * 8)
            serverStatus = serverStatus + mPresenter.registerModel.downloadServerIDs[i] + "|" + arr_conn_total[i] * 8 + "|" + arr_conn_elapsed[i] * 8

            if (i < arr_conn_total.size - 1) {
                serverStatus =serverStatus + "/"
            }

        }

        Logger.d("download serverStatus:$serverStatus")
        historyData.server_status = serverStatus
    }

    /**
     * Builds the same format from the upload server IDs. The resulting string is written to the
     * log.
     */
    override fun saveUploadSeverStatus(arr_conn_total: IntArray, arr_conn_elapsed: IntArray) {
        var serverStatus = ""
        val length = mPresenter.registerModel.uploadServerIDs.size

        for (i in 0 until length) {
            Logger.d("$i :"
                    + mPresenter.registerModel.uploadServerIDs[i]
                    + "|" + arr_conn_total[i] * 8
                    + "|" + arr_conn_elapsed[i] * 8)
            serverStatus = serverStatus + mPresenter.registerModel.uploadServerIDs[i] + "|" + arr_conn_total[i] * 8 + "|" + arr_conn_elapsed[i] * 8

            if (i < arr_conn_total.size - 1) {
                serverStatus =serverStatus + "/"
            }

        }

        Logger.d("upload serverStatus:$serverStatus")
    }

    /**
     * isPage is passed straight to the pointer's reset. stopSpeedTest passes true and
     * showFinalResult passes false.
     */
    override fun resetDashBoard(isPage: Boolean) {
        rootView?.findViewById<UUDashPointer>(R.id.dash_pointer)?.reset(isPage)
    }

    /**
     * Shows the ping layout with the percentage hidden. Theme type 4 uses the light-mode blue for
     * the ring. Once the ring's 500 ms opening animation ends, the percentage appears, the tips
     * start fading and the ring fills to 1.0 over 6 s.
     */
    override fun showPingView() {
        showWorkLayout("speed_test_ping_layout")

        rootView?.findViewById<RelativeLayout>(R.id.activity_speed_test_tips)?.visibility = View.GONE

        rootView?.findViewById<TextView>(R.id.testing_tips)?.clearAnimation()
        rootView?.findViewById<TextView>(R.id.text_ping_percent)?.text = ""
        rootView?.findViewById<TextView>(R.id.text_ping_percent)?.visibility = View.GONE
        rootView?.findViewById<TextView>(R.id.text_ping_show)?.visibility = View.GONE

        when(UUSpeedApplication.themeType) {
            4 -> {
                rootView?.findViewById<HoloCircularProgressBar>(R.id.holo_circular_progressbar)?.
                        setProgressColor(ContextCompat.getColor(requireContext(), R.color.light_mode_blue))
            }
            else -> {
                rootView?.findViewById<HoloCircularProgressBar>(R.id.holo_circular_progressbar)?.
                        setProgressColor(Color.parseColor("#FF4c95d8"))
            }
        }

        rootView?.findViewById<HoloCircularProgressBar>(R.id.holo_circular_progressbar)
                ?.initAnimation(500, object :HoloCircularProgressBar.onInitFinishListener {
            override fun onInitFinished() {
                rootView?.findViewById<TextView>(R.id.text_ping_percent)?.text = ""
                rootView?.findViewById<TextView>(R.id.text_ping_percent)?.visibility = View.VISIBLE
                rootView?.findViewById<TextView>(R.id.text_ping_show)?.visibility = View.VISIBLE
                resetAlphaAnimation(rootView?.findViewById<TextView>(R.id.testing_tips), 1000)
                rootView?.findViewById<HoloCircularProgressBar>(R.id.holo_circular_progressbar)?.let { animate(it, SpeedTestAnimatorListener(this@SpeedTestFragment, it, 1f), 1.0f, 6000) }
            }

        })
    }

    /**
     * Stores ping as a double and jitter rounded by Tools.toScaleBitDouble with 2, and marks that
     * the ping phase produced a result.
     */
    override fun updatePingResult(result: Long, tik: Float) {
        isGetPingResult = true
        this.pingResult = result

        historyData.ping = pingResult.toDouble()
        historyData.tik = Tools.getInstance().toScaleBitDouble(tik.toDouble(), 2)
        Logger.d( " [[new ping result:" + pingResult + " " + historyData.ping + " " + historyData.tik)
    }

    /**
     * Moves to the next ping URL only after the ring has started filling and another URL remains.
     * With three URLs, a failure at index 0 starts index 1, and a failure at index 2 does nothing.
     * The cast throws if the ring view is missing.
     */
    override fun pingFailed(currentPingIndex:Int) {
        val holoView = rootView?.findViewById<HoloCircularProgressBar>(R.id.holo_circular_progressbar) as HoloCircularProgressBar

        if (holoView.progress > 0f) {
            if (currentPingIndex < mPresenter.registerModel.pingUrls.size - 1) {
                mPresenter.startPingTest(currentPingIndex + 1, true)
            }
        }
    }

    /**
     * The stored loss is the raw argument even when the label shows "-%", so the -1 that
     * showDashBoard passes is saved as -1.0.
     */
    fun updateLossAndSignal(loss: Int) {

        if (loss > 0) {
            rootView?.findViewById<TextView>(R.id.testing_tips_server_loss)?.text = "丢包:" + loss + "%"
        }else {
            rootView?.findViewById<TextView>(R.id.testing_tips_server_loss)?.text = "丢包:" + "-" + "%"
        }
        historyData.loss = loss.toDouble()
    }

    /**
     * Reuses the content layout with the timeout text in the ping field, then offers the diagnose
     * action with the failure message.
     */
    override fun showPingFailedView() {
        showTestContent(getString(R.string.speed_test_ping_timeout))

        rootView?.findViewById<TextView>(R.id.testing_tips)?.clearAnimation()

        rootView?.findViewById<RelativeLayout>(R.id.activity_speed_test_tips)?.visibility = View.GONE

        rootView?.findViewById<TextView>(R.id.testing_tips)?.clearAnimation()

        showBottomAction(
                getString(R.string.speed_test_failed),
                getString(R.string.speed_test_diganose),
                R.mipmap.fragment_test_bottom_action_diagnosis,
                diagnosis
        )
    }


    /**
     * Fades from opaque to transparent, repeating Int.MAX_VALUE times after a 200 ms offset. Each
     * call replaces alphaAnimation, so only the newest instance can be cancelled through the
     * field.
     */
    private fun resetAlphaAnimation(view: View ?, time : Long) {
        alphaAnimation = AlphaAnimation(1f,0f)
        alphaAnimation?.duration = time
        alphaAnimation?.repeatCount = Int.MAX_VALUE
        alphaAnimation?.fillAfter = true
        alphaAnimation?.startOffset = 200
        view?.animation = alphaAnimation
        alphaAnimation?.start()
    }

    private fun cancelAlphaAnimation(){
        alphaAnimation?.cancel()
    }

    /**
     * Animates the bar's "progress" property to the target value. The end listener writes the
     * exact target, and the optional listener is added after that. Each frame updates the percent
     * text as value × 100 + 1 truncated, so 0.5 shows "51 %".
     */
    private fun animate(progressBar: HoloCircularProgressBar, listener: Animator.AnimatorListener?,
                        progress: Float, duration: Long) {
        val mProgressBarAnimator = ObjectAnimator.ofFloat(progressBar, "progress", progress)

        mProgressBarAnimator.duration = duration
        mProgressBarAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                progressBar.setProgress(progress)
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })
        if (listener != null) {
            mProgressBarAnimator.addListener(listener)
        }
        mProgressBarAnimator.reverse()
        mProgressBarAnimator.addUpdateListener {
            rootView?.findViewById<TextView>(R.id.text_ping_percent)?.text = ((it.animatedValue as Float) * 100 + 1).toInt().toString() + " %"
        }
        mProgressBarAnimator.start()
    }

    /**
     * Unlike showBottomFinalResultTesting, only "省" is removed from the region and only "市" from
     * the city. "未知" (unknown) in either one falls back to the bare server suffix.
     */
    override fun showTestTips() {
        showWorkLayout("speed_test_tips_layout")
        var region = (UUSpeedApplication.context as UUSpeedApplication).region.replace("省","")
        var city = (UUSpeedApplication.context as UUSpeedApplication).city.replace("市","")
        var serverName = ""
        if (region == "未知" || city == "未知") {
            serverName = "互联网服务器"
        } else {
            serverName = region + city + "互联网服务器"
        }

        rootView?.findViewById<TextView>(R.id.testing_tips)?.text = serverName
    }
    /**
     * Moves to the ranking stage. It hides the title actions, runs the application's map lookup
     * and ignores its errors, starts the loading frames, and copies address, cell IDs, coordinates
     * and the shown server name into historyData. It then sends the record to the presenter's
     * getResultRank.
     */
    override fun initFinalResult() {
        Logger.d( " initFinalResult.")
        (context as MainActivity).goneTitleBarDeleteAll()
        try {
            (UUSpeedApplication.context as UUSpeedApplication).runAMap()
        }catch (e : Exception){

        }
        rootView?.findViewById<RelativeLayout>(R.id.activity_speed_test_final_result)?.visibility = View.VISIBLE
        rootView?.findViewById<ImageView>(R.id.loading_progressbar)?.visibility = View.VISIBLE
        rootView?.findViewById<ImageView>(R.id.loading_progressbar)?.setImageResource(R.drawable.push_refresh_animation)
        rootView?.findViewById<TextView>(R.id.score_rank_tips)?.clearAnimation()
        rootView?.findViewById<TextView>(R.id.score_rank_tips)?.visibility = View.INVISIBLE

        rootView?.findViewById<LinearLayout>(R.id.score_layout)?.clearAnimation()
        rootView?.findViewById<LinearLayout>(R.id.score_layout)?.visibility = View.INVISIBLE
        // The cast throws if the view is missing or its drawable is not an AnimationDrawable. The
        // setImageResource call just above supplies the animation drawable.
        var ad: AnimationDrawable = rootView?.findViewById<ImageView>(R.id.loading_progressbar)?.drawable as AnimationDrawable
        ad.start()
        historyData.addr = (UUSpeedApplication.context as UUSpeedApplication).address
        val data = PhoneStatusModel.getCellInfo(UUSpeedApplication.context)
        // A cell value of "--" is stored as -1. Any other value goes through toInt, which throws
        // for non-numeric text.
        if (data.lac == "--") {
            historyData.lac = -1
        } else {
            historyData.lac = data.lac.toInt()
        }
        if (data.cid == "--") {
            historyData.cid = -1
        } else {
            historyData.cid = data.cid.toInt()
        }
        historyData.longitude = (UUSpeedApplication.context as UUSpeedApplication).longitude.toFloat()
        historyData.latitude = (UUSpeedApplication.context as UUSpeedApplication).latitude.toFloat()
        historyData.show_server = rootView?.findViewById<TextView>(R.id.testing_tips_server_name)?.text.toString()
        var pingTmp = 0.0
        // A missing ping (0 or below) is read back from the displayed text. After a timeout that
        // text is not a number, so parsing fails, the failure is logged and ping stays as it was.
        if (historyData.ping <= 0) {
            try {
                pingTmp = rootView?.findViewById<TextView>(R.id.content_ping_text)?.text.toString().toDouble()
                historyData.ping = pingTmp
            } catch (e: Exception) {
                Logger.d("cast failed:" + rootView?.findViewById<TextView>(R.id.content_ping_text)?.text.toString())
            }
            Logger.d("Ping Value Revise:$pingTmp")
        }

        //判断是否允许上传
        val userData = loadUserData()
        var ifuserEnableUpload = "0"

        // The upload flag is "1" only with a stored user whose reportCount parses above 10, a
        // non-empty token and an active show time. parseInt throws if reportCount is not numeric.
        if (userData != null && Integer.parseInt(userData.reportCount) > 10 && UUSpeedApplication.token.isNotEmpty()
                && UUSpeedApplication.isActivityShowTime()) {
            ifuserEnableUpload = "1"
        }

        // For example, a mobile test whose download converts to 150 Mbps stores the inner IP in
        // last_5G_tag, while a WiFi test never does.
        if (historyData.netType != "WIFI") {
            if (Tools.formateKbpsToTarget(historyData.down.toString(), "Mbps").toDouble() > 100) {
                last_5G_tag = historyData.inner_ip
            }

        }
        // Falls back to the application context when the fragment has no context, so the ranking
        // request is still made.
        if (context != null) {
            mPresenter.getResultRank(requireContext(), historyData, extraWifiBean, ifuserEnableUpload,
                    UUSpeedApplication.ident, UUSpeedApplication.token)
        } else {
            mPresenter.getResultRank(UUSpeedApplication.context, historyData, extraWifiBean, ifuserEnableUpload,
                    UUSpeedApplication.ident, UUSpeedApplication.token)
        }

    }

    /**
     * Returns the first stored UserData, or null when the object box is unavailable or empty. The
     * box is opened and queried a second time before the first entry is taken.
     */
    fun loadUserData(): UserData? {
        val objectBox = UUSpeedApplication.getObjectBox(UUSpeedApplication.context)
        val userDataList = objectBox?.boxFor(UserData::class.java)?.all
        var userData: UserData? = null
        if (userDataList != null && userDataList.size > 0) {
            val objectBox = UUSpeedApplication.getObjectBox(UUSpeedApplication.context)
            if (objectBox != null) {
                val userDataList = objectBox?.boxFor(UserData::class.java)?.all
                if (userDataList != null) {
                    userData = userDataList[0]
                }
            }
        }

        return userData
    }

    /**
     * Replaces the operator line with the label text for "operator:" followed by the provider name
     * the presenter passes in.
     */
    override fun  updateIsp(isp: String) {
        rootView?.findViewById<TextView>(R.id.testing_tips_net_op)?.text = "运营商:" + isp
    }

    // This section of the speed test screen covers the final result display, the failure
    // views, and the animated rank score digits.
    override fun showFinalResult(rank: Long, dbId: Long) {
        // Returns at once when detached. Otherwise it refreshes MainActivity's history list,
        // resets the pointer, stops the loading frames, shows the rank and score views, hides the
        // rating views, builds the score wheels, and switches the panel from its testing section
        // to its result section.
        if (getActivity() == null) return
        (activity as MainActivity?)!!.refreshHistoryList()
        rootView?.let { view->
            var view = view?.findViewById<UUDashPointer>(R.id.dash_pointer)
            if (null != view) view.cleanDigital()
        }
        rootView?.let { view->
            var view = view?.findViewById<UUDashPointer>(R.id.dash_pointer)
            if (null != view) view.reset(false)
        }
        rootView?.let { view->
            var view =
                view?.findViewById<ImageView>(R.id.loading_progressbar)
            if (null != view) view.visibility = View.GONE
        }
        stopAnimationList(rootView?.findViewById<ImageView>(R.id.loading_progressbar))

        rootView?.let { view->
            var view = view?.findViewById<LinearLayout>(R.id.final_rank_result)
            if (null != view) view.visibility = View.VISIBLE
        }
        rootView?.let { view->
            view?.findViewById<TextView>(R.id.score_rank_tips)
        }?.clearAnimation()
        rootView?.let { view->
            var view = view?.findViewById<TextView>(R.id.score_rank_tips)
            if (null != view) view.visibility = View.VISIBLE
        }
        rootView?.let { view->
            view?.findViewById<LinearLayout>(R.id.score_layout)
        }?.clearAnimation()
        rootView?.let { view->
            var view = view?.findViewById<LinearLayout>(R.id.score_layout)
            if (null != view) view.visibility = View.VISIBLE
        }
        rootView?.let { view->
            view?.findViewById<LinearLayout>(R.id.testing_tips_main)
        }?.clearAnimation()
        rootView?.let { view->
            view?.findViewById<LinearLayout>(R.id.total_ratingbar_ll)
        }?.clearAnimation()
        rootView?.let { view->
            var view = view?.findViewById<LinearLayout>(R.id.total_ratingbar_ll)
            if (null != view) view.visibility = View.GONE
        }
        rootView?.let { view->
            view?.findViewById<TextView>(R.id.rating_tips)
        }?.clearAnimation()
        rootView?.let { view->
            var view = view?.findViewById<TextView>(R.id.rating_tips)
            if (null != view) view.visibility = View.GONE
        }
        rootView?.let { view->
            view?.findViewById<URatingBar>(R.id.ratingBar)
        }?.clearAnimation()
        rootView?.let { view->
            var view = view?.findViewById<URatingBar>(R.id.ratingBar)
            if (null != view) view.visibility = View.GONE
        }
        setRankAnimation(rank)

        rootView?.let { view->
            var view =
                view?.findViewById<LinearLayout>(R.id.final_result_speed_test_animation)
            if (null != view) view.visibility = View.GONE
        }
        rootView?.let { view->
            var view = view?.findViewById<LinearLayout>(R.id.final_result_speed_test_animation_show)
            if (null != view) view.visibility = View.VISIBLE
        }
        // Without a positive rank and a positive stored row ID, the method stops here and no
        // detail button is set up.
        if (rank <= 0 || dbId <= 0) {
            return
        }
        val string: String = getString(R.string.speed_test_more_detail)

        // The empty tips string clears the bottom message. The button opens the stored record's
        // detail screen through MainActivity's bottom-bar transition, with dbId as the extra.
        showBottomAction("", string, R.mipmap.fragment_test_bottom_action_more,
                object: View.OnClickListener {
                    override fun onClick(v: View?) {
                        speed_detail_action++
                        val id = dbId
                        val intent = Intent(UUSpeedApplication.context, HistoryDetailActivity::class.java)
                        intent.putExtra("dbId", dbId)
                        (activity as MainActivity?)!!.fadeAwayBottomBarTo(intent)
                    }
                })
    }

    /**
     * Hides the loading frames and offers diagnosis with the rank-failure tip. The bottom-action
     * layout itself is not hidden.
     */
    override fun showRankLoadingFailedView() {
        rootView?.let { view->
            var view = view?.findViewById<ImageView>(R.id.loading_progressbar)
            if (null != view) view.visibility = View.GONE
        }
        val s: String = getString(R.string.speed_test_rank_failed_tips)

        val string: String = getString(R.string.speed_test_diganose)

        showBottomAction(s, string, R.mipmap.fragment_test_bottom_action_diagnosis,
                diagnosis)
    }

    /**
     * Hides the final-result and tips layouts, stops the tips animation and the loading frames,
     * then offers diagnosis with the general failure tip.
     */
    fun showSpeedTestFailedView() {
        rootView?.let { view->
            var view = view?.findViewById<RelativeLayout>(R.id.activity_speed_test_final_result)
            if (null != view) view.visibility = View.GONE

        }
        // 测速中
        rootView?.let { view->
            view?.findViewById<TextView>(R.id.testing_tips)
        }?.clearAnimation()
        rootView?.let { view->
            var view = view?.findViewById<RelativeLayout>(R.id.activity_speed_test_tips)
            if (null != view) view.visibility = View.GONE
        }
        rootView?.let { view->
            view?.findViewById<TextView>(R.id.testing_tips)
        }?.clearAnimation()

        rootView?.let { view->
            var view =
                view?.findViewById<ImageView>(R.id.loading_progressbar)
            if (null != view) view.visibility = View.GONE
        }
        val string: String = getString(R.string.speed_test_failed_tips)

        val s: String = getString(R.string.speed_test_diganose)

        showBottomAction(string, s, R.mipmap.fragment_test_bottom_action_diagnosis,
                diagnosis)
    }

    /**
     * 获取index依次排序的数字列表
     */
    private fun getNumsList(score: Long): List<Int> {
        // Digits come out least significant first: 352 gives [2, 5, 3] and 0 gives [0]. A negative
        // score fails on the "-" character, and the fallback loop then returns an empty list
        // because it runs only while the value is above 0.
        val list = ArrayList<Int>()
        try {
            val s = score.toString()
            var k = s.length
            while (--k >= 0) {
                list.add(s.substring(k, k + 1).toInt())
            }
        } catch (e: Exception) {
            list.clear()
            var tmp = score
            while (tmp > 0) {
                list.add((tmp % 10).toInt())
                tmp /= 10
            }
        }
        return list
    }

    /**
     * Rebuilds one 0–9 cyclic wheel per digit inside score_layout, with 1 dp side margins. Wheels
     * take the digit styling for the current mode. They are added in the same order as
     * wheelVerticalViews, which the scroll loops below index into.
     */
    fun setRankAnimation(score: Long) {
        rootView?.let { view->
            var view = view?.findViewById<LinearLayout>(R.id.score_layout)
            if (null != view) view.removeAllViewsInLayout()
        }
        val idList: List<Int> = getNumsList(score)
        wheelVerticalViews.clear()
        // 更新布局
        val param = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        )
        param.setMargins(DisplayManager.dip2px(1f)!!, 0, DisplayManager.dip2px(1f)!!, 0)
        // 逐一初始化WheelView
        for (id in idList.indices) {
            val wheelView = WheelVerticalView(UUSpeedApplication.context)
            val adapter: WheelViewAdapter = NumericWheelAdapter(UUSpeedApplication.context, 0, 9)
            (adapter as NumericWheelAdapter).setTextSize(22)
            if (UUSpeedApplication.isLightMode()) {
                adapter.setTextColor(Color.parseColor("#FF000000"))
            } else {
                adapter.setTextColor(Color.parseColor("#DEFFFFFF"))
            }
            adapter.setTextTypeface(Typeface.create("宋体", Typeface.BOLD))
            wheelView.viewAdapter = adapter
            wheelView.currentItem = 0
            wheelView.visibleItems = 1
            wheelView.setBackgroundResource(android.R.color.transparent)
            wheelView.layoutParams = param
            wheelView.isCyclic = true
            wheelView.isClickable = false
            wheelView.setInterpolator(AnticipateOvershootInterpolator())
            rootView?.let { view->
                view?.findViewById<LinearLayout>(R.id.score_layout)
            }?.addView(wheelView)
            wheelVerticalViews.add(wheelView)
        }
        if (getActivity() == null) {
            return
        }
        // Outside the first tab the wheels jump straight to their digits. On the first tab each
        // wheel gets a runnable posted 400 ms later.
        if ((activity as MainActivity?)!!.mIndex != 0) {
            for (id in idList.indices) {
                // Wheel id takes digit idList[size-1-id], which restores left-to-right order. For
                // 352 the list [2, 5, 3] gives the wheels 3, 5 and 2.
                val minus = idList[idList.size - 1 - id]
                wheelVerticalViews[id].setCurrentItem(minus, false, 1000)
            }
        } else {
            for (id in idList.indices) {
                // 滚动到对应数字
                Handler().postDelayed(SetRankWheelRunnable(this, idList, id), 400L)
            }
        }
        // nextInt(0, 100) returns 0 to 99, so values below 20 mean the rating bar is prepared on
        // 20 of 100 possible draws, with the rating tips posted 2.2 s later.
        val show = Random.nextInt(0, 100)
        Logger.d(" show?:$show")
        // 随机概率为5比星出现
        if (show < 20) {
            if (UUSpeedApplication.isLightMode()) {
                rootView?.let { view->
                    var view = view?.findViewById<URatingBar>(R.id.ratingBar)
                    if (null != view) view.setStateResID(5, 1)
                }
            } else {
                rootView?.let { view->
                    var view = view?.findViewById<URatingBar>(R.id.ratingBar)
                    if (null != view) view.setStateResID(5, -1)
                }
            }
            // 显示评分
            Handler().postDelayed(SetRankTipsRunnable(this), 2200L)
        }
    }

    /**
     * The loading dialog is created only when a context exists, so the loading methods do nothing
     * otherwise. The work layouts are registered under the same keys as the companion constants.
     * The presenter is attached before registerDevice runs, then both buttons and the light or
     * dark styling are set up.
     */
    override fun initView() {
        loading = this.context?.let { HTLoading(it).setLoadingText(getString(R.string.login_dailog_loading)).setSuccessText(getString(R.string.login_dailog_success)).setFailedText(getString(R.string.login_dailog_failed)) }
        loading?.setDismissDelay(300)
        baseWorkLayout.put("connect_layout", rootView?.findViewById<LinearLayout>(R.id.activity_speed_connect_layout))
        baseWorkLayout.put(
            "speed_test_content_layout",
            rootView?.findViewById<LinearLayout>(R.id.activity_speed_test_content)
        )
        baseWorkLayout.put(
            "speed_test_ping_layout",
            rootView?.findViewById<FrameLayout>(R.id.activity_speed_test_ping)
        )
        baseWorkLayout.put(
            "speed_test_dashboard_layout",
            rootView?.findViewById<FrameLayout>(R.id.activity_speed_test_dashboard)
        )
        baseWorkLayout.put(
            "speed_test_tips_layout",
            rootView?.findViewById<RelativeLayout>(R.id.activity_speed_test_tips)
        )
        baseWorkLayout.put(
            "speed_test_final_result_layout",
            rootView?.findViewById<RelativeLayout>(R.id.activity_speed_test_final_result)
        )
        baseWorkLayout.put(
            "speed_test_bottom_action_layout",
            rootView?.findViewById<RelativeLayout>(R.id.activity_speed_test_bottom_action)
        )
        mPresenter.attachView(this)

        // UUSpeedApplication.context is cast to UUSpeedApplication twice, so a context of any other
        // type throws ClassCastException here.
        mPresenter.registerDevice(
            UUSpeedApplication.context,(UUSpeedApplication.context as UUSpeedApplication).longitude,
            (UUSpeedApplication.context as UUSpeedApplication).latitude,
            UUSpeedApplication.ident,UUSpeedApplication.token
        )
        rootView?.findViewById<StartBtnView>(R.id.start_view)?.setStartBtnClick(this)
        rootView?.findViewById<LinearLayout>(R.id.btn_retest)?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                // The retest counter increments before the permission check, so it also counts
                // taps that end in the permission dialog.
                speed_retest_action+=1
                // Ask for permissions first if they are missing and no tips were shown instead
                if(UUSpeedApplication.app_secret_showed&&(!UUSpeedApplication.isPermsGranted()&&!showPermissionTips())){
                    showPermissionDialog()
                }else{
                    startSpeedTest()
                }
            }

        })
        if (UUSpeedApplication.isLightMode()) {
            rootView?.findViewById<UUDashboard>(R.id.dash_board)?.setLightMode(true)
            rootView?.findViewById<UUDashPointer>(R.id.dash_pointer)?.setLightMode(true)
            rootView?.findViewById<UUDashPointer>(R.id.dash_pointer)?.digital?.setLightMode(true)
        } else {
            rootView?.findViewById<UUDashboard>(R.id.dash_board)?.setLightMode(false)
            rootView?.findViewById<UUDashPointer>(R.id.dash_pointer)?.setLightMode(false)
            rootView?.findViewById<UUDashPointer>(R.id.dash_pointer)?.digital?.setLightMode(false)
        }
    }
    /**
     * Swaps the score for the rating panel. The rating bar is reset to zero selected, and the
     * score fades out over 300 ms. When the fade ends, the score is hidden and the rating panel
     * slides down into place. At the same time, one shared set fades and slides the server tips
     * down over 600 ms, after which they are hidden.
     */
    fun showRatingAnimation(){
        rootView?.findViewById<URatingBar>(R.id.ratingBar)?.setCountSelected(0)
        var alphaOut=AlphaAnimation(1.0f,0.0f)
        alphaOut.duration = 300
        alphaOut.fillAfter = false
        rootView?.findViewById<TextView>(R.id.score_rank_tips)?.animation=alphaOut
        rootView?.findViewById<LinearLayout>(R.id.score_layout)?.animation=alphaOut
        alphaOut.setAnimationListener(object:
            Animation.AnimationListener{
            override fun onAnimationRepeat(p0: Animation?) {
            }

            override fun onAnimationEnd(p0: Animation?) {
                rootView?.findViewById<TextView>(R.id.score_rank_tips)?.visibility= View.INVISIBLE
                rootView?.findViewById<LinearLayout>(R.id.score_layout)?.visibility= View.INVISIBLE
                rootView?.findViewById<LinearLayout>(R.id.total_ratingbar_ll)?.visibility= View.VISIBLE
                var rating=TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 
                    0.0f, 
                    TranslateAnimation.RELATIVE_TO_SELF, 
                    0.0f, 
                    TranslateAnimation.RELATIVE_TO_SELF, 
                    -1.0f,  
                    TranslateAnimation.RELATIVE_TO_SELF, 
                    0.0f   );
                rating.duration=600
                rating.fillAfter=false

                rootView?.findViewById<LinearLayout>(R.id.total_ratingbar_ll)?.animation=rating
            }

            override fun onAnimationStart(p0: Animation?) {
            }

        })
        var testingTipsInAnimation=AnimationSet(true)
        var testingTipsInHideAlpha=AlphaAnimation(1f,0f)
        testingTipsInHideAlpha.setDuration(600)
        testingTipsInHideAlpha.setFillAfter(false);
        testingTipsInAnimation.addAnimation(testingTipsInHideAlpha);

        var testingTipsOutTranslate= TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
            0.0f,
            TranslateAnimation.RELATIVE_TO_SELF,
            0.0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0f,
            TranslateAnimation.RELATIVE_TO_SELF, 1.0f);

        testingTipsOutTranslate.setDuration(600);
        testingTipsOutTranslate.setFillAfter(false);
        testingTipsOutTranslate.setAnimationListener(object :
            Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                rootView?.findViewById<TextView>(R.id.testing_tips_server_name)?.setVisibility(View.INVISIBLE)
                rootView?.findViewById<LinearLayout>(R.id.testing_tips_server_ll)?.setVisibility(View.INVISIBLE)
                rootView?.findViewById<TextView>(R.id.testing_tips_server_name)?.clearAnimation()
                rootView?.findViewById<LinearLayout>(R.id.testing_tips_server_ll)?.clearAnimation()
            }

            override fun onAnimationStart(animation: Animation?) {

            }

        })
        testingTipsInAnimation.addAnimation(testingTipsOutTranslate);

        rootView?.findViewById<TextView>(R.id.testing_tips_server_name)?.setAnimation(testingTipsInAnimation)
        rootView?.findViewById<LinearLayout>(R.id.testing_tips_server_ll)?.setAnimation(testingTipsInAnimation)
    }
    /**
     * Reverses showRatingAnimation. The rating panel slides up over 300 ms; when it ends, children
     * 0 to 5 of the bar are enabled again and the panel is hidden. The score fades back in, and
     * the server tips fade and slide down from above.
     */
    fun closeRatingAniamtion(){
        Logger.d(" close rating");
        rootView?.findViewById<LinearLayout>(R.id.total_ratingbar_ll)?.visibility= View.VISIBLE
        var rating=TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
            0.0f,
            TranslateAnimation.RELATIVE_TO_SELF,
            0.0f,
            TranslateAnimation.RELATIVE_TO_SELF,
            0.0f,
            TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
        rating.duration=300
        rating.fillAfter=false

        rating.setAnimationListener(object: Animation.AnimationListener{
            override fun onAnimationRepeat(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                // Indices past the bar's child count give null, and the ?. skips them.
                for(i in 0..5) {
                    rootView?.findViewById<URatingBar>(R.id.ratingBar)?.getChildAt(i)?.isEnabled=true
                }
                var alphaIn=AlphaAnimation(0.0f,1.0f)
                alphaIn.duration = 300
                alphaIn.fillAfter = false
                alphaIn.setAnimationListener(CloseRatingAnimationListener())
                rootView?.findViewById<LinearLayout>(R.id.total_ratingbar_ll)?.clearAnimation()
                rootView?.findViewById<LinearLayout>(R.id.total_ratingbar_ll)?.visibility=View.GONE
                rootView?.findViewById<TextView>(R.id.score_rank_tips)?.visibility= View.VISIBLE
                rootView?.findViewById<LinearLayout>(R.id.score_layout)?.visibility= View.VISIBLE
                rootView?.findViewById<TextView>(R.id.score_rank_tips)?.animation=alphaIn
                rootView?.findViewById<LinearLayout>(R.id.score_layout)?.animation=alphaIn
            }

            override fun onAnimationStart(animation: Animation?) {

            }

        })
        rootView?.findViewById<LinearLayout>(R.id.total_ratingbar_ll)?.animation=rating
        var testingTipsInAnimation=AnimationSet(true)
        val alphaInShow = AlphaAnimation(0.0f, 1.0f);
        alphaInShow.duration = 300;
        alphaInShow.fillAfter = false;
        testingTipsInAnimation.addAnimation(alphaInShow);

        var animation = TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
            0.0f,
            TranslateAnimation.RELATIVE_TO_SELF,
            0.0f,
            TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0f);
        animation.duration = 300;
        animation.fillAfter = false;
        testingTipsInAnimation.addAnimation(animation);
        rootView?.findViewById<TextView>(R.id.testing_tips_server_name)?.visibility=View.VISIBLE
        rootView?.findViewById<LinearLayout>(R.id.testing_tips_server_ll)?.visibility=View.VISIBLE
        rootView?.findViewById<TextView>(R.id.testing_tips_server_name)?.setAnimation(testingTipsInAnimation);
        rootView?.findViewById<LinearLayout>(R.id.testing_tips_server_ll)?.setAnimation(testingTipsInAnimation);

    }

    /**
     * Each call replaces the previous click listener and shows the bottom-action layout again. An
     * empty tips string clears the message line.
     */
    override fun showBottomAction(
        tips: String,
        btnText: String,
        resId: Int,
        listener: View.OnClickListener
    ) {
        rootView?.findViewById<RelativeLayout>(R.id.activity_speed_test_bottom_action)?.visibility=View.VISIBLE
        rootView?.findViewById<TextView>(R.id.bottom_tips)?.text=tips
        rootView?.findViewById<ImageView>(R.id.btn_more)?.setBackgroundResource(resId)
        rootView?.findViewById<TextView>(R.id.btn_more_txt)?.text=btnText
        // The icon and text go on btn_more, but the listener goes on btn_share.
        rootView?.findViewById<LinearLayout>(R.id.btn_share)?.setOnClickListener(listener)
    }

    /**
     * The empty key matches no entry, so every registered work layout is hidden.
     */
    override fun resetTestView() {
        showWorkLayout("")
    }

    /**
     * The presenter posts through the fragment's handler, which is created with the fragment.
     */
    override fun sendHandler(msg: Message) {
        // MyHandler acts only on OP_SEND_MSG_SUCCESS and OP_SEND_MSG_FAILED. Any other what value
        // reaches only Handler.handleMessage.
        handler.sendMessage(msg)
    }

    /**
     * Starts a test in a fixed order. It clears the previous score, makes a new record, resets
     * charting to the download chart, and labels the network. It then asks the presenter for IP
     * data, fetches the inner IP and WiFi channel on two background threads, registers this
     * fragment with SpeedTestService, and starts pinging at URL index 0.
     */
    fun startSpeedTest() {

        rootView?.findViewById<TextView>(R.id.score_rank_tips)?.let {
            it.animation = null
        }

        rootView?.findViewById<TextView>(R.id.score_rank_tips)?.let {
            it.visibility = View.GONE
        }

        rootView?.findViewById<LinearLayout>(R.id.score_layout)?.let {
            it.animation = null
        }

        rootView?.findViewById<LinearLayout>(R.id.score_layout)?.let {
            it.visibility = View.GONE
        }
        historyData = HistoryData()
        isGetPingResult = false
        (context as MainActivity).goneTitleBarDeleteAll()

        /**Init history data and the lineGraphicView*/
        cleanLineGraphicView()


        //自定义的历史数据

        val contextApp = UUSpeedApplication.context as UUSpeedApplication
        val currentSignalData = contextApp.getCurrentSignalData()
        historyData.netSignal = currentSignalData.dbm
        historyData.netType = currentSignalData.networkName

        if ("WIFI" == historyData.netType) {
            try {
                // Double quotes are removed from the WiFi carrier, so "\"abc\"" is stored as abc.
                historyData.netName = currentSignalData.carrier.replace("\"", "")

                rootView?.findViewById<UUDashPointer>(R.id.dash_pointer)?.setNetMessage(historyData.netType, historyData.netName)
                rootView?.findViewById<TextView>(R.id.testing_tips_net_name)?.visibility = View.VISIBLE
                // A null or empty name shows only the network type. The location hint string is
                // shown on its own. Any other name shows "type-name", for example "WIFI-abc".
                if (historyData.netName?.isEmpty() != false) {
                    rootView?.findViewById<TextView>(R.id.testing_tips_net_name)?.text = historyData.netType
                } else if (historyData.netName == "请开启定位,测试结果会更准确") {
                    rootView?.findViewById<TextView>(R.id.testing_tips_net_name)?.text = historyData.netName
                } else {
                    rootView?.findViewById<TextView>(R.id.testing_tips_net_name)?.text = historyData.netType + "-" + historyData.netName
                }

                rootView?.findViewById<TextView>(R.id.testing_tips_net_op)?.visibility = View.INVISIBLE
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            Logger.d("net Data:" + currentSignalData.carrier)
            // The operator name is the carrier text with the network name removed, so a carrier
            // "4GX" with network "4G" leaves "X". The two carrier strings from resources are
            // blanked, and an empty or "UNKNOWN" result shows the unknown label.
            var netOp = currentSignalData.carrier.replace(currentSignalData.networkName, "")
            if (netOp.contains(getString(R.string.special_mobile_carriers_name2)) || netOp == getString(R.string.special_mobile_carriers_name3)) netOp = ""
            rootView?.findViewById<UUDashPointer>(R.id.dash_pointer)?.setNetMessage(historyData.netType, netOp)
            rootView?.findViewById<TextView>(R.id.testing_tips_net_name)?.visibility = View.VISIBLE
            rootView?.findViewById<TextView>(R.id.testing_tips_net_name)?.text = historyData.netType

            rootView?.findViewById<TextView>(R.id.testing_tips_net_op)?.visibility = View.VISIBLE
            if (netOp.isNotEmpty() && netOp != "UNKNOWN") {
                rootView?.findViewById<TextView>(R.id.testing_tips_net_op)?.text = "运营商:$netOp"
            } else {
                rootView?.findViewById<TextView>(R.id.testing_tips_net_op)?.text = "运营商:未知"
            }
        }

        mPresenter.iprequest(requireContext())

        //Get Inner ip

        Thread {
            historyData.inner_ip = Tools.getInstance().getLocalIpAddress(UUSpeedApplication.context)
        }.start()

        // Until this thread assigns it, extraWifiBean holds the previous (or an empty) bean.
        Thread {
            extraWifiBean = ExtraWifiUtils.getCurrentChannel(UUSpeedApplication.context)
            Logger.d(extraWifiBean.toString())
        }.start()

        // Registered before the ping phase starts, so the service can deliver updates to this
        // fragment from the first measurement.
        SpeedTestService.getInstance().setListener(this)

        mPresenter.startPingTest(0, false)


    }

    override fun showToast(msg: String) {
        ToastUtils.showToast(UUSpeedApplication.context, msg)
    }

    override fun showRedPacketDailog(token: String) {
        Logger.d("used token received")

        // The token is only logged. The content view is set after show(), since AlertDialog
        // installs its own layout when first shown and would replace an earlier one.
        val redPacketDialog = android.app.AlertDialog.Builder(requireContext(), R.style.custom_dialog).create()

        redPacketDialog.setCanceledOnTouchOutside(true)

        redPacketDialog.show()

        val window = redPacketDialog.window
        window!!.setContentView(R.layout.fragment_speed_test_red_packet)

        window.setWindowAnimations(R.style.red_packet_animation)

        val red_packet_close = window.findViewById<View>(R.id.red_packet_close) as ImageView

        red_packet_close.setOnClickListener(RedPacketCloseListener(redPacketDialog))

    }

    /**
     * Shuts the service down and resets the pointer in page mode. The ready view returns 1.6 s
     * later through a handler on the calling thread's looper.
     */
    fun stopSpeedTest() {
        (context as MainActivity).goneTitleBarDeleteAll()

        SpeedTestService.getInstance().export_speed_uninit()
        resetDashBoard(true)
        Handler().postDelayed({
            showConnectReadyView(false)
        }, 1600)
    }

    fun dismissDashBoard() {
        // Acts only on a saved record (id not 0). If that row no longer exists in the object box,
        // the record is cleared and the ready view is shown.
        if (historyData.id != 0L) {
            val records = UUSpeedApplication.getObjectBox(UUSpeedApplication.context)
                    ?.boxFor(HistoryData::class.java)
                    ?.get(historyData.id)
            if (records == null) {
                historyData = HistoryData()
                showConnectReadyView(false)
            }
        }

    }

    override
    fun onDestroy() {
        super.onDestroy()
        Logger.d("Speed Test Detach")
        // Reading mPresenter here creates it through the lazy delegate if it was never accessed,
        // and then detaches it.
        mPresenter?.detachView()
    }

    /**
     * The positive button asks for all of UUSpeedApplication.perms with request code 10096. The
     * negative button reads "cancel" while app_perms_request_count is below 4 and "don't ask
     * again" from 4 on, and either label starts the test. The count increments after the dialog is
     * shown.
     */
    fun showPermissionDialog() {
        var dialog = AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.guide_request_permission_title))
                .setMessage("亲，匹配附近服务器，可以测试更准确哦！\n请允许打开位置权限吧！")
                .setPositiveButton("确定") { dialog, which ->
                    val request = PermissionRequest.Builder(this, 10096, *UUSpeedApplication.perms).build()
                    request.helper.directRequestPermissions(10096, *UUSpeedApplication.perms)
                }
        dialog.setNegativeButton(if (UUSpeedApplication.app_perms_request_count < PERMS_REQUEST_MAX_COUNT - 1) "取消" else "不再提示") { dialog, which ->
            startSpeedTest()
        }
        dialog.setCancelable(false)
        dialog.show()
        UUSpeedApplication.app_perms_requested = true
        UUSpeedApplication.app_perms_request_count++
    }

    /**
     * Looks up the operator on a worker thread with a browser-style User-Agent header, after
     * hiding the label. Success posts the provider name through MyHandler; a non-success response
     * is closed and posts failure, and any exception also posts failure. The handler then shows
     * the label again.
     */
    fun getNetOp() {
        rootView?.findViewById<TextView>(R.id.testing_tips_net_op)?.visibility = View.GONE
        Thread(Runnable {
            try {
                val request = Request.Builder()
                        .url("http://ip.taobao.com/service/getIpInfo.php?ip=myip")
                        .header("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/73.0.3683.86 Safari/537.36")
                        .build()
                val response = RetrofitManager.getClient()!!.newCall(request).execute()
                if (response.isSuccessful) {
                    val string = response.body()?.string()
                    val ipBean = Gson().fromJson(string, IPBean::class.java)
                    Logger.d(" 运营：" + ipBean.data.isp)
                    val msg = Message.obtain()
                    msg.what = OP_SEND_MSG_SUCCESS
                    msg.obj = ipBean.data.isp
                    handler.sendMessage(msg)
                    return@Runnable
                } else {
                    response.close()
                    val msg = Message.obtain()
                    msg.what = OP_SEND_MSG_FAILED
                    handler.sendMessage(msg)
                    return@Runnable
                }


            } catch (e: Exception) {
                Logger.d(e)
                val msg = Message.obtain()
                msg.what = OP_SEND_MSG_FAILED
                handler.sendMessage(msg)
            }
        }).start()
    }

    /**
     * A count of 5 or more returns true whatever the permission state, so neither onClickStart nor
     * the retest button shows the dialog again. Requires perms to hold at least two entries.
     */
    fun showPermissionTips(): Boolean {
        // False only when both permissions are permanently denied and the request limit is not yet reached
        if ((!EasyPermissions.permissionPermanentlyDenied(this, UUSpeedApplication.perms.get(0))
                        || !EasyPermissions.permissionPermanentlyDenied(this, UUSpeedApplication.perms.get(1)))
                || UUSpeedApplication.app_perms_request_count >= PERMS_REQUEST_MAX_COUNT) {
            return true
        }
        return false
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_speed_test
    }

    override fun lazyLoad() {
  }


    override fun showLoading() {
    }
    /**
     * Updates the text and shows the dialog. Does nothing when initView had no context to create
     * it.
     */
    override fun showLoading(string:String) {
        loading?.setLoadingText(string)
        loading?.show()
    }
    /**
     * Shows the failure text, then the dialog closes after 800 ms.
     */
    override fun showFailed(string:String) {
        loading?.setFailedText(string)
        loading?.showFailed(800)
    }
    override fun dismissLoading() {
    }

    override fun showError(msg: String, errorCode: Int) {
    }

    override fun showConnectErrorView() {
    }

    override fun showTestingUpload(time: Int) {
    }

    override fun showTestingDownload(time: Int) {
    }


    override fun onPermissionsDenied(requestCode: Int, p: MutableList<String>) {
        Logger.d("onPermissionsDenied:" + requestCode + ":" + p.size)
        Logger.d(" denied:" + p)
        // Counts all requested permissions, not only the denied ones listed in p.
        requestPermissionsCount += UUSpeedApplication.perms.size
    }

    override fun onPermissionsGranted(requestCode: Int, p: MutableList<String>) {
        Logger.d("onPermissionsGranted:" + requestCode + ":" + p.size)
        Logger.d(" granted:" + p)
        // Also triggers the application's map setup, so location work starts right after any
        // grant.
        requestPermissionsCount += UUSpeedApplication.perms.size
        (UUSpeedApplication.context as UUSpeedApplication).setupAMap()
    }
    /**
     * Returns its argument unchanged. Both upload branches of showDashBoard pass through it before
     * display and conversion.
     */
    internal fun uglyFormateUpload(totalSpeed: Float): Float {
        return totalSpeed
    }

    override fun onClickStart(view: View) {
        // Incremented before the permission checks. When the dialog is shown the test is not
        // started here; the dialog's negative button starts it.
        speed_test_action += 1
        if (UUSpeedApplication.app_secret_showed) {
            if (!UUSpeedApplication.isPermsGranted()) {

                if (showPermissionTips()) {

                } else {
                    showPermissionDialog()
                    return
                }
            }
        }
        startSpeedTest()
    }

    /**
     * Created with the fragment on the constructing thread's looper. Success replaces "UNKNOWN"
     * with "未知" (unknown) before writing the operator label; failure writes the unknown label
     * directly.
     */
    inner class MyHandler : Handler() {
        override // 从 Handler 类中获得消息
        fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == OP_SEND_MSG_SUCCESS) {
                rootView?.findViewById<TextView>(R.id.testing_tips_net_op)?.visibility = View.VISIBLE
                var op = msg.obj as String
                if (op == "UNKNOWN") {
                    op = "未知"
                }
                rootView?.findViewById<TextView>(R.id.testing_tips_net_op)?.setText("运营商:" + op)
            } else if (msg.what == OP_SEND_MSG_FAILED) {
                rootView?.findViewById<TextView>(R.id.testing_tips_net_op)?.visibility = View.VISIBLE
                rootView?.findViewById<TextView>(R.id.testing_tips_net_op)?.setText("运营商:未知")
            }
        }
    }
    /**
     * Removes every stored UserData and clears the token, ident and medal fields on
     * UUSpeedApplication. Without a context the box lookup gives null and only the static fields
     * are cleared.
     */
    override fun deleteLocalUserData() {
        Logger.d("Logout")
        var userBox = context?.let { UUSpeedApplication.getObjectBox(it) }?.boxFor(UserData::class.java)
        Logger.d("Logout find all:" + userBox?.all?.size)
        userBox?.removeAll()
        Logger.d("Logout find all:" + userBox?.all?.size)
        UUSpeedApplication.token = ""
        UUSpeedApplication.ident = ""
        UUSpeedApplication.medalresult = ""
        UUSpeedApplication.lastRewardMedal = ""
    }
}
