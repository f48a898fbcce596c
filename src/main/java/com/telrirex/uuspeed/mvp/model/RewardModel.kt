/*
 * Builds signed requests for reward packages, placing an order and querying an order. Each method
 * joins fixed and caller-supplied keys into a query string and signs that string with
 * Tools.getSignatureString. It appends the signature as the last key, sign, and passes the result
 * through NetUtils.authEncode. It then calls a RetrofitManager.service endpoint composed with
 * SchedulerUtils.ioToMain(). The three methods differ only in one extra key and the endpoint they
 * call.
 */
package com.telrirex.uuspeed.mvp.model

import android.content.Context

import com.telrirex.uuspeed.mvp.model.bean.OrderQueryBean
import com.telrirex.uuspeed.mvp.model.bean.RewardPackageBean
import com.telrirex.uuspeed.mvp.model.bean.UnifiedOrderBean
import com.telrirex.uuspeed.rx.scheduler.SchedulerUtils
import com.telrirex.uuspeed.utils.NetUtils
import com.telrirex.uuspeed.utils.RetrofitManager
import com.telrirex.uuspeed.utils.Tools

import io.reactivex.Observable

class RewardModel {
    fun getVIPPackage(context: Context, ident: String, token: String): Observable<RewardPackageBean> {
        // Keys are in alphabetical order and values are inserted as given; sign covers exactly
        // this string, so changing any key, value or their order changes the signature.
        val rawUrl = "app_type=1001&" +
                "device_imei=" + Tools.getInstance().getIMEI(context) +
                "&ident=" + ident +
                "&token=" + token
        val sign = Tools.getInstance().getSignatureString(rawUrl)
        val url = "$rawUrl&sign=$sign"
        return RetrofitManager.service.reward(NetUtils.authEncode(url)).compose(SchedulerUtils.ioToMain())
    }

    /**
     * Sends the same keys as getVIPPackage plus package_id, placed between ident and token to keep
     * the alphabetical order.
     */
    fun unifiedorder(context: Context, ident: String, token: String, package_id: String): Observable<UnifiedOrderBean> {
        val rawUrl = "app_type=1001&" +
                "device_imei=" + Tools.getInstance().getIMEI(context) +
                "&ident=" + ident +
                "&package_id=" + package_id +
                "&token=" + token
        val sign = Tools.getInstance().getSignatureString(rawUrl)
        val url = "$rawUrl&sign=$sign"
        return RetrofitManager.service.rewardorder(NetUtils.authEncode(url)).compose(SchedulerUtils.ioToMain())
    }

    fun orderquery(context: Context, ident: String, token: String, prepay_id: String): Observable<OrderQueryBean> {
        val rawUrl = "app_type=1001&" +
                "device_imei=" + Tools.getInstance().getIMEI(context) +
                "&ident=" + ident +
                "&prepay_id=" + prepay_id +
                "&token=" + token
        val sign = Tools.getInstance().getSignatureString(rawUrl)
        val url = "$rawUrl&sign=$sign"
        return RetrofitManager.service.rewardquery(NetUtils.authEncode(url)).compose(SchedulerUtils.ioToMain())
    }
}
