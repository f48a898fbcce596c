/*
 * Shows the final download speed on the dashboard, then schedules delayed work on a Handler:
 * ShowDownloadRunnable at 2200 ms, and at 4000 ms either the failure runnable or the start of the
 * upload phase. A failure also writes a reason into historyData.share_url and passes historyData
 * to the error log.
 */
package com.telrirex.uuspeed.ui.fragment

import android.content.Context
import android.os.Handler

import com.orhanobut.logger.Logger
import com.telrirex.uuspeed.utils.Tools

internal class DownloadValueAction (val speedTestFragment: SpeedTestFragment, val totalSpeed: Float) : (Context)-> Unit {
    override fun invoke(context: Context) {
        speedTestFragment.showDashBoard(totalSpeed, "download_final")
        // This runs at 2200 ms, before the upload or the failure view at 4000 ms.
        Handler().postDelayed(ShowDownloadRunnable(this), 2200)
        Logger.d("Real:" + totalSpeed + " Show:" + Tools.formateKbpsToTarget(totalSpeed.toString(), speedTestFragment.app_unit).toDouble())
        //下载失败
        if (totalSpeed == 0f || !(Tools.formateKbpsToTarget(totalSpeed.toString(), speedTestFragment.app_unit).toDouble() > 0)) {
            Handler().postDelayed(ShowSpeedTestFailedRunnable(this), 4000)
            speedTestFragment.historyData.share_url = "下载-速度为0:" + speedTestFragment.historyData.server_status
            Tools.initErrorLog(speedTestFragment.historyData)
        } else {
            Handler().postDelayed(StartUploadRunnable(this),4000)
        }
    }
}
