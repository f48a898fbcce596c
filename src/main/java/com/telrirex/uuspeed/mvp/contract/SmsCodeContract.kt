/*
 * Pairs an SMS code view with a presenter that repeats LoginContract's getSum, getCodeWithSum and
 * getCode and adds phone login and phone registration. The view adds a timer, a resend prompt,
 * registration success or failure, and logout.
 */
package com.telrirex.uuspeed.mvp.contract

import android.content.Context

import com.telrirex.uuspeed.base.IBaseView
import com.telrirex.uuspeed.base.IPresenter

/**
 * Desc登录
 */

interface SmsCodeContract {
    interface View : IBaseView {
        fun showLoading(string: String)
        fun showLoadingSuccess(string: String)
        fun showFailed(string: String)
        fun saveUserData(token: String, userData: String)
        fun showSumCode(sumCode: String)
        fun disSumCode()
        fun logout()
        fun showTimer()

        fun registerPhoneSuccess()
        fun registerPhoneFailed()
        fun showResendCode()
    }

    interface Presenter : IPresenter<View> {
        fun getSum(context: Context, mobile: String)
        fun getCodeWithSum(context: Context, mobile: String, code: String)
        fun getCode(context: Context, mobile: String)
        /**
         * Argument order differs: phoneLogin takes code before mobile, while registerPhone takes
         * mobile before code, so swapping them still compiles.
         */
        fun phoneLogin(context: Context, code: String, mobile: String)
        fun registerPhone(context: Context, ident: String, token: String, mobile: String, code: String)
    }
}
