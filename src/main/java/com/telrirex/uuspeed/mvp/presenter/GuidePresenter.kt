/*
 * Runs the guide screen's timing and the hand-off to MainActivity. showGuideAnimation has the
 * attached view show loading and start its animation. skip waits the given time and then opens
 * MainActivity, adding ad extras when the stored ad config yields a background. It also marks
 * first launch as done and finishes the current activity with no transition. jumpToMainActivity
 * does the same hand-off at once, without ad or first-launch handling.
 */
package com.telrirex.uuspeed.mvp.presenter

import android.app.Activity
import android.content.Intent
import android.os.Handler
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import com.telrirex.uuspeed.base.BasePresenter
import com.telrirex.uuspeed.mvp.contract.GuideContract
import com.telrirex.uuspeed.mvp.model.AdsModel
import com.telrirex.uuspeed.mvp.model.bean.AdsConfigBean
import com.telrirex.uuspeed.ui.activity.MainActivity
import com.telrirex.uuspeed.utils.Preference
import java.lang.ref.WeakReference

class GuidePresenter : BasePresenter<GuideContract.View>(), GuideContract.Presenter {

    companion object {
        /**
         * Value of 3000, which is 3 seconds if it is passed as the time to skip's postDelayed.
         */
        const val SHOW_TIME: Long = 3000
    }

    override fun showGuideAnimation() {
        checkViewAttached()
        mRootView?.showLoading()
        mRootView?.startAnimation()
    }

    fun jumpToMainActivity(context: Activity) {
        val intent = Intent(context, MainActivity::class.java).apply {
            // Always false here, matching the extra that skip sets.
            putExtra("show_bottom_animation", false)
        }
        ContextCompat.startActivity(context, intent, null)
        // Finishing the guide activity keeps it off the back stack, so Back from MainActivity does
        // not return to it.
        context.finish()
        // 去掉Activity切换动画
        context.overridePendingTransition(0, 0)
    }

    override fun skip(context: Activity, time: Long) {
        // The delayed runnable holds only a weak reference, so it does not keep the activity alive
        // during the wait.
        val contextRef = WeakReference(context)
        // Handler() binds to the calling thread's Looper, so skip must be called from a Looper
        // thread, usually the main thread.
        Handler().postDelayed({
            val context = contextRef.get() ?: return@postDelayed
            // If the user has already left, it stops here, so MainActivity is not started twice.
            if (context.isFinishing) return@postDelayed
            // 闪屏广告配置信息
            var screenAdsConfig by Preference("screen_ads",
                    "{\"status\":0,\"data\":{\"rows\":[]},\"message\":\"SUCCESS\",\"timestamp\":1534259820,\"error_code\":\"\"}")
            // When nothing is stored, the default JSON parses to a response with an empty rows
            // list.
            val adsResponse = Gson().fromJson(screenAdsConfig, AdsConfigBean::class.java)
            val intent = Intent(context, MainActivity::class.java)
            // A non-empty string from isShowAds means an ad should be shown, and it is used as the
            // background extra.
            val background = AdsModel.isShowAds(adsResponse)
            if (background.isNotEmpty()) {
                intent.run {
                    putExtra("show_ads", true)
                    putExtra("background", background)
                    // The title and link both come from the first row of the config.
                    putExtra("title", adsResponse.data.rows[0].name)
                    putExtra("link", adsResponse.data.rows[0].link_url)
                }
                Logger.d("Show Ads:${adsResponse.data.rows[0].id}" +
                        " ${adsResponse.data.rows[0].name} ${adsResponse.data.rows[0].link_url}")
            }
            intent.putExtra("show_bottom_animation", false)
            ContextCompat.startActivity(context, intent, null)
            // 是否首次进入应用
            var app_first_init by Preference("app_first_init", true)
            // Assigning through the Preference delegate persists false under "app_first_init".
            app_first_init = false
            context.finish()
            // Called after finish with 0, 0 so that no exit or enter animation plays.
            context.overridePendingTransition(0, 0)
        }, time)
    }

}
