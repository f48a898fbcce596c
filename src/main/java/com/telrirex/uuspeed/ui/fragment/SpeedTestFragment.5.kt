package com.telrirex.uuspeed.ui.fragment

import android.animation.Animator
import android.animation.ObjectAnimator
import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.orhanobut.logger.Logger
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.base.BaseFragment
import com.telrirex.uuspeed.mvp.contract.SpeedTestContract
import com.telrirex.uuspeed.mvp.model.PhoneStatusModel
import com.telrirex.uuspeed.mvp.model.bean.HistoryData
import com.telrirex.uuspeed.mvp.model.bean.UserData
import com.telrirex.uuspeed.ui.activity.MainActivity
import com.telrirex.uuspeed.utils.ExtraWifiBean
import com.telrirex.uuspeed.utils.Tools
import com.telrirex.uuspeed.view.HoloCircularProgressBar
import com.telrirex.uuspeed.view.StartBtnView
import pub.devrel.easypermissions.EasyPermissions

// Members used here but declared elsewhere in this class:
//   private fun showWorkLayout(work: String)
//   val mPresenter: SpeedTestPresenter
//   private fun setLast_5G_tag(s: String)
class SpeedTestFragment : BaseFragment(), SpeedTestContract.View, EasyPermissions.PermissionCallbacks
        , StartBtnView.StartBtnClick {
    var historyData = HistoryData()
    private var alphaAnimation: AlphaAnimation ?= null
    private var extraWifiBean: ExtraWifiBean ?= null

    // Fades the view from fully shown to hidden, 200 ms after start. It repeats Int.MAX_VALUE
    // times, and fillAfter keeps the last frame when it stops.
    private fun resetAlphaAnimation(view: View ?, time : Long) {
        alphaAnimation = AlphaAnimation(1f,0f)
        alphaAnimation?.duration = time
        alphaAnimation?.repeatCount = Int.MAX_VALUE
        alphaAnimation?.fillAfter = true
        alphaAnimation?.startOffset = 200
        view?.animation = alphaAnimation
        alphaAnimation?.start()
    }

    // Does nothing if no fade has been created yet.
    private fun cancelAlphaAnimation(){
        alphaAnimation?.cancel()
    }

    private fun animate(progressBar: HoloCircularProgressBar, listener: Animator.AnimatorListener?,
                        progress: Float, duration: Long) {
        val mProgressBarAnimator = ObjectAnimator.ofFloat(progressBar, "progress", progress)

        mProgressBarAnimator.duration = duration
        mProgressBarAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            // Sets the final value directly so the bar ends exactly on the target value.
            override fun onAnimationEnd(animation: Animator) {
                progressBar.setProgress(progress)
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })
        if (listener != null) {
            mProgressBarAnimator.addListener(listener)
        }
        // reverse() runs from the bar's current progress toward the target.
        mProgressBarAnimator.reverse()
        mProgressBarAnimator.addUpdateListener {
            // Maps the animated fraction to a percentage plus one, so 0.5 shows "51 %" and 0 shows
            // "1 %".
            rootView?.findViewById<TextView>(R.id.text_ping_percent)?.text = ((it.animatedValue as Float) * 100 + 1).toInt().toString() + " %"
        }
        mProgressBarAnimator.start()
    }

    override fun showTestTips() {
        showWorkLayout("speed_test_tips_layout")
        // Strips the 省 and 市 suffixes. If either part is 未知, only the generic server name is
        // shown.
        var region = (UUSpeedApplication.getContext() as UUSpeedApplication).getRegion().replace("省","")
        var city = (UUSpeedApplication.getContext() as UUSpeedApplication).getCity().replace("市","")
        var serverName = ""
        if (region == "未知" || city == "未知") {
            serverName = "互联网服务器"
        } else {
            serverName = region + city + "互联网服务器"
        }

        rootView?.findViewById<TextView>(R.id.testing_tips)?.text = serverName
    }
    override fun initFinalResult() {
        Logger.d( " initFinalResult.")
        (context as MainActivity).goneTitleBarDeleteAll()
        // Any exception from runAMap is swallowed so that the result screen still opens.
        try {
            (UUSpeedApplication.getContext() as UUSpeedApplication).runAMap()
        }catch (e : Exception){

        }
        rootView?.findViewById<RelativeLayout>(R.id.activity_speed_test_final_result)?.visibility = View.VISIBLE
        rootView?.findViewById<ImageView>(R.id.loading_progressbar)?.visibility = View.VISIBLE
        rootView?.findViewById<ImageView>(R.id.loading_progressbar)?.setImageResource(R.drawable.push_refresh_animation)
        rootView?.findViewById<TextView>(R.id.score_rank_tips)?.clearAnimation()
        rootView?.findViewById<TextView>(R.id.score_rank_tips)?.visibility = View.INVISIBLE

        rootView?.findViewById<LinearLayout>(R.id.score_layout)?.clearAnimation()
        rootView?.findViewById<LinearLayout>(R.id.score_layout)?.visibility = View.INVISIBLE
        // The cast only holds because push_refresh_animation is set as the image just above.
        // Starting it shows the loading spinner.
        var ad: AnimationDrawable = rootView?.findViewById<ImageView>(R.id.loading_progressbar)?.drawable as AnimationDrawable
        ad.start()
        historyData.setAddr((UUSpeedApplication.getContext() as UUSpeedApplication).getAddress())
        val data = PhoneStatusModel.getCellInfo(UUSpeedApplication.getContext())
        // "--" marks an unknown LAC or CID and is stored as -1. Any other non-numeric text makes
        // toInt() throw.
        if (data.getLac() == "--") {
            historyData.setLac(-1)
        } else {
            historyData.setLac(data.getLac().toInt())
        }
        if (data.getCid() == "--") {
            historyData.setCid(-1)
        } else {
            historyData.setCid(data.getCid().toInt())
        }
        historyData.setLongitude((UUSpeedApplication.getContext() as UUSpeedApplication).getLongitude().toFloat())
        historyData.setLatitude((UUSpeedApplication.getContext() as UUSpeedApplication).getLatitude().toFloat())
        historyData.setShow_server(rootView?.findViewById<TextView>(R.id.testing_tips_server_name)?.text.toString())
        var pingTmp = 0.0
        // Only when no ping was recorded, the shown ping text is used instead. If it does not
        // parse, the ping stays unchanged and 0.0 is logged.
        if (historyData.getPing() <= 0) {
            try {
                pingTmp = rootView?.findViewById<TextView>(R.id.content_ping_text)?.text.toString().toDouble()
                historyData.setPing(pingTmp)
            } catch (e: Exception) {
                Logger.d("cast failed:" + rootView?.findViewById<TextView>(R.id.content_ping_text)?.text.toString())
            }
            Logger.d("Ping Value Revise:$pingTmp")
        }

        //判断是否允许上传
        val userData = loadUserData()
        var ifuserEnableUpload = "0"

        // Upload is flagged "1" only with stored user data, a report count above 10, a non-empty
        // token and isActivityShowTime. A non-numeric report count makes parseInt throw.
        if (userData != null && Integer.parseInt(userData.getReportCount()) > 10 && UUSpeedApplication.getToken().isNotEmpty()
                && UUSpeedApplication.isActivityShowTime()) {
            ifuserEnableUpload = "1"
        }

        // Only non-WIFI tests faster than 100 Mbps after conversion mark the inner IP with the 5G
        // tag.
        if (historyData.getNetType() != "WIFI") {
            if (Tools.formateKbpsToTarget(historyData.getDown().toString(), "Mbps").toDouble() > 100) {
                setLast_5G_tag(historyData.getInner_ip())
            }

        }
        // Falls back to the application context when the fragment is detached.
        if (context != null) {
            mPresenter.getResultRank(requireContext(), historyData, extraWifiBean, ifuserEnableUpload,
                    UUSpeedApplication.getIdent(), UUSpeedApplication.getToken())
        } else {
            mPresenter.getResultRank(UUSpeedApplication.getContext(), historyData, extraWifiBean, ifuserEnableUpload,
                    UUSpeedApplication.getIdent(), UUSpeedApplication.getToken())
        }

    }

    // Returns the first stored UserData, or null when the store is missing or holds no entries.
    fun loadUserData(): UserData? {
        val objectBox = UUSpeedApplication.getObjectBox(UUSpeedApplication.getContext())
        val userDataList = objectBox?.boxFor(UserData::class.java)?.all
        var userData: UserData? = null
        if (userDataList != null && userDataList.size > 0) {
            val objectBox = UUSpeedApplication.getObjectBox(UUSpeedApplication.getContext())
            if (objectBox != null) {
                val userDataList = objectBox?.boxFor(UserData::class.java)?.all
                if (userDataList != null) {
                    userData = userDataList[0]
                }
            }
        }

        return userData
    }

    override fun  updateIsp(isp: String) {
        rootView?.findViewById<TextView>(R.id.testing_tips_net_op)?.text = "运营商:" + isp
    }
}
