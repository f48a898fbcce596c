/*
 * Builds the signed requests behind login: requesting SMS codes, logging in with a mobile number
 * and code, binding an account given by ident and token to a phone number, and logging in with a
 * third-party open_code. Each method concatenates its keys in alphabetical order and appends a
 * sign computed over that string. It then encodes the whole with NetUtils.authEncode and returns
 * the matching RetrofitManager.service Observable composed with SchedulerUtils.ioToMain(). The
 * class has no fields, so it keeps nothing between calls.
 */
package com.telrirex.uuspeed.mvp.model

import android.content.Context

import com.telrirex.uuspeed.mvp.model.bean.LoginResultBean
import com.telrirex.uuspeed.mvp.model.bean.SendCodeBean
import com.telrirex.uuspeed.mvp.model.bean.SmsResultBean
import com.telrirex.uuspeed.rx.scheduler.SchedulerUtils
import com.telrirex.uuspeed.utils.NetUtils
import com.telrirex.uuspeed.utils.RetrofitManager
import com.telrirex.uuspeed.utils.Tools

import io.reactivex.Observable

class LoginModel {

    //获取短信验证码
    fun smscaptcha(context: Context, mobile: String, code: String): Observable<SmsResultBean> {
        // The caller's code value is sent together with the mobile number here.
        // smscaptchaWithoutCode and sendCode build the same text without code and go to different
        // service endpoints.
        var baseString = "app_type=1001&code=" + code + "&device_imei=" + Tools.getInstance().getIMEI(context) +
                "&mobile=" + mobile

        var apiString = baseString + "&sign=" + Tools.getInstance().getSignatureString(baseString)
        return RetrofitManager.service.smscaptcha(NetUtils.authEncode(apiString)).compose(SchedulerUtils.ioToMain())
    }


    //获取短信验证码
    fun smscaptchaWithoutCode(context: Context, mobile: String): Observable<SmsResultBean> {
        var baseString = "app_type=1001&device_imei=" + Tools.getInstance().getIMEI(context) +
                "&mobile=" + mobile

        var apiString = baseString + "&sign=" + Tools.getInstance().getSignatureString(baseString)
        return RetrofitManager.service.smscaptchaWithoutCode(NetUtils.authEncode(apiString)).compose(SchedulerUtils.ioToMain())
    }

    //手机号码结合验证码  登录
    fun loginWithCode(context: Context, code: String, mobile: String): Observable<LoginResultBean> {
        var baseString = "app_type=1001&code=" + code + "&device_imei=" + Tools.getInstance().getIMEI(context) +
                "&mobile=" + mobile

        var apiString = baseString + "&sign=" + Tools.getInstance().getSignatureString(baseString)
        return RetrofitManager.service.loginWithCode(NetUtils.authEncode(apiString)).compose(SchedulerUtils.ioToMain())
    }

    //绑定 QQmsg 账户与手机号
    fun registerPhone(context: Context, ident: String, token: String, mobile: String, code: String)
            : Observable<SmsResultBean> {
        // type is fixed at 1 and placed last, which keeps the keys in alphabetical order. The
        // reply is read as SmsResultBean, the same type the SMS code requests return.
        var baseString = "app_type=1001&code=" + code + "&device_imei=" + Tools.getInstance().getIMEI(context) +
                "&ident=" + ident + "&mobile=" + mobile + "&token=" + token + "&type=1"


        var apiString = baseString + "&sign=" + Tools.getInstance().getSignatureString(baseString)
        return RetrofitManager.service.bind_phone_account(NetUtils.authEncode(apiString)).compose(SchedulerUtils.ioToMain())
    }

    //QQ 登录
    fun loginThird(context: Context, open_code: String): Observable<LoginResultBean> {
        var baseString = "app_type=1001&device_imei=" + Tools.getInstance().getIMEI(context) +
                "&open_code=" + open_code

        var apiString = baseString + "&sign=" + Tools.getInstance().getSignatureString(baseString)
        return RetrofitManager.service.loginThird(NetUtils.authEncode(apiString)).compose(SchedulerUtils.ioToMain())
    }

    //发送短信验证码
    fun sendCode(context: Context, mobile: String): Observable<SendCodeBean> {
        // Builds exactly the same signed text as smscaptchaWithoutCode but sends it to the
        // sendCode endpoint and expects a SendCodeBean.
        val baseString = "app_type=1001&device_imei=" + Tools.getInstance().getIMEI(context) + "&mobile=" + mobile
        val apiString = baseString + "&sign=" + Tools.getInstance().getSignatureString(baseString)
        return RetrofitManager.service.sendCode(NetUtils.authEncode(apiString)).compose(SchedulerUtils.ioToMain())
    }

}
