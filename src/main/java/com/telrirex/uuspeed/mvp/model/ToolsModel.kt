/*
 * Supplies the tools grid entries and a signed request for top-rank data. requestGridData builds a
 * fixed local list without any network call. It reads labels through UUSpeedApplication.context,
 * so that context must already be set. getTopRankData follows the same pattern as the other
 * models: build a query string, sign it, append sign, encode it with NetUtils.authEncode and call
 * the service through SchedulerUtils.ioToMain().
 */
package com.telrirex.uuspeed.mvp.model

import android.content.Context

import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.mvp.model.bean.NewTopRankBean
import com.telrirex.uuspeed.mvp.model.bean.ToolsGridBean
import com.telrirex.uuspeed.rx.scheduler.SchedulerUtils
import com.telrirex.uuspeed.utils.NetUtils
import com.telrirex.uuspeed.utils.RetrofitManager
import com.telrirex.uuspeed.utils.Tools

import io.reactivex.Observable

import java.util.ArrayList

class ToolsModel {
    fun requestGridData(): Observable<ArrayList<ToolsGridBean>> {
        // Holds ten entries, each a label and an icon resource; the add order is the list order,
        // so the signal test is at index 0 and the last entry is at index 9.
        val name = ArrayList<ToolsGridBean>()

        var item = ToolsGridBean(UUSpeedApplication.context.getString(R.string.tools_signal_test), R.drawable.tools_signal_icon)
        name.add(item)

        item = ToolsGridBean(UUSpeedApplication.context.getString(R.string.tools_wifi_diagnose), R.drawable.tools_wifi_diagnose_icon)
        name.add(item)

        item = ToolsGridBean(UUSpeedApplication.context.getString(R.string.tools_diagnose), R.drawable.tools_diagnose_icon)
        name.add(item)

        item = ToolsGridBean(UUSpeedApplication.context.getString(R.string.tools_ping_test), R.drawable.tools_ping_icon)
        name.add(item)

        item = ToolsGridBean(UUSpeedApplication.context.getString(R.string.tools_game_test), R.drawable.tools_game_icon)
        name.add(item)

        item = ToolsGridBean(UUSpeedApplication.context.getString(R.string.tools_vidio_test), R.drawable.tools_video_icon)
        name.add(item)

        item = ToolsGridBean(UUSpeedApplication.context.getString(R.string.tools_nearby), R.drawable.tools_nearby_icon)
        name.add(item)

        item = ToolsGridBean(UUSpeedApplication.context.getString(R.string.tools_rank), R.drawable.tools_rank_icon)
        name.add(item)

        // These two labels are literal strings rather than string resources, so they stay the same
        // whatever locale the other eight labels follow.
        item = ToolsGridBean("设备详情", R.drawable.tools_device_info)
        name.add(item)
        item = ToolsGridBean("流量消耗", R.drawable.gongju_xiaohao)
        name.add(item)
        // Observable.just emits the whole list as a single item and then completes.
        return Observable.just(name)
    }

    fun getTopRankData(context: Context): Observable<NewTopRankBean> {
        // Keys are again alphabetical, and lang and soft_version are read from Tools at each call.
        val rawUrl = "app_type=1001&" +
                "data_type=json&" +
                "device_imei=" + Tools.getInstance().getIMEI(context) +
                "&lang=" + Tools.getInstance().lang +
                "&soft_version=" + Tools.getInstance().getAppVersionName(context)
        val sign = Tools.getInstance().getSignatureString(rawUrl)
        val url = "$rawUrl&sign=$sign"
        return RetrofitManager.service.getNewTopTestBean(NetUtils.authEncode(url)).compose(SchedulerUtils.ioToMain())
    }
}
