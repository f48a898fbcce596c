package com.telrirex.uuspeed.ui.fragment

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.gson.Gson
import com.orhanobut.logger.Logger
import com.telrirex.dashboard.UUDashPointer
import com.telrirex.dashboard.UUDashboard
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.base.BaseFragment
import com.telrirex.uuspeed.mvp.contract.SpeedTestContract
import com.telrirex.uuspeed.mvp.model.AdsModel
import com.telrirex.uuspeed.mvp.model.bean.AdsConfigBean
import com.telrirex.uuspeed.ui.activity.AdsWebviewActivity
import com.telrirex.uuspeed.ui.activity.MainActivity
import com.telrirex.uuspeed.view.HoloCircularProgressBar
import com.telrirex.uuspeed.view.StartBtnView

import java.io.File

import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

import pub.devrel.easypermissions.EasyPermissions

class SpeedTestFragment : BaseFragment(), SpeedTestContract.View, EasyPermissions.PermissionCallbacks,
        StartBtnView.StartBtnClick {

    var DASH_BOARD_INIT_TIME: Long = 0

    companion object {

        fun getOP_SEND_MSG_SUCCESS(): Int = OP_SEND_MSG_SUCCESS

        fun getOP_SEND_MSG_FAILED(): Int = OP_SEND_MSG_FAILED

        fun getInstance(title: String): SpeedTestFragment {
            val fragment = SpeedTestFragment()
            // The title is stored on the field, and the arguments bundle stays empty.
            fragment.arguments = Bundle()
            fragment.mTitle = title
            return fragment
        }
    }

    override fun showTestContent(pingResult: String) {
        rootView?.findViewById<HoloCircularProgressBar>(R.id.holo_circular_progressbar)?.setProgress(0F)

        showWorkLayout("speed_test_content_layout")

        rootView?.findViewById<FrameLayout>(R.id.activity_speed_test_dashboard)?.visibility = View.VISIBLE

        rootView?.findViewById<TextView>(R.id.content_ping_text)?.text = pingResult
        rootView?.findViewById<UUDashboard>(R.id.dash_board)?.visibility = View.VISIBLE
        // The pointer stays hidden until the dashboard's init animation calls back, then the
        // listener shows it.
        rootView?.findViewById<UUDashPointer>(R.id.dash_pointer)?.visibility = View.GONE
        resetAppUnit()

        // With DASH_BOARD_INIT_TIME left at its default of 0, the init animation is given 0 as its
        // time.
        rootView?.findViewById<UUDashboard>(R.id.dash_board)?.initAnimation(DASH_BOARD_INIT_TIME,
                object : UUDashboard.onInitFinishListener {
                    override fun onInitFinished() {
                        this@SpeedTestFragment.rootView?.findViewById<UUDashPointer>(R.id.dash_pointer)?.visibility = View.VISIBLE
                    }
                })
        // This resets both panels to their idle state: arrows shown with no animation, progress
        // bars hidden, and result text hidden.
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

    override fun initDashBoard() {
        // When no pointer is found, the argument is never evaluated. The !! throws only if the
        // layout has a pointer but no dashboard.
        rootView?.findViewById<UUDashPointer>(R.id.dash_pointer)?.setDash(rootView?.findViewById<UUDashboard>(R.id.dash_board)!!)
    }

    fun showDownloadProgress() {
        rootView?.findViewById<ImageView>(R.id.download_speed_progress)?.visibility = View.VISIBLE
        // The bar shrinks horizontally toward its centre while its height stays fixed. Over 11400
        // ms it reaches zero width, and fillAfter holds it there.
        val scaleAnimation = ScaleAnimation(1.0f, 0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        scaleAnimation.duration = 11400L
        scaleAnimation.fillAfter = true
        rootView?.findViewById<ImageView>(R.id.download_speed_progress)?.clearAnimation()
        rootView?.findViewById<ImageView>(R.id.download_speed_progress)?.animation = scaleAnimation
        rootView?.findViewById<ImageView>(R.id.download_speed_arrow)?.animation = AnimationUtils.loadAnimation(UUSpeedApplication.getContext(), R.anim.arrow_shake_)
        if (UUSpeedApplication.isLightMode()) {
            rootView?.findViewById<UUDashboard>(R.id.dash_board)?.setProcessColor(Color.parseColor("#FF132E7B"))
        } else {
            rootView?.findViewById<UUDashboard>(R.id.dash_board)?.setProcessColor(Color.parseColor("#5894f0"))
        }
        initSpeedTestDownloadLineAnimation()
    }

    fun showUploadProgress() {
        rootView?.findViewById<ImageView>(R.id.upload_speed_progress)?.visibility = View.VISIBLE
        val scaleAnimation = ScaleAnimation(1.0f, 0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        scaleAnimation.duration = 11400L
        scaleAnimation.fillAfter = true
        rootView?.findViewById<ImageView>(R.id.upload_speed_progress)?.clearAnimation()
        rootView?.findViewById<ImageView>(R.id.upload_speed_progress)?.animation = scaleAnimation
        rootView?.findViewById<ImageView>(R.id.upload_speed_arrow)?.animation = AnimationUtils.loadAnimation(UUSpeedApplication.getContext(), R.anim.arrow_shake_)
        if (UUSpeedApplication.isLightMode()) {
            rootView?.findViewById<UUDashboard>(R.id.dash_board)?.setProcessColor(Color.parseColor("#FF27D55B"))
        } else {
            rootView?.findViewById<UUDashboard>(R.id.dash_board)?.setProcessColor(Color.parseColor("#64cdaa"))
        }
        initSpeedTestUploadLineAnimation()
    }

    fun initSpeedTestUploadLineAnimation() {
        // Only one of the up and down line panels is visible at a time.
        rootView?.findViewById<RelativeLayout>(R.id.final_result_speed_test_up)?.visibility = View.VISIBLE
        rootView?.findViewById<RelativeLayout>(R.id.final_result_speed_test_down)?.visibility = View.GONE

        val translateAnimation: TranslateAnimation
        // X runs from 0 to one own width to the right, and Y from one own height below to one own
        // height above.
        translateAnimation = TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.RELATIVE_TO_SELF
                , 1f, TranslateAnimation.RELATIVE_TO_SELF, 1f, TranslateAnimation.RELATIVE_TO_SELF, -1f)

        rootView?.findViewById<LinearLayout>(R.id.final_result_speed_test_up_line1)?.clearAnimation()
        rootView?.findViewById<LinearLayout>(R.id.final_result_speed_test_up_line2)?.clearAnimation()
        rootView?.findViewById<LinearLayout>(R.id.final_result_speed_test_up_line3)?.clearAnimation()
        translateAnimation.duration = 2280L
        translateAnimation.repeatMode = TranslateAnimation.RESTART
        translateAnimation.repeatCount = TranslateAnimation.INFINITE
        translateAnimation.fillBefore = true

        // All three lines share one Animation object, so they loop in step. Clearing them first
        // drops any earlier run.
        rootView?.findViewById<LinearLayout>(R.id.final_result_speed_test_up_line1)?.animation = translateAnimation
        rootView?.findViewById<LinearLayout>(R.id.final_result_speed_test_up_line2)?.animation = translateAnimation
        rootView?.findViewById<LinearLayout>(R.id.final_result_speed_test_up_line3)?.animation = translateAnimation

    }

    private fun showIconAds() {

        // Falls back to the third-party icon ad config when the own one has nothing to show
        var icon_ads_data = Gson().fromJson(getIconAdsConfig(), AdsConfigBean::class.java)
        if (AdsModel.isShowAds(icon_ads_data).isEmpty()) {
            icon_ads_data = Gson().fromJson(getThirdIconAdsConfig(), AdsConfigBean::class.java)
        }

        val path = AdsModel.isShowAds(icon_ads_data)
        if (path.isNotEmpty()) {
            rootView?.findViewById<GifImageView>(R.id.icon_ads_gif_iv)?.visibility = View.VISIBLE
            // The link and title always come from the first row of whichever config was kept, the
            // own one or the third-party fallback.
            val url = icon_ads_data.data.rows[0].link_url
            val adids_name = icon_ads_data.data.rows[0].name

            val filePath = File(path)
            val imageUri = Uri.fromFile(filePath)
            val imagePath = filePath.getPath()
            // The check is case-sensitive. A path ending in ".GIF" is decoded as a still bitmap
            // and will not animate.
            if (imagePath.endsWith(".gif")) {
                val gifDrawable = GifDrawable(UUSpeedApplication.getContext().contentResolver, imageUri)
                Logger.d(gifDrawable.toString())
                rootView?.findViewById<GifImageView>(R.id.icon_ads_gif_iv)?.setImageDrawable(gifDrawable)
            } else {
                val bitmap = MediaStore.Images.Media.getBitmap(UUSpeedApplication.getContext().contentResolver, imageUri)
                rootView?.findViewById<GifImageView>(R.id.icon_ads_gif_iv)?.setImageBitmap(bitmap)
            }

            rootView?.findViewById<GifImageView>(R.id.icon_ads_gif_iv)?.setOnClickListener(object : View.OnClickListener {
                var lastClickTime: Long = 0
                override fun onClick(v: View?) {
                    // Every tap is counted here, including taps the one-second throttle below then
                    // ignores.
                    ads_icon_action++
                    val currentTime = System.currentTimeMillis()
                    // Only taps more than 1000 ms after the last accepted one open the page.
                    // lastClickTime starts at 0, so the first tap always passes, and each call to
                    // showIconAds attaches a fresh listener with its own clock.
                    if (currentTime - lastClickTime > 1000) {
                        lastClickTime = currentTime

                        // With an empty link the tap is still counted but nothing opens.
                        if (url.isNotEmpty()) {
                            val intent = Intent(activity as MainActivity,
                                AdsWebviewActivity::class.java)
                            intent.putExtra("url", url)
                            // The title extra is set only when the row name is non-null.
                            adids_name?.let { intent.putExtra("title", it) }
                            startActivity(intent)
                        }
                    }
                }
            })
        }
    }
}
