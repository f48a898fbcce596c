package com.telrirex.uuspeed.ui.activity

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.orhanobut.logger.Logger
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.base.BaseActivity
import com.telrirex.uuspeed.utils.ToastUtils

/**
 * Open-screen ad over the screen that started it (MainActivity at start-up, the "support" row of
 * AboutFragment); it finishes back to that screen. Extras: "splash_rit" is the ad slot,
 * "mIsExpress" asks for the slot's express (template) ad instead of an image ad,
 * "should_time_over" finishes the screen AD_TIME_OVER ms after it opened, and "error_hint" shows a
 * hint when no ad can be shown. Without "should_time_over" a shown ad stays until the user closes
 * it (its skip button) or goes back.
 */
class SplashActivity : BaseActivity() {

    companion object {
        private const val AD_TIME_OVER = 5000L
    }

    private var codeId = ""
    private var mIsExpress = false
    private var shouldTimeOver = false
    private var errorHint = false

    private val handler = Handler(Looper.getMainLooper())
    private val timeOver = Runnable { finish() }

    override fun layoutId(): Int = R.layout.activity_splash

    override fun initData() {
        codeId = intent.getStringExtra("splash_rit") ?: ""
        mIsExpress = intent.getBooleanExtra("mIsExpress", false)
        shouldTimeOver = intent.getBooleanExtra("should_time_over", false)
        errorHint = intent.getBooleanExtra("error_hint", false)
    }

    override fun initView() {

    }

    override fun start() {
        if (shouldTimeOver) {
            handler.postDelayed(timeOver, AD_TIME_OVER)
        }
        loadSplashAd()
    }

    override fun onDestroy() {
        handler.removeCallbacks(timeOver)
        super.onDestroy()
    }

    private fun loadSplashAd() {
        val metrics = resources.displayMetrics
        val builder = AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
        // An express ad is sized in dp and drawn by the SDK; an image ad is asked for in pixels.
        if (mIsExpress) {
            builder.setExpressViewAcceptedSize(metrics.widthPixels / metrics.density,
                    metrics.heightPixels / metrics.density)
        } else {
            builder.setImageAcceptedSize(metrics.widthPixels, metrics.heightPixels)
        }
        TTAdSdk.getAdManager().createAdNative(this).loadSplashAd(builder.build(),
                object : TTAdNative.SplashAdListener {
                    override fun onError(code: Int, message: String?) {
                        Logger.d("splash ad error:$code $message")
                        adFailed()
                    }

                    override fun onTimeout() {
                        Logger.d("splash ad load timeout")
                        adFailed()
                    }

                    override fun onSplashAdLoad(ad: TTSplashAd?) {
                        if (ad == null) {
                            adFailed()
                            return
                        }
                        showSplashAd(ad)
                    }
                })
    }

    private fun showSplashAd(ad: TTSplashAd) {
        ad.setSplashInteractionListener(object : TTSplashAd.AdInteractionListener {
            override fun onAdClicked(view: View?, type: Int) {
                Logger.d("splash ad click")
            }

            override fun onAdShow(view: View?, type: Int) {
                Logger.d("splash ad show")
            }

            override fun onAdSkip() {
                finish()
            }

            override fun onAdTimeOver() {
            }
        })
        findViewById<FrameLayout>(R.id.splash_container)?.apply {
            removeAllViews()
            addView(ad.splashView)
        }
    }

    private fun adFailed() {
        if (errorHint) {
            ToastUtils.showToast(this, getString(R.string.splash_ad_error_hint))
        }
        finish()
    }
}
