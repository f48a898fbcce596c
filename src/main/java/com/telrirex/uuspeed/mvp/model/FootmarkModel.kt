/*
 * Requests footmark data for an account. It builds an alphabetically ordered query of app_type,
 * device_imei, ident and token and appends a sign computed over that text. It then encodes the
 * whole with NetUtils.authEncode and calls RetrofitManager.service.footmark through
 * SchedulerUtils.ioToMain().
 */
package com.telrirex.uuspeed.mvp.model

import android.content.Context

import com.telrirex.uuspeed.mvp.model.bean.FootmarkBean
import com.telrirex.uuspeed.rx.scheduler.SchedulerUtils
import com.telrirex.uuspeed.utils.NetUtils
import com.telrirex.uuspeed.utils.RetrofitManager
import com.telrirex.uuspeed.utils.Tools

import io.reactivex.Observable

class FootmarkModel {

    fun getFootmark(context: Context, ident: String, token: String): Observable<FootmarkBean> {
        var baseString = "app_type=1001&device_imei=" + Tools.getInstance().getIMEI(context) +
                "&ident=" + ident + "&token=" + token

        var apiString = baseString + "&sign=" + Tools.getInstance().getSignatureString(baseString)
        return RetrofitManager.service.footmark(NetUtils.authEncode(apiString)).compose(SchedulerUtils.ioToMain())
    }

}
