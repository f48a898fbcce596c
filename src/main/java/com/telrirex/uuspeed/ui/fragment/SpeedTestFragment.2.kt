package com.telrirex.uuspeed.ui.fragment

import android.Manifest
import android.net.wifi.WifiManager
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.orhanobut.logger.Logger
import com.telrirex.dashboard.UUDashPointer
import com.telrirex.dashboard.UUDashboard
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.base.BaseFragment
import com.telrirex.uuspeed.mvp.contract.SpeedTestContract
import com.telrirex.uuspeed.mvp.model.USignalData
import com.telrirex.uuspeed.utils.URatingBar
import com.telrirex.uuspeed.view.StartBtnView
import pub.devrel.easypermissions.EasyPermissions

class SpeedTestFragment : BaseFragment(), SpeedTestContract.View, EasyPermissions.PermissionCallbacks, StartBtnView.StartBtnClick {

    /**
     * Half the bar height becomes the margin on all four sides of both the dashboard and the
     * pointer, and the pointer's digital readout is pulled back by the same half. For example, 120
     * gives margins of 60 and a readout margin of -60, while 0 restores everything to zero.
     */
    fun resetCenterViewForBottombar(height : Int) {
        // Both views must exist before the casts below, which throw if either parent is not a
        // RelativeLayout.
        if (getRootView()?.findViewById<UUDashboard>(R.id.dash_board) != null && this.getRootView()?.findViewById<UUDashPointer>(R.id.dash_pointer) != null) {
            val pointerParams = getRootView()?.findViewById<UUDashboard>(R.id.dash_board)?.layoutParams as RelativeLayout.LayoutParams
            val layoutParams = getRootView()?.findViewById<UUDashPointer>(R.id.dash_pointer)?.layoutParams as RelativeLayout.LayoutParams

            if (height == 0) {
                pointerParams.setMargins(0, 0, 0, 0)
                getRootView()?.findViewById<UUDashboard>(R.id.dash_board)?.layoutParams = pointerParams
                layoutParams.setMargins(0, 0, 0, 0)
                getRootView()?.findViewById<UUDashPointer>(R.id.dash_pointer)?.layoutParams = layoutParams
                getRootView()?.findViewById<UUDashPointer>(R.id.dash_pointer)?.digital?.resetMargin(0)
            } else {
                pointerParams.setMargins(height/2, height/2, height/2, height/2)
                getRootView()?.findViewById<UUDashboard>(R.id.dash_board)?.layoutParams = pointerParams
                layoutParams.setMargins(height/2, height/2, height/2, height/2)
                getRootView()?.findViewById<UUDashPointer>(R.id.dash_pointer)?.layoutParams = layoutParams
                getRootView()?.findViewById<UUDashPointer>(R.id.dash_pointer)?.digital?.resetMargin(-height / 2)
            }
        }
    }

    fun showBottomFinalResultTesting(tik: Double, loss : Float) {
        // Switch the result panel to its testing state by hiding the up and down panels, the
        // rating, the score and the spinner, and by stopping their animations.
        getRootView()?.findViewById<RelativeLayout>(R.id.activity_speed_test_final_result)?.visibility = View.VISIBLE
        getRootView()?.findViewById<LinearLayout>(R.id.final_result_speed_test_animation)?.visibility = View.VISIBLE
        getRootView()?.findViewById<LinearLayout>(R.id.final_result_speed_test_animation_show)?.visibility = View.GONE
        getRootView()?.findViewById<RelativeLayout>(R.id.final_result_speed_test_up)?.visibility = View.INVISIBLE
        getRootView()?.findViewById<RelativeLayout>(R.id.final_result_speed_test_down)?.visibility = View.INVISIBLE
        getRootView()?.findViewById<TextView>(R.id.rating_tips)?.clearAnimation()
        getRootView()?.findViewById<TextView>(R.id.rating_tips)?.visibility = View.GONE
        getRootView()?.findViewById<URatingBar>(R.id.ratingBar)?.clearAnimation()
        getRootView()?.findViewById<URatingBar>(R.id.ratingBar)?.visibility = View.GONE
        getRootView()?.findViewById<LinearLayout>(R.id.total_ratingbar_ll)?.clearAnimation()
        getRootView()?.findViewById<LinearLayout>(R.id.total_ratingbar_ll)?.visibility = View.GONE
        getRootView()?.findViewById<TextView>(R.id.score_rank_tips)?.animation = null
        getRootView()?.findViewById<TextView>(R.id.score_rank_tips)?.visibility = View.GONE
        getRootView()?.findViewById<LinearLayout>(R.id.score_layout)?.animation = null
        getRootView()?.findViewById<LinearLayout>(R.id.score_layout)?.visibility = View.GONE
        getRootView()?.findViewById<ImageView>(R.id.loading_progressbar)?.animation = null
        getRootView()?.findViewById<ImageView>(R.id.loading_progressbar)?.visibility = View.INVISIBLE
        getRootView()?.findViewById<TextView>(R.id.testing_tips_server_name)?.clearAnimation()
        getRootView()?.findViewById<LinearLayout>(R.id.testing_tips_server_ll)?.clearAnimation()
        getRootView()?.findViewById<TextView>(R.id.testing_tips_server_name)?.visibility = View.VISIBLE
        getRootView()?.findViewById<LinearLayout>(R.id.testing_tips_server_ll)?.visibility = View.VISIBLE

        // This cast throws if the application context is not a UUSpeedApplication.
        val application = UUSpeedApplication.getContext() as UUSpeedApplication

        // "未知" marks an unknown region or city. Every occurrence of 省 and 市 is removed, so 广东省 and
        // 深圳市 give 广东深圳互联网服务器.
        if (application.region != "未知" && application.city != "未知") {
            getRootView()?.findViewById<TextView>(R.id.testing_tips_server_name)?.text = application.region.replace("省", "").replace("市", "") +
                    application.city.replace("省", "").replace("市", "") + "互联网服务器"
        } else {
            getRootView()?.findViewById<TextView>(R.id.testing_tips_server_name)?.text = "互联网服务器"
        }

        getRootView()?.findViewById<TextView>(R.id.testing_tips_server_tik)?.text = "抖动:" + tik + "毫秒"
        // A loss of zero or below shows the "-" placeholder rather than 0.
        if (loss > 0f) {
            getRootView()?.findViewById<TextView>(R.id.testing_tips_server_loss)?.text = "丢包:" + loss + "%"
        } else {
            getRootView()?.findViewById<TextView>(R.id.testing_tips_server_loss)?.text = "丢包:-%"
        }

        val `sig`: USignalData = application.getCurrentSignalData()

        Logger.d(" show:" + `sig`)

        // With a non-negative dBm and no READ_PHONE_STATE grant, only the raw value is shown,
        // without the level text.
        if (`sig`.dbm >= 0 && !EasyPermissions.hasPermissions(UUSpeedApplication.getContext(), Manifest.permission.READ_PHONE_STATE)) {
            getRootView()?.findViewById<TextView>(R.id.testing_tips_net_signal)?.text = "信号:" + `sig`.dbm + "dBm "
        } else {
            getRootView()?.findViewById<TextView>(R.id.testing_tips_net_signal)?.text = "信号:" + `sig`.dbm + "dBm " + getSignalTips(sig)
        }

        // This pulses the panel from full to 0.8 alpha over 2.5 s and jumps back to full on each
        // restart, forever.
        val animation: AlphaAnimation = AlphaAnimation(1.0f, 0.8f)
        animation.setDuration(2500)
        animation.setRepeatMode(Animation.RESTART)
        animation.setRepeatCount(Animation.INFINITE)
        animation.setInterpolator(LinearInterpolator())

        getRootView()?.findViewById<LinearLayout>(R.id.testing_tips_main)?.animation = animation

        // This slides the server name down from one of its own heights above into place. Filling
        // before and after holds it at the start and end positions.
        val mHiddenAction = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
        )
        mHiddenAction.setDuration(600)
        mHiddenAction.setFillAfter(true)
        mHiddenAction.setFillBefore(true)
        getRootView()?.findViewById<TextView>(R.id.testing_tips_server_name)?.animation = mHiddenAction
    }

    fun getSignalTips(sig: USignalData): String {
        var signalTips: String
        var level = sig.level

        // A Wi-Fi level holds an RSSI, so it is bucketed into 0 to 3 here. Other networks use
        // their level as given.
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
            // Levels 3 and 4 share one string. Anything outside 0 to 5 falls through to unknown.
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

    fun initSpeedTestDownloadLineAnimation() {
        getRootView()?.findViewById<RelativeLayout>(R.id.final_result_speed_test_up)?.visibility = View.GONE
        getRootView()?.findViewById<RelativeLayout>(R.id.final_result_speed_test_down)?.visibility = View.VISIBLE
        // Type 0 is absolute, so X runs from 0 px to one own width. Y runs from one height above
        // to one height below.
        val translateAnimation = TranslateAnimation(0,
            0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 1f)
        // Clear any running animation before the shared instance below replaces it.
        getRootView()?.findViewById<LinearLayout>(R.id.final_result_speed_test_down_line1)?.clearAnimation()
        getRootView()?.findViewById<LinearLayout>(R.id.final_result_speed_test_down_line2)?.clearAnimation()
        getRootView()?.findViewById<LinearLayout>(R.id.final_result_speed_test_down_line3)?.clearAnimation()
        translateAnimation.duration = 2280L
        translateAnimation.repeatMode = Animation.RESTART
        translateAnimation.repeatCount = Animation.INFINITE
        translateAnimation.fillBefore = true

        // All three lines share one animation instance, so they move in step.
        getRootView()?.findViewById<LinearLayout>(R.id.final_result_speed_test_down_line1)?.animation = translateAnimation
        getRootView()?.findViewById<LinearLayout>(R.id.final_result_speed_test_down_line2)?.animation = translateAnimation
        getRootView()?.findViewById<LinearLayout>(R.id.final_result_speed_test_down_line3)?.animation = translateAnimation
    }

}
