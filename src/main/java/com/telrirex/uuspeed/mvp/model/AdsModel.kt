/*
 * Fetches ad configurations and reward lists from the server, and decides whether a cached ad
 * image can be shown. Each request builds a query string, appends a signature computed over it,
 * encodes it with NetUtils.authEncode, and runs on IO with results delivered on the main thread.
 * The last known configs are kept as JSON strings in preferences, one per ad kind. The companion's
 * isShowAds chains the row, time-window, channel and cached-file checks, and returns a local image
 * path or an empty string.
 */
package com.telrirex.uuspeed.mvp.model

import android.content.Context

import com.meituan.android.walle.WalleChannelReader
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.mvp.model.bean.AdsConfigBean
import com.telrirex.uuspeed.mvp.model.bean.RewardQueryListBean
import com.telrirex.uuspeed.rx.scheduler.SchedulerUtils
import com.telrirex.uuspeed.utils.DisplayManager
import com.telrirex.uuspeed.utils.NetUtils
import com.telrirex.uuspeed.utils.Preference
import com.telrirex.uuspeed.utils.RetrofitManager
import com.telrirex.uuspeed.utils.Tools

import io.reactivex.Observable

import java.io.File

class AdsModel {

    /**
     * Each default has status 0 and no rows, so a config that was never saved fails the status ==
     * 1 and non-empty-rows checks in isShowAds.
     */
    var screenAdsConfig : String by Preference("screen_ads", "{\"status\":0,\"data\":{\"rows\":[]},\"message\":\"SUCCESS\",\"timestamp\":1534259820,\"error_code\":\"\"}")
    var iconAdsConfig : String by Preference("icon_ads", "{\"status\":0,\"data\":{\"rows\":[]},\"message\":\"SUCCESS\",\"timestamp\":1534259820,\"error_code\":\"\"}")
    var bannerAdsConfig : String by Preference("banner_ads", "{\"status\":0,\"data\":{\"rows\":[]},\"message\":\"SUCCESS\",\"timestamp\":1534259820,\"error_code\":\"\"}")

    var thirdAdsConfig : String by Preference("third_ads", "{\"status\":0,\"data\":{\"rows\":[]},\"message\":\"SUCCESS\",\"timestamp\":1534259820,\"error_code\":\"\"}")
    var thirdIconAdsConfig : String by Preference("third_icon_ads", "{\"status\":0,\"data\":{\"rows\":[]},\"message\":\"SUCCESS\",\"timestamp\":1534259820,\"error_code\":\"\"}")

    var csjAdsConfig : String by Preference("csj_screen_ads", "{\"status\":0,\"data\":{\"rows\":[]},\"message\":\"SUCCESS\",\"timestamp\":1534259820,\"error_code\":\"\"}")

    var yybAdsConfig : String by Preference("yyb_screen_ads", "{\"status\":0,\"data\":{\"rows\":[]},\"message\":\"SUCCESS\",\"timestamp\":1534259820,\"error_code\":\"\"}")

    var newAdsConfig : String by Preference("new_screen_ads", "{\"status\":0,\"data\":{\"rows\":[]},\"message\":\"SUCCESS\",\"timestamp\":1534259820,\"error_code\":\"\"}")

    /**
     * 广告配置接口
     */
    fun getAds(ad_type : Int ): Observable<AdsConfigBean> {
        // The signature covers the string before sign is appended, so sign is never part of its
        // own input.
        var params = "ad_type=" + ad_type + "&app_type=1001&data_type=json"
        params += "&sign=" + Tools.getInstance().getSignatureString(params)
        return RetrofitManager.service
                .getAdsData(NetUtils.authEncode(params))
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * 活动积分列表接口
     */
    fun rewardquerylist(context : Context, ident : String, token : String) : Observable<RewardQueryListBean> {
        // Uses the same signing and encoding scheme as getAds, with the device IMEI, ident and
        // token placed ahead of the signature.
        var params = "app_type=1001&device_imei=" + Tools.getInstance().getIMEI(context) + "&ident=" + ident + "&token=" + token
        params += "&sign=" + Tools.getInstance().getSignatureString(params)
        return RetrofitManager.service
                .rewardquerylist(NetUtils.authEncode(params))
                .compose(SchedulerUtils.ioToMain())
    }

    companion object {

        // 代表官宣
        const val SCORE_AD_TYPE = 1
        // 代表插屏
        const val INSERT_AD_TYPE = 2
        // 代表ICON
        const val ICON_AD_TYPE = 3
        /**
         * Each tag string equals the preference key of the matching delegated config field above.
         */
        const val ICON_AD_TAG = "icon_ads"

        // 代表开屏
        const val SCREEN_AD_TYPE = 4
        const val SCREEN_AD_TAG = "screen_ads"

        // 代表BANNER
        const val BANNER_AD_TYPE = 5
        const val BANNER_AD_TAG = "banner_ads"

        // 代表第三方广告
        const val THIRD_AD_TYPE = 6
        const val THIRD_AD_TAG = "third_ads"

        // 代表穿山甲ICON广告
        const val THIRD_ICON_AD_TYPE = 7
        const val THIRD_ICON_AD_TAG = "third_icon_ads"

        // 代表穿山甲开屏广告
        const val CSJ_AD_TYPE = 8
        const val CSJ_AD_TAG = "csj_screen_ads"

        // 代表应用宝
        const val YYB_AD_TYPE = 10
        const val YYB_AD_TAG = "yyb_screen_ads"

        const val NEW_AD_TYPE = 13
        const val NEW_AD_TAG = "new_screen_ads"

        fun isContainsMarket(config: AdsConfigBean): Boolean {
            // Falls back to "other" when no channel is written into the package.
            val channel = WalleChannelReader.getChannel(UUSpeedApplication.context, "other")
            // Only the first row is checked, and contains is a substring match on app_market_from,
            // so any listed name that includes the channel text also matches.
            return config.data.rows.isNotEmpty() && config.data.rows[0].app_market_from.isNotEmpty() && config.data.rows[0].app_market_from.contains(channel.toString())
        }

        fun getImageFileName(imgUrl : String) : String {
            // The same URL always maps to the same file name: the signature of the URL plus the
            // text after the last dot of its last path segment, which is empty when there is no
            // dot.
            return Tools.getInstance().getSignatureString(imgUrl) + "." + File(imgUrl).extension
        }

        fun isAdsShowTime(adsConfigBean: AdsConfigBean): Boolean {
            try {
                // Both bounds come from the first row; an empty row list or an unparsable time
                // throws, lands in the catch and hides the ad.
                val startTime = Tools.stringToLong(adsConfigBean.data.rows[0].start_time, "yyyy-MM-dd HH:mm:ss")
                val endTime = Tools.stringToLong(adsConfigBean.data.rows[0].end_time, "yyyy-MM-dd HH:mm:ss")
                val current = System.currentTimeMillis()
                // True only when start_time + 1 <= now <= end_time - 1 in milliseconds; for
                // example, start 1000 and end 5000 accept now from 1001 through 4999.
                return !(startTime + 1 > current || endTime - 1 < current)
            } catch (e: Exception) {
                return false
            }
        }
        fun getImageUrl(adsConfigBean: AdsConfigBean): String{
            // A DisplayManager.dip() value of 480 or more takes img_url_2, 320 to 479 takes
            // img_url_1, and anything lower takes img_url; for example, 400 gives img_url_1.
            return if (DisplayManager.dip() >= 480){
                adsConfigBean.data.rows[0].img_url_2
            }else if (DisplayManager.dip() >= 320){
                adsConfigBean.data.rows[0].img_url_1
            }else{
                adsConfigBean.data.rows[0].img_url
            }
        }

        fun isShowAds(config : AdsConfigBean): String{
            // The rows.isNotEmpty test comes before getImageUrl, isAdsShowTime and
            // isContainsMarket, which all read rows[0]. Moving it later would throw on an empty
            // config.
            if (config.status == 1 && config.data.rows.isNotEmpty() && AdsModel.getImageUrl(config).isNotEmpty() && AdsModel.isAdsShowTime(config) && AdsModel.isContainsMarket(config)) {
                val url = AdsModel.getImageUrl(config)
                val imgName = AdsModel.getImageFileName(url)
                // ADS_FLODER already starts with a slash, so the joined path holds a double slash,
                // which java.io.File collapses.
                val path = UUSpeedApplication.context.filesDir.absolutePath + "/" + ADS_FLODER +  "/" + imgName
                val cacheFile = File(path)
                // A config that passes every check still yields an empty string until its image
                // file exists on disk.
                if (cacheFile.exists()) {
                    return cacheFile.path
                }
            }
            return ""
        }

        const val ADS_FLODER = "/uuspeed/ads"

    }
}
