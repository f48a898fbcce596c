/*
 * Requests speed-test points near a location. The companion constants give the network values and
 * the distance choices in kilometres. getNearPointData puts them with the coordinates into an
 * alphabetically ordered query and appends a sign over it. It then encodes the query with
 * NetUtils.authEncode and returns the service Observable through SchedulerUtils.ioToMain().
 */
package com.telrirex.uuspeed.mvp.model

import android.content.Context

import com.telrirex.uuspeed.mvp.model.bean.NearPointData
import com.telrirex.uuspeed.rx.scheduler.SchedulerUtils
import com.telrirex.uuspeed.utils.NetUtils
import com.telrirex.uuspeed.utils.RetrofitManager
import com.telrirex.uuspeed.utils.Tools

import io.reactivex.Observable

class NearbyModel {

    companion object {
        const val ALL = "ALL"
        const val WIFI = "WIFI"
        const val G2 = "2G"
        const val G3 = "3G"
        const val G4 = "4G"
        const val G5 = "5G"

        /**
         * Distances are in kilometres: KM01 is 100 metres, KM1 is one kilometre and KM10 is ten.
         */
        const val KM01 = 0.1f
        const val KM1 = 1f
        const val KM10 = 10f

    }

    /**
     * 获取附近测速点
     *
     * @param latitude 纬度
     * @param longitude 经度
     * @param distance 传需要查询的范围  例如  0.1 表示100米
     * @param network  类型
     */
    fun getNearPointData(context: Context, latitude: Double, longitude: Double, distance: Float, network: String): Observable<NearPointData> {

        val baseString = "app_type=1001&data_type=json&device_imei=" + Tools.getInstance().getIMEI(context) +
                "&device_lat=" + latitude.toString() + "&device_lng=" + longitude.toString() +
                "&distance=" + distance + "&lang=" + Tools.getInstance().lang + "&network=" +
                network + "&soft_version=" + Tools.getInstance().getAppVersionName(context)

        var apiString = baseString + "&sign=" + Tools.getInstance().getSignatureString(baseString)
        return RetrofitManager.service.getNearPointData(NetUtils.authEncode(apiString)).compose(SchedulerUtils.ioToMain())
    }

}
