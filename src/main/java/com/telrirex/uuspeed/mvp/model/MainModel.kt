/*
 * Issues two signed app-level requests: an update check carrying the installed version name, and
 * an upload of user event data. Both build the same alphabetically ordered query, sign it before
 * NetUtils.authEncode, and return the service Observable composed with SchedulerUtils.ioToMain().
 */
package com.telrirex.uuspeed.mvp.model

import android.content.Context

import com.telrirex.uuspeed.mvp.model.bean.FeedbackResult
import com.telrirex.uuspeed.mvp.model.bean.UpdateBean
import com.telrirex.uuspeed.rx.scheduler.SchedulerUtils
import com.telrirex.uuspeed.utils.NetUtils
import com.telrirex.uuspeed.utils.RetrofitManager
import com.telrirex.uuspeed.utils.Tools

import io.reactivex.Observable

import okhttp3.MediaType
import okhttp3.RequestBody

class MainModel {

    //检查更新
    fun checkUpdate(context: Context): Observable<UpdateBean> {
        var baseString = "app_type=1001&data_type=json&device_imei=" + Tools.getInstance().getIMEI(context) + "&soft_version=" + Tools.getInstance().getAppVersionName(context)

        var apiString = baseString + "&sign=" + Tools.getInstance().getSignatureString(baseString)
        return RetrofitManager.service.checkUpdate(NetUtils.authEncode(apiString)).compose(SchedulerUtils.ioToMain())
    }

    //上传用户行为数据
    fun uploadUserEvents(context: Context, data: String): Observable<FeedbackResult> {
        var baseString = "app_type=1001&data_type=json&device_imei=" + Tools.getInstance().getIMEI(context) + "&soft_version=" + Tools.getInstance().getAppVersionName(context)

        // The event text goes as raw bytes in an application/octet-stream body, since
        // toByteArray() encodes it as UTF-8. The sign covers only the query string, not this body.
        val requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), data.toByteArray())

        var apiString = baseString + "&sign=" + Tools.getInstance().getSignatureString(baseString)
        return RetrofitManager.service.sendUserEvents(NetUtils.authEncode(apiString), requestBody).compose(SchedulerUtils.ioToMain())
    }
}
