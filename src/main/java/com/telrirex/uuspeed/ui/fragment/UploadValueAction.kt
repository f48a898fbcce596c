/*
 * Passes the raw upload speed through uglyFormateUpload and shows the result on the dashboard. It
 * then posts UploadGraphRunnable at 1500 ms, and at 3000 ms either UploadFailedRunnable or
 * UploadSuccessRunnable.
 */
package com.telrirex.uuspeed.ui.fragment

import android.content.Context
import android.os.Handler

import com.orhanobut.logger.Logger
import com.telrirex.uuspeed.utils.Tools

internal class UploadValueAction (val fragment: SpeedTestFragment,val totalSpeed: Float) : (Context) -> Unit {
    override fun invoke(context: Context) {
        val formateUploadSpeed12 = fragment.uglyFormateUpload(totalSpeed)
        Logger.d("upload:" + totalSpeed + " ugly:" + formateUploadSpeed12)
        fragment.showDashBoard(formateUploadSpeed12, "upload_final")
        Handler().postDelayed(UploadGraphRunnable(this,formateUploadSpeed12), 1500)
        // The check uses the adjusted speed, not totalSpeed. A value that converts to 0 or less in
        // app_unit counts as failure, and the error is logged with share_url set.
        if (formateUploadSpeed12 == 0f || !((Tools.formateKbpsToTarget(formateUploadSpeed12.toString(), fragment.app_unit)).toDouble() > 0)) {
            Handler().postDelayed(UploadFailedRunnable(this), 3000)
            fragment.historyData.share_url = "上传-速度为0."
            Tools.initErrorLog(fragment.historyData)
        } else {
            Handler().postDelayed(UploadSuccessRunnable(this), 3000)
        }
    }
}
