/*
 * Builds signed request strings for three service calls (VIP package list, unified order and order
 * query) and returns each call's Observable composed with SchedulerUtils.ioToMain(). Every method
 * follows the same steps: a fixed app_type, the device IMEI read through Tools, the caller's ident
 * and token, a sign over all earlier fields, and then NetUtils.authEncode on the whole string. The
 * methods share no state, and the code does not require them to be called in any order.
 */
package com.telrirex.uuspeed.mvp.model

import android.content.Context

import com.telrirex.uuspeed.mvp.model.bean.OrderQueryBean
import com.telrirex.uuspeed.mvp.model.bean.UnifiedOrderBean
import com.telrirex.uuspeed.mvp.model.bean.VIPPackageBean
import com.telrirex.uuspeed.rx.scheduler.SchedulerUtils
import com.telrirex.uuspeed.utils.NetUtils
import com.telrirex.uuspeed.utils.RetrofitManager
import com.telrirex.uuspeed.utils.Tools

import io.reactivex.Observable

class VIPPackageModel {
    fun getVIPPackage(context: Context, ident: String, token: String): Observable<VIPPackageBean> {
        var data = "app_type=1001"
        data += "&device_imei=" + Tools.getInstance().getIMEI(context)
        data += "&ident=" + ident
        data += "&token=" + token
        // The signature covers the exact string built so far, so it must be appended last; adding,
        // removing or reordering any field above changes what gets signed.
        data += "&sign=" + Tools.getInstance().getSignatureString(data)

        // The encoded string is the only argument passed to the service method.
        return RetrofitManager.service.vippackage(NetUtils.authEncode(data)).compose(SchedulerUtils.ioToMain())
    }

    fun unifiedorder(context: Context, ident: String, token: String, package_id: String): Observable<UnifiedOrderBean> {
        var data = "app_type=1001"
        data += "&device_imei=" + Tools.getInstance().getIMEI(context)
        data += "&ident=" + ident
        // package_id sits between ident and token, and that position is part of the signed text.
        data += "&package_id=" + package_id
        data += "&token=" + token
        data += "&sign=" + Tools.getInstance().getSignatureString(data)

        return RetrofitManager.service.unifiedorder(NetUtils.authEncode(data)).compose(SchedulerUtils.ioToMain())
    }

    fun orderquery(context: Context, ident: String, token: String, prepay_id: String): Observable<OrderQueryBean> {
        var data = "app_type=1001"
        data += "&device_imei=" + Tools.getInstance().getIMEI(context)
        data += "&ident=" + ident
        // prepay_id takes the same slot that package_id takes in unifiedorder.
        data += "&prepay_id=" + prepay_id
        data += "&token=" + token
        data += "&sign=" + Tools.getInstance().getSignatureString(data)

        return RetrofitManager.service.orderquery(NetUtils.authEncode(data)).compose(SchedulerUtils.ioToMain())
    }

}
