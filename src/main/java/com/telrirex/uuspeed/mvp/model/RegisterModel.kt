/*
 * Builds signed requests for a speed-test backend and keeps persisted test settings. Each request
 * method joins key=value pairs into one query string in a fixed key order. It then appends
 * "&sign=" plus Tools.getSignatureString of that string and passes the whole text through
 * NetUtils.authEncode. The result goes to the matching RetrofitManager.service endpoint, composed
 * with SchedulerUtils.ioToMain(). takeRedPacket is the exception: it sends its fields as separate
 * arguments with only the signature. The Preference-backed properties store server-supplied
 * settings under the companion keys, and lastUpdateTime flows back into the register request.
 */
package com.telrirex.uuspeed.mvp.model

import android.content.Context

import com.telrirex.uuspeed.mvp.model.bean.CommentBean
import com.telrirex.uuspeed.mvp.model.bean.IPBean
import com.telrirex.uuspeed.mvp.model.bean.MedalListBean
import com.telrirex.uuspeed.mvp.model.bean.RankResultBean
import com.telrirex.uuspeed.mvp.model.bean.ServerConfigBean
import com.telrirex.uuspeed.mvp.model.bean.SmsResultBean
import com.telrirex.uuspeed.rx.scheduler.SchedulerUtils
import com.telrirex.uuspeed.utils.ExtraWifiBean
import com.telrirex.uuspeed.utils.NetUtils
import com.telrirex.uuspeed.utils.Preference
import com.telrirex.uuspeed.utils.RetrofitManager
import com.telrirex.uuspeed.utils.Tools

import io.reactivex.Observable

import java.util.ArrayList

/**
 * The only state is the Preference-delegated settings and two in-memory lists, so separate
 * instances share the persisted values but not the lists.
 */
class RegisterModel {
    /**
     * Read and written under V2_UPLOAD with default false; nothing in this class reads it.
     */
    var v2upload:Boolean by Preference(V2_UPLOAD,false)
    /**
     * Sent as last_update in requestRegisterData, so until a value is stored the register request
     * carries "0".
     */
    var lastUpdateTime:String by Preference(LAST_UPDATE_TIME,"0")
    var pingUrl:String by Preference(PING_URL,"www.qq.com")
    /**
     * Entries are separated by "%%divide%%" and each has the form "id&url"; this default has one
     * entry, id 2. The serverUrl() call is evaluated when the delegate is created, so it uses the
     * server URL current at construction.
     */
    var uploadUrls:String by Preference(UPLOAD_URL,"2&${RetrofitManager.serverUrl()}speed/uptext.php%%divide%%")
    var downloadUrls:String by Preference(DOWNLOAD_URL,"1&http://down.360safe.com/setup.exe%%divide%%2&http://static.iqiyi.com/ext/common/IQIYIsetup_appstore.exe%%divide%%3&http://dldir1.qq.com/qqfile/qq/QQ6.7/13458/QQ6.7.exe%%divide%%4&http://down.360safe.com/setup.exe%%divide%%5&http://static.iqiyi.com/ext/common/IQIYIsetup_appstore.exe%%divide%%6&http://dldir1.qq.com/qqfile/qq/QQ6.7/13458/QQ6.7.exe%%divide%%7&http://down.360safe.com/setup.exe%%divide%%8&http://static.iqiyi.com/ext/common/IQIYIsetup_appstore.exe%%divide%%9&http://dldir1.qq.com/qqfile/qq/QQ6.7/13458/QQ6.7.exe%%divide%%10&http://dldir1.qq.com/qqfile/qq/QQ6.7/13458/QQ6.7.exe%%divide%%11&http://down.360.cn/360sd/360sd_plus_5.0.0.8120A.exe%%divide%%12&http://down.360.cn/360sd/360sd_plus_5.0.0.8120A.exe%%divide%%13&http://down.360.cn/360sd/360sd_plus_5.0.0.8120A.exe%%divide%%14&http://down.360.cn/360sd/360sd_plus_5.0.0.8120A.exe%%divide%%15&http://down.360.cn/360sd/360sd_plus_5.0.0.8120A.exe%%divide%%16&http://down.360.cn/360sd/360sd_plus_5.0.0.8120A.exe%%divide%%17&http://down.360.cn/360sd/360sd_plus_5.0.0.8120A.exe%%divide%%18&http://down.360.cn/360sd/360sd_plus_5.0.0.8120A.exe%%divide%%19&http://down.360.cn/360sd/360sd_plus_5.0.0.8120A.exe%%divide%%20&http://down.360.cn/360sd/360sd_plus_5.0.0.8120A.exe")

    /**
     * The returned Observable comes straight from the service call; this method only builds and
     * signs the payload.
     */
    fun requestRegisterData(context: Context,netType:String,signalValue:String,longitude:Double, latitude:Double,lac:String,cid:String,app_from:String,ident:String,token:String): Observable<ServerConfigBean> {
        // Without a logged-in identity, ident and token are left out of the request
        val str = if(ident.isEmpty()) {
            "app_from=$app_from&app_type=1001&cell=$cid&data_type=json&device_brand=${Tools.getInstance().deviceManufacturer}&device_imei=${Tools.getInstance().getIMEI(context)}&device_lat=$latitude&device_lng=$longitude&device_network=$netType&device_os_type=Android&device_signal_value=$signalValue&device_type=${Tools.getInstance().deviceModel}&device_version=${Tools.getInstance().deviceVersion}&lac=$lac&lang=${Tools.getInstance().lang}&last_update=$lastUpdateTime&soft_version=${Tools.getInstance().getAppVersionName(context)}"
        }else{
            "app_from=$app_from&app_type=1001&cell=$cid&data_type=json&device_brand=${Tools.getInstance().deviceManufacturer}&device_imei=${Tools.getInstance().getIMEI(context)}&device_lat=$latitude&device_lng=$longitude&device_network=$netType&device_os_type=Android&device_signal_value=$signalValue&device_type=${Tools.getInstance().deviceModel}&device_version=${Tools.getInstance().deviceVersion}&ident=$ident&lac=$lac&lang=${Tools.getInstance().lang}&last_update=$lastUpdateTime&soft_version=${Tools.getInstance().getAppVersionName(context)}&token=$token"
        }
        // The signature covers only str, not the sign field itself. Any change to a key, a value
        // or their order changes the sign, so both branches above must stay in step with what is
        // signed.
        val step = str+"&sign="+Tools.getInstance().getSignatureString(str)
        // authEncode is applied to the full signed text, sign included, and ioToMain sets the
        // threads the caller observes on.
        return RetrofitManager.service.registerDevice(NetUtils.authEncode(step)).compose(SchedulerUtils.ioToMain())
    }

    /**
     * Unlike requestRegisterData, this method has no branch on ident: ident and token are always
     * in the payload, even when empty.
     */
    fun getResultRankData(context: Context,netType:String,signalValue:String,upload_value:String,download_value:String,
                          pingValue:String,server_status:String,test_address:String,lac:String,
                          cid:String,longitude:Double, latitude:Double,extraWifiBean:ExtraWifiBean,
                          red_packet:String,ident: String,token: String,region_name:String,city_name:String): Observable<RankResultBean> {
       // The ExtraWifiBean fields are flattened into hgw_ping_*, wifi_* and wifi_dns_ip keys. Keys
       // here are in a fixed order that is not purely alphabetical (wifi_nearby_ssid comes before
       // wifi_link_speed), and the signature depends on that order.
       val str="app_type=1001&cell=$cid&city_name=$city_name&data_type=json&device_imei=${Tools.getInstance().getIMEI(context)}&device_lat=$latitude&device_lng=$longitude&device_network=$netType&device_signal_value=$signalValue&download_value=$download_value&hgw_ping_ip=${extraWifiBean.hgw_ip}&hgw_ping_value=${extraWifiBean.hgw_value}&ident=$ident&lac=$lac&lang=${Tools.getInstance().lang}&ping_value=$pingValue&red_packet=$red_packet&region_name=$region_name&server_status=$server_status&soft_version=${Tools.getInstance().getAppVersionName(context)}&test_address=$test_address&token=$token&upload_value=$upload_value&wifi_channel=${extraWifiBean.wifi_channel}&wifi_dns_ip=${extraWifiBean.dns}&wifi_nearby_ssid=${extraWifiBean.formateNearbySSID}&wifi_link_speed=${extraWifiBean.linkSpeed}&wifi_ssid=${extraWifiBean.wifi_ssid}&wifi_type=${extraWifiBean.wifi_type}"
        val step=str+"&sign="+Tools.getInstance().getSignatureString(str)
        return RetrofitManager.service.resultRank(NetUtils.authEncode(step)).compose(SchedulerUtils.ioToMain())
    }

    /**
     * Carries the same fields as logout and differs only in the endpoint called.
     */
    fun getmedallist(context: Context, ident: String,token: String): Observable<MedalListBean> {
        val str="app_type=1001&device_imei=${Tools.getInstance().getIMEI(context)}&ident=$ident&token=$token"
        val step = str+"&sign="+Tools.getInstance().getSignatureString(str)
        return RetrofitManager.service.getmedallist(NetUtils.authEncode(step))
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * The signature is computed over str, but the values are passed as separate arguments without
     * authEncode. Each argument must therefore equal its value in str, including the literal
     * "1001" for app_type.
     */
    fun takeRedPacket(context: Context, red_packet_token: String, ident: String, token: String): Observable<SmsResultBean> {
        val str="app_type=1001&device_imei=${Tools.getInstance().getIMEI(context)}&ident=$ident&red_packet_token=$red_packet_token&token=$token"
        return RetrofitManager.service.takeRedPacket("1001", Tools.getInstance().getIMEI(context), ident, red_packet_token,Tools.getInstance().getSignatureString(str),token)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Reports the measured values and a remark without ident or token, so it works without a
     * logged-in identity.
     */
    fun error(context: Context, device_network: String, device_signal_value: String, ping_value: String, download_value: String, upload_value: String, remark: String): Observable<SmsResultBean> {
        val str="app_type=1001&device_imei=${Tools.getInstance().getIMEI(context)}&device_network=$device_network&device_signal_value=$device_signal_value&download_value=$download_value&ping_value=$ping_value&remark=$remark&upload_value=$upload_value"
        val step = str+"&sign="+Tools.getInstance().getSignatureString(str)
        return RetrofitManager.service.error(NetUtils.authEncode(step)).compose(SchedulerUtils.ioToMain())
    }

    /**
     * The only payload here without app_type; device_type comes from the caller rather than from
     * Tools.
     */
    fun comment(context: Context, device_network: String, device_type: String, download_value: String, mobile: String, ping_value: String, signal_value: String, star: String, test_address: String, upload_value: String): Observable<CommentBean> {
        val str="device_imei=${Tools.getInstance().getIMEI(context)}&device_network=$device_network&device_type=$device_type&download_value=$download_value&mobile=$mobile&ping_value=$ping_value&signal_value=$signal_value&star=$star&test_address=$test_address&upload_value=$upload_value"
        val step = str+"&sign="+Tools.getInstance().getSignatureString(str)
        return RetrofitManager.service.comment(NetUtils.authEncode(step)).compose(SchedulerUtils.ioToMain())
    }

    /**
     * The smallest payload: only the IMEI is signed and sent.
     */
    fun iprequest(context: Context): Observable<IPBean> {
        val str="device_imei="+Tools.getInstance().getIMEI(context)
        val step = str+"&sign="+Tools.getInstance().getSignatureString(str)
        return RetrofitManager.service.iprequest(NetUtils.authEncode(step))
                .compose(SchedulerUtils.ioToMain())
    }

    fun logout(context: Context, ident: String, token: String): Observable<SmsResultBean> {
        val str="app_type=1001&device_imei=${Tools.getInstance().getIMEI(context)}&ident=$ident&token=$token"
        val step = str+"&sign="+Tools.getInstance().getSignatureString(str)
        return RetrofitManager.service.logout(NetUtils.authEncode(step))
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Both lists start empty and are public and mutable; nothing in this class fills or reads
     * them.
     */
    var downloadServerIDs=ArrayList<String>()
    var uploadServerIDs=ArrayList<String>()
    /**
     * Ten hosts to ping, read at each use: the first is the stored pingUrl (the register answer's
     * ping host, default www.qq.com), the others are tried in turn when a ping fails.
     */
    val pingUrls get() = arrayOf(pingUrl, "www.baidu.com", "www.taobao.com", "www.sohu.com", "www.hao123.com", "www.360.cn", "www.sina.com.cn", "weibo.com", "www.tmall.com", "www.zhihu.com")

    /**
     * Keys under which the Preference delegates above store their values; OTHER_ADS has no
     * property in this class.
     */
    companion object {
        const val V2_UPLOAD = "v2_upload"
        const val DOWNLOAD_URL = "download_url"
        const val UPLOAD_URL = "upload_url"
        const val PING_URL = "ping_url"
        const val LAST_UPDATE_TIME = "last_update_time"
        const val OTHER_ADS="myad"
    }
}
