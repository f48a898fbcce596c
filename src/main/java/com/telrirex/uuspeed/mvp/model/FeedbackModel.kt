/*
 * Builds signed requests for the feedback feature: the feedback history page by page, new replies
 * since a given time, and submitting a new feedback text. Every method takes the same path. It
 * concatenates a key=value query string from device details read through Tools, then appends a
 * sign computed over that exact string. It then passes the whole through NetUtils.authEncode and
 * hands it to the matching RetrofitManager.service call, composed with SchedulerUtils.ioToMain().
 * The class keeps no fields, so the calls share no state and may come in any order.
 */
package com.telrirex.uuspeed.mvp.model

import android.content.Context

import com.telrirex.uuspeed.mvp.model.bean.FeedbackListBean
import com.telrirex.uuspeed.mvp.model.bean.FeedbackResult
import com.telrirex.uuspeed.mvp.model.bean.NewReplyData
import com.telrirex.uuspeed.rx.scheduler.SchedulerUtils
import com.telrirex.uuspeed.utils.NetUtils
import com.telrirex.uuspeed.utils.RetrofitManager
import com.telrirex.uuspeed.utils.Tools

import io.reactivex.Observable

class FeedbackModel {

    fun getFeedbackList(context: Context, last_reply_time: Long, page: Int): Observable<FeedbackListBean> {
        // Keys are concatenated in alphabetical order, and the sign is computed over this text
        // alone, so any change to a key, a value or their order here changes the signature that is
        // sent.
        var baseString = "app_type=1001&data_type=json&device_imei=" + Tools.getInstance().getIMEI(context) +
                "&device_type=" + Tools.getInstance().deviceModel + "&lang=" + Tools.getInstance().lang +
                "&last_reply_time=" + last_reply_time + "&page=" + page
        var apiString = baseString + "&sign=" + Tools.getInstance().getSignatureString(baseString)
        return RetrofitManager.service.feedbackHistoryData(NetUtils.authEncode(apiString)).compose(SchedulerUtils.ioToMain())
    }

    fun getNewReply(context: Context, last_reply_time: Long): Observable<NewReplyData> {
        var baseString = "app_type=1001&data_type=json&device_imei=" + Tools.getInstance().getIMEI(context) +
                "&device_type=" + Tools.getInstance().deviceModel + "&last_reply_time=" + last_reply_time
        var apiString = baseString + "&sign=" + Tools.getInstance().getSignatureString(baseString)
        return RetrofitManager.service.newReply(NetUtils.authEncode(apiString)).compose(SchedulerUtils.ioToMain())
    }

    //创建一个问答
    fun sendFeedback(context: Context, feedback_content: String): Observable<FeedbackResult> {
        // Besides the keys the other two methods send, this adds device_brand and soft_version,
        // and feedback_content sits between them so the keys stay in alphabetical order.
        var baseString = "app_type=1001&data_type=json&device_brand=" + Tools.getInstance().deviceManufacturer +
                "&device_imei=" + Tools.getInstance().getIMEI(context) + "&device_type=" + Tools.getInstance().deviceModel +
                "&feedback_content=" + feedback_content + "&lang=" + Tools.getInstance().lang +
                "&soft_version=" + Tools.getInstance().getAppVersionName(context)

        var apiString = baseString + "&sign=" + Tools.getInstance().getSignatureString(baseString)
        return RetrofitManager.service.feedback(NetUtils.authEncode(apiString)).compose(SchedulerUtils.ioToMain())
    }

}
