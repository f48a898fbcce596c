/*
 * Builds signed account requests: avatar upload, profile update, WeChat binding, logout and user
 * deletion. Every method forms an alphabetically keyed query string with app_type, device_imei,
 * ident and token plus its own keys. It signs that string through Tools.getSignatureString,
 * appends sign last and encodes the result with NetUtils.authEncode. It then calls a
 * RetrofitManager.service endpoint composed with SchedulerUtils.ioToMain(). Only upload_avatar
 * sends a body besides that string.
 */
package com.telrirex.uuspeed.mvp.model

import android.content.Context

import com.telrirex.uuspeed.mvp.model.bean.SmsResultBean
import com.telrirex.uuspeed.mvp.model.bean.UploadIconBean
import com.telrirex.uuspeed.rx.scheduler.SchedulerUtils
import com.telrirex.uuspeed.utils.NetUtils
import com.telrirex.uuspeed.utils.RetrofitManager
import com.telrirex.uuspeed.utils.Tools

import io.reactivex.Observable

import java.io.File

import okhttp3.MultipartBody
import okhttp3.RequestBody

class UserDetailModel {

    fun upload_avatar(context: Context, ident: String, token: String, avatar: String): Observable<UploadIconBean> {
        val rawUrl = "app_type=1001&" +
                "device_imei=" + Tools.getInstance().getIMEI(context) +
                "&ident=" + ident +
                "&token=" + token
        // avatar is a local file path; the form part takes the file's name, and because
        // RequestBody.create wraps the File, its bytes are read when the request body is written
        // rather than here.
        val file = File(avatar)
        val requestBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("avatar", file.name, RequestBody.create(MultipartBody.FORM, file))
                .build()
        // The signature covers only the query string, not the uploaded file.
        val sign = Tools.getInstance().getSignatureString(rawUrl)
        val url = "$rawUrl&sign=$sign"
        return RetrofitManager.service.upload_avatar(NetUtils.authEncode(url), requestBody).compose(SchedulerUtils.ioToMain())
    }

    fun update_user(context: Context, ident: String, token: String,
                    area_id: String,
                    avatar: String,
                    birthday: String,
                    city_id: String,
                    district_id: String,
                    nickname: String,
                    region_id: String,
                    sex: String
    ): Observable<SmsResultBean> {
        // All eight profile values plus the four common keys go in alphabetically, so device_imei
        // sits between city_id and district_id. Each value is inserted as given, so an empty
        // argument still produces its key.
        val rawUrl = "app_type=1001&" +
                "area_id=" + area_id +
                "&avatar=" + avatar +
                "&birthday=" + birthday +
                "&city_id=" + city_id +
                "&device_imei=" + Tools.getInstance().getIMEI(context) +
                "&district_id=" + district_id +
                "&ident=" + ident +
                "&nickname=" + nickname +
                "&region_id=" + region_id +
                "&sex=" + sex +
                "&token=" + token
        val sign = Tools.getInstance().getSignatureString(rawUrl)
        val url = "$rawUrl&sign=$sign"
        return RetrofitManager.service.update_user(NetUtils.authEncode(url)).compose(SchedulerUtils.ioToMain())
    }

    fun register_wechat(context: Context, ident: String, token: String, open_code: String): Observable<SmsResultBean> {
        val rawUrl = "app_type=1001&" +
                "device_imei=" + Tools.getInstance().getIMEI(context) +
                "&ident=" + ident +
                "&open_code=" + open_code +
                "&token=" + token +
                "&type=" + "2"
        val sign = Tools.getInstance().getSignatureString(rawUrl)
        val url = "$rawUrl&sign=$sign"
        return RetrofitManager.service.bind_wechat_account(NetUtils.authEncode(url)).compose(SchedulerUtils.ioToMain())
    }

    /**
     * Carries only the four common keys.
     */
    fun logout(context: Context, ident: String, token: String): Observable<SmsResultBean> {
        val rawUrl = "app_type=1001&" +
                "device_imei=" + Tools.getInstance().getIMEI(context) +
                "&ident=" + ident +
                "&token=" + token
        val sign = Tools.getInstance().getSignatureString(rawUrl)
        val url = "$rawUrl&sign=$sign"
        return RetrofitManager.service.logout(NetUtils.authEncode(url)).compose(SchedulerUtils.ioToMain())
    }

    /**
     * Sends the same keys as logout; only the endpoint, del_user, differs.
     */
    fun delUser(context: Context, ident: String, token: String): Observable<SmsResultBean> {
        val rawUrl = "app_type=1001&" +
                "device_imei=" + Tools.getInstance().getIMEI(context) +
                "&ident=" + ident +
                "&token=" + token
        val sign = Tools.getInstance().getSignatureString(rawUrl)
        val url = "$rawUrl&sign=$sign"
        return RetrofitManager.service.del_user(NetUtils.authEncode(url)).compose(SchedulerUtils.ioToMain())
    }
}
