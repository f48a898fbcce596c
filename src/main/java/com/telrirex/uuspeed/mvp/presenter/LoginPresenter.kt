/*
 * Drives the login screen. Each method checks that the view is attached, subscribes to a request
 * from LoginModel or AdsModel, and sends the response back to the view as navigation, toasts or
 * saved data. SMS login has two stages: getCode asks for a code without a numeric check code, and
 * if the server answers with error 3009, getSum fetches one for the view to show. The view can
 * then resend through getCodeWithSum, which calls getSum again on error 3007. getRewardList works
 * without the view and writes its result into static fields of UUSpeedApplication.
 */
package com.telrirex.uuspeed.mvp.presenter

import android.content.Context
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.base.BasePresenter
import com.telrirex.uuspeed.mvp.contract.LoginContract
import com.telrirex.uuspeed.mvp.model.AdsModel
import com.telrirex.uuspeed.mvp.model.LoginModel
import com.telrirex.uuspeed.utils.Preference
import com.telrirex.uuspeed.utils.ToastUtils

class LoginPresenter : BasePresenter<LoginContract.View>(), LoginContract.Presenter {

    val model by lazy {
        LoginModel()
    }

    private val adsModel by lazy {
        AdsModel()
    }

    /**
     * Exchanges the WeChat authorization code for a token and user info. The loading state shown
     * here is replaced by showFailed on failure, while the success path only calls saveUserData.
     */
    override fun wechatLogin(context: Context, code: String) {
        checkViewAttached()
        mRootView?.showLoading(context.getString(R.string.login_wechat_logining))
        addSubscription(model.loginThird(context, code)
                .subscribe({ t ->
                    if (mRootView != null) {
                        // Only status 0 counts as failure; any other status takes the success
                        // branch. The error code is a string, so 3008 is compared as the text
                        // "3008".
                        if (t.status == 0) {
                            // 登录错误
                            if (t.error_code == 3008.toString()) {
                                ToastUtils.showToast(context, "第三方登录失败")
                            } else {
                                ToastUtils.showToast(context, context.getString(R.string.login_wechat_failed))
                            }
                            mRootView?.showFailed(context.getString(R.string.login_failed))
                        } else {
                            // The user info object is stored as a JSON string built by Gson, next
                            // to the token.
                            val userInfo = Gson().toJson(t.userInfo)
                            mRootView?.saveUserData(t.token, userInfo)
                        }
                    }
                }, { error ->
                    if (mRootView != null) {
                        // A network or parsing error gets the same generic failure as a rejected
                        // login, and the throwable is logged.
                        mRootView?.showFailed(context.getString(R.string.login_failed))
                        Logger.d(error)
                    }
                }))

    }

    /**
     * 获取手机验证码(不带数字校验码)
     */
    override fun getCode(context: Context, mobile: String) {
        checkViewAttached()
        mRootView?.showLoading(context.getString(R.string.login_sending_code))
        // Requests an SMS code without a numeric check code. On success, loading ends and the view
        // moves to the SMS code screen.
        addSubscription(model.smscaptchaWithoutCode(context, mobile)
                .subscribe({ t ->
                    if (mRootView != null) {
                        if (t.status == 1) {
                            //发送短信验证码成功
                            Logger.d("发送短信验证码成功!!!")
                            mRootView?.dismissLoading()
                            mRootView?.gotoSmsCodeActivity()
                        } else {
                            mRootView?.dismissLoading()

                            Logger.d("error code:" + t.error_code)
                            // 3011 and 3012 each get their own toast, 3009 starts the check code
                            // step, and any other code gets a generic retry message.
                            if (t.error_code == 3011.toString()) {
                                ToastUtils.showToast(context, "验证码短信发送次数达到当日最高限制次数(6次)")
                            } else if (t.error_code == 3012.toString()) {
                                ToastUtils.showToast(context, "验证码短信请求频率过高")
                            } else if (t.error_code == 3009.toString()) {//需要数字校验码
                                getSum(context, mobile)
                            } else {
                                ToastUtils.showToast(context, context.getString(R.string.login_send_code_failed_retry))
                            }
                        }
                    }
                }, { error ->
                    mRootView?.showFailed(context.getString(R.string.login_send_code_failed))
                }))
    }

    /**
     * 获取手机验证码(带数字校验码)
     */
    override fun getCodeWithSum(context: Context, mobile: String, code: String) {
        checkViewAttached()
        mRootView?.showLoading(context.getString(R.string.login_sending_code))
        // Same flow as getCode, but it sends the numeric check code the user typed. Here 3009 only
        // shows a toast saying the check code is empty.
        addSubscription(model.smscaptcha(context, mobile, code)
                .subscribe({ t ->
                    if (mRootView != null) {
                        if (t.status == 1) {
                            //发送短信验证码成功
                            Logger.d("发送短信验证码成功!!!")
                            mRootView?.dismissLoading()
                            mRootView?.gotoSmsCodeActivity()
                        } else {
                            mRootView?.dismissLoading()

                            if (t.error_code == 3011.toString()) {
                                ToastUtils.showToast(context, "验证码短信发送次数达到最高限制次数(6次)")
                            } else if (t.error_code == 3012.toString()) {
                                ToastUtils.showToast(context, "验证码短信请求频率过高")
                            } else if (t.error_code == 3009.toString()) {
                                ToastUtils.showToast(context, "数字校验码不能为空")
                            } else if (t.error_code == 3007.toString()) {  //重新获取数字校验码
                                // A 3007 reply fetches a fresh numeric check code so the user can
                                // try again.
                                getSum(context, mobile)
                            } else {
                                ToastUtils.showToast(context, context.getString(R.string.login_send_code_failed_retry))
                            }
                        }
                    }
                }, { error ->
                    mRootView?.showFailed(context.getString(R.string.login_send_code_failed))
                }))
    }

    /**
     * 获取数字校验码
     */

    override fun getSum(context: Context, mobile: String) {
        checkViewAttached()
        // Shows no loading state. The check code is either handed to the view or hidden with
        // disSumCode.
        addSubscription(model.sendCode(context, mobile)
                .subscribe({ t ->
                    if (mRootView != null) {
                        // The code is accepted only with status 1 and exactly six characters as
                        // text: 123456 passes, while 12345 goes to the failure branch.
                        if (t.status == 1 && t.code.toString().length == 6) {
                            Logger.d("获取数字校验码成功!")
                            mRootView?.showSumCode(t.code.toString())
                        } else {
                            ToastUtils.showToast(context, context.getString(R.string.login_get_sum_code_failed))
                            mRootView?.disSumCode()
                        }
                    }
                }, { error ->
                    if (mRootView != null) {
                        ToastUtils.showToast(context, context.getString(R.string.login_get_sum_code_failed))
                        mRootView?.disSumCode()
                    }
                }))
    }

    /**
     * Never calls checkViewAttached or touches the view. The ident and token sent with the request
     * come from the Preference-backed locals keyed "ident" and "token", which default to empty
     * strings.
     */
    override fun getRewardList(context: Context, token: String, ident: String) {
        var ident: String by Preference("ident", "")
        var token: String by Preference("token", "")
        addSubscription(adsModel.rewardquerylist(context, ident, token)
                .subscribe({ t ->
                    if (t.status == 1 && t.order_list.size > 0) {
                        Logger.d("Get reward list:" + t.order_list.toString())
                        val list = t.order_list
                        var rewardCount = 0.0
                        // Each order's real_amount is parsed as a Double and added up: amounts
                        // "1.5" and "2.0" give 3.5, which is stored in reward_user_count.
                        list.forEach { data ->
                            rewardCount += data.real_amount.toDouble()
                        }
                        UUSpeedApplication.reward_user_count = rewardCount
                        // A positive total sets all four lock fields to -1, and a zero total
                        // leaves them unchanged. An empty list or a status other than 1 is only
                        // logged.
                        if (rewardCount > 0) {
                            UUSpeedApplication.pinglock = -1
                            UUSpeedApplication.gamelock = -1
                            UUSpeedApplication.videolock = -1
                            UUSpeedApplication.trafficlock = -1
                        }
                    } else {
                        Logger.d("Get reward list size = 0:" + t.status)
                    }

                }, { error ->
                    Logger.d("Get reward list Failed..")
                }))
    }

}
