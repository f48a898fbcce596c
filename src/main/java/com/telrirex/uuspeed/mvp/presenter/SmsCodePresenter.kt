/*
 * Handles phone sign-in by SMS code. It requests a code, falls back to a numeric check code, logs
 * in or binds a phone, and totals reward records. Each method subscribes to a model call and maps
 * the response's status and error_code onto view callbacks and toasts. The five view-facing
 * methods run their callbacks through mRootView?.run, so nothing reaches a view that is no longer
 * attached. getCode hands off to getSum on one error code, and getRewardList writes shared static
 * fields on UUSpeedApplication.
 */
package com.telrirex.uuspeed.mvp.presenter

import android.content.Context

import com.google.gson.Gson
import com.orhanobut.logger.Logger
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.base.BasePresenter
import com.telrirex.uuspeed.mvp.contract.SmsCodeContract
import com.telrirex.uuspeed.mvp.model.AdsModel
import com.telrirex.uuspeed.mvp.model.LoginModel
import com.telrirex.uuspeed.utils.Preference
import com.telrirex.uuspeed.utils.ToastUtils

/**
 * Both models are built lazily on first use. model is public, while adsModel is only used by
 * getRewardList.
 */
class SmsCodePresenter : BasePresenter<SmsCodeContract.View>(), SmsCodeContract.Presenter {
    val model: LoginModel by lazy { LoginModel() }
    private val adsModel: AdsModel by lazy { AdsModel() }

    /**
     * Any status other than 0 counts as a successful login. Status 0 picks its toast by whether
     * error_code is 3006, then shows failure and lets the user resend.
     */
    override fun phoneLogin(context: Context, code: String, mobile: String) {
        checkViewAttached()
        mRootView?.showLoading(context.getString(R.string.login_normal_logining))
        val disposable = model.loginWithCode(context, code, mobile)
            .subscribe({ bean ->
                mRootView?.run {
                    if (bean.status == 0) {
                        if (bean.error_code == "3006") {
                            ToastUtils.showToast(context, "短信验证码错误")
                        } else {
                            ToastUtils.showToast(context, context.getString(R.string.login_sms_failed))
                        }
                        showFailed(context.getString(R.string.login_failed))
                        mRootView?.showResendCode()
                    } else {
                        Logger.d("result:" + bean.status)
                        mRootView?.run {
                            // The token and the userInfo object, serialized to a JSON string by
                            // Gson, are handed to the view's saveUserData for storing.
                            var user_token = bean.token
                            val user_data = Gson().toJson(bean.userInfo)
                            saveUserData(user_token, user_data)
                        }
                    }
                }
            }, { e ->
                mRootView?.run {
                    showFailed(context.getString(R.string.login_failed))
                    mRootView?.showResendCode()
                }
            })
        addSubscription(disposable)
    }

    /**
     * Status 0 splits three ways. 3010 ends in the view's logout. 3004 and every other code end in
     * registerPhoneFailed, with different messages. Any other status is success.
     */
    override fun registerPhone(context: Context, ident: String, token: String, mobile: String, code: String) {
        checkViewAttached()
        mRootView?.showLoading(context.getString(R.string.login_register_phone))
        val disposable = model.registerPhone(context, ident, token, mobile, code)
            .subscribe({ bean ->
                mRootView?.run {
                    if (bean.status == 0) {
                        if (bean.error_code == "3010") {
                            //非法ident或登录过期
                            Logger.d("登录已过期!请重新登录")
                            showFailed(context.getString(R.string.login_timeout))
                            mRootView?.logout()
                        } else if (bean.error_code == "3004") {
                            //手机重复
                            Logger.d("手机号已注册")
                            showFailed(context.getString(R.string.login_register_phone_number_used))
                            mRootView?.registerPhoneFailed()
                        } else {
                            Logger.d("绑定手机号失败:" + bean.error_code)
                            showFailed(context.getString(R.string.login_register_phone_failed))
                            mRootView?.registerPhoneFailed()
                        }
                    } else {
                        showLoadingSuccess(context.getString(R.string.login_register_success))
                        mRootView?.registerPhoneSuccess()
                    }
                }
            }, { e ->
                mRootView?.run {
                    Logger.d("绑定手机号失败")
                    showFailed(context.getString(R.string.login_register_phone_failed))
                }
            })
        addSubscription(disposable)
    }

    /**
     * Here only status 1 is success, unlike phoneLogin where only 0 fails. On success the loading
     * is dismissed and the view starts its countdown timer.
     */
    override fun getCode(context: Context, mobile: String) {
        checkViewAttached()
        mRootView?.showLoading(context.getString(R.string.login_sending_code))
        val disposable = model.smscaptchaWithoutCode(context, mobile)
            .subscribe({ bean ->
                mRootView?.run {
                    if (bean.status == 1) {
                        Logger.d("发送短信验证码成功!!!")
                        dismissLoading()
                        mRootView?.showTimer()
                    } else {
                        dismissLoading()
                        Logger.d("error code:" + bean.error_code)
                        if (bean.error_code == "3011") {
                            ToastUtils.showToast(context, "验证码短信发送次数达到当日最高限制次数(6次)")
                        } else if (bean.error_code == "3012") {
                            ToastUtils.showToast(context, "验证码短信请求频率过高")
                        } else if (bean.error_code == "3009") {
                            //跳转第二步
                            getSum(context, mobile)
                        } else {
                            ToastUtils.showToast(context, context.getString(R.string.login_send_code_failed_retry))
                        }
                    }
                }
            }, { e ->
                mRootView?.run {
                    showFailed(context.getString(R.string.login_send_code_failed_retry))
                }
            })
        addSubscription(disposable)
    }

    /**
     * Sends the code together with the mobile. It maps error codes like getCode, with two
     * differences: 3009 now only toasts instead of calling getSum, and 3007 gets its own message.
     * Every non-success path ends with showResendCode.
     */
    override fun getCodeWithSum(context: Context, mobile: String, code: String) {
        checkViewAttached()
        mRootView?.showLoading(context.getString(R.string.login_sending_code))
        val disposable = model.smscaptcha(context, mobile, code)
            .subscribe({ bean ->
                mRootView?.run {
                    if (bean.status == 1) {
                        Logger.d("发送短信验证码成功!!!")
                        dismissLoading()
                        mRootView?.showTimer()
                    } else {
                        dismissLoading()
                        if (bean.error_code == "3011") {
                            ToastUtils.showToast(context, "验证码短信发送次数达到当日最高限制次数(6次)")
                        } else if (bean.error_code == "3012") {
                            ToastUtils.showToast(context, "验证码短信请求频率过高")
                        } else if (bean.error_code == "3009") {
                            ToastUtils.showToast(context, "数字校验码不能为空")
                        } else if (bean.error_code == "3007") {
                            ToastUtils.showToast(context, "数字校验码错误,请点击刷新")
                        } else {
                            ToastUtils.showToast(context, context.getString(R.string.login_send_code_failed_retry))
                        }
                        mRootView?.showResendCode()
                    }
                }
            }, { e ->
                mRootView?.run {
                    showFailed(context.getString(R.string.login_send_code_failed_retry))
                    mRootView?.showResendCode()
                }
            })
        addSubscription(disposable)
    }

    /**
     * Shows no loading indicator, so getCode can call it right after dismissing its own.
     */
    override fun getSum(context: Context, mobile: String) {
        checkViewAttached()
        val disposable = model.sendCode(context, mobile)
            .subscribe({ bean ->
                mRootView?.run {
                    // The code is accepted only when its string form has exactly six characters.
                    // For example 123456 passes, while 12345 or a null code, which becomes "null",
                    // falls to the failure toast and the resend option.
                    if (bean.status == 1 && bean.code.toString().length == 6) {
                        Logger.d("获取数字校验码成功!")
                        mRootView?.showSumCode(bean.code.toString())
                    } else {
                        ToastUtils.showToast(context, context.getString(R.string.login_get_sum_code_failed))
                        mRootView?.showResendCode()
                    }
                }
            }, { e ->
                mRootView?.run {
                    ToastUtils.showToast(context, context.getString(R.string.login_get_sum_code_failed))
                    mRootView?.showResendCode()
                }
            })
        addSubscription(disposable)
    }

    //获取奖励记录
    fun getRewardList(context: Context, ident: String, token: String) {
        // These locals shadow the ident and token parameters, so the request sends the values
        // stored under the keys ident and token rather than the arguments.
        val ident: String by Preference("ident", "")
        val token: String by Preference("token", "")
        val disposable = adsModel.rewardquerylist(context, ident, token)
            .subscribe({ bean ->
                if (bean.status == 1 && bean.order_list.size > 0) {
                    Logger.d("Get reward list:" + bean.order_list.toString())

                    var lastKey = 0.0
                    for (data in bean.order_list) {
                        lastKey += data.real_amount.toDouble()
                    }
                    // The total is stored even when it is 0. The four locks change only for a
                    // positive total.
                    UUSpeedApplication.reward_user_count = lastKey
                    if (lastKey > 0) {
                        UUSpeedApplication.pinglock = -1
                        UUSpeedApplication.gamelock = -1
                        UUSpeedApplication.videolock = -1
                        UUSpeedApplication.trafficlock = -1
                    }
                } else {
                    Logger.d("Get reward list size = 0:" + bean.status)
                }
            }, { e ->
                Logger.d("Get reward list Failed..")
            })
        // The reward request's disposable is handed to the base presenter in the same way as the
        // view requests.
        addSubscription(disposable)
    }
}
