package com.telrirex.uuspeed.ui.fragment

import android.content.Context
import android.os.Handler

import com.orhanobut.logger.Logger
import com.telrirex.uuspeed.utils.Tools

/**
 * Shows the final download speed, then posts the next step on a Handler bound to the calling
 * thread's looper.
 */
internal class DownloadValueAction (val fragment: SpeedTestFragment, private val totalSpeed: Float) : (Context)-> Unit {
    override fun invoke(context: Context) {
        fragment.showDashBoard(totalSpeed, "download_final")
        // This runs at 2200 ms, before the result screen at 4000 ms.
        Handler().postDelayed(DownloadFinalRunnable(this), 2200)
        Logger.d("Real:" + totalSpeed + " Show:" + Tools.formateKbpsToTarget(totalSpeed.toString(), fragment.app_unit).toDouble())
        //下载失败
        if (totalSpeed == 0f || !(Tools.formateKbpsToTarget(totalSpeed.toString(), fragment.app_unit).toDouble() > 0)) {
            Handler().postDelayed(DownloadFailedRunnable(this), 4000)
            fragment.historyData.share_url = "下载-速度为0:" + fragment.historyData.server_status
            Tools.initErrorLog(fragment.historyData)
        } else {
            Handler().postDelayed(DownloadSuccessRunnable(this),4000)
        }
    }
}
