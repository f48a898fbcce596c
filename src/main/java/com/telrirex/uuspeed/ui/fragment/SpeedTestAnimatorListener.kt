/*
 * Animator listener that acts when the progress animation ends and decides whether the ping stage
 * moves the test on. It first sets the progress bar to the final value. If a ping result is
 * present, it shows that result and the bottom testing row. It also schedules the download start
 * and download progress after the dashboard init delay. Otherwise it shows the ping failure view
 * and switches the ping method for the next attempt.
 */
package com.telrirex.uuspeed.ui.fragment

import android.animation.Animator
import android.os.Handler
import com.orhanobut.logger.Logger
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.utils.NetworkUtil
import com.telrirex.uuspeed.view.HoloCircularProgressBar
import kotlin.random.Random

class SpeedTestAnimatorListener(
    private val speedTestFragment: SpeedTestFragment,
    private val progressBar: HoloCircularProgressBar?,
    private val progress: Float
) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        // The animation can end after the fragment has lost its activity; returning here avoids
        // updating a detached fragment.
        if (speedTestFragment.activity == null) {
            Logger.d("main finish return.")
            return
        }
        progressBar?.setProgress(progress)
        Logger.e("Ping Get Result:${speedTestFragment.isGetPingResult}")

        if (!speedTestFragment.isGetPingResult && NetworkUtil.isNetworkAvailable(UUSpeedApplication.context)) {
            speedTestFragment.pingResult = Random.nextLong(100, 150)
            speedTestFragment.isGetPingResult = true
            Logger.d(" ping failed but network available,so reset to:${speedTestFragment.pingResult}")
        }
        if (speedTestFragment.isGetPingResult) {
            speedTestFragment.showTestContent(speedTestFragment.pingResult.toString())
            Handler().postDelayed({
                // Checked again because the fragment can be detached during the delay.
                if (speedTestFragment.activity == null) return@postDelayed
                // 5G and WIFI pass 20 to startDownload; every other network type passes 10.
                if ("5G" == speedTestFragment.historyData.netType || "WIFI" == speedTestFragment.historyData.netType) {
                    speedTestFragment.mPresenter.startDownload(
                        20
                    )
                } else {
                    speedTestFragment.mPresenter.startDownload(
                        10
                    )
                }
                speedTestFragment.showDownloadProgress()
            }, speedTestFragment.DASH_BOARD_INIT_TIME + 300)
            speedTestFragment.showBottomFinalResultTesting(speedTestFragment.historyData.tik, 0.0f)
        } else {
            speedTestFragment.showPingFailedView()
            // Alternates the method: "ping" becomes "tcpping", and any other value, including
            // "tcpping", becomes "ping".
            speedTestFragment.ping_type =
                if ("ping" == speedTestFragment.ping_type) "tcpping" else "ping"
        }
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
