/*
 * Pairs a login view with a presenter offering getSum followed by getCodeWithSum, getCode for a
 * mobile alone, and wechatLogin from a code. Results arrive as message states, a shown or
 * dismissed sum code, a move to the SMS code screen, or saveUserData. dismissLoading also gains a
 * Runnable overload.
 */
package com.telrirex.uuspeed.mvp.contract

import android.content.Context

import com.telrirex.uuspeed.base.IBaseView
import com.telrirex.uuspeed.base.IPresenter

/**
 * Desc登录
 */

interface LoginContract {
    interface View : IBaseView {
        fun showLoading(string: String)
        fun showLoadingSuccess(string: String)
        fun dismissLoading(runnable: Runnable)
        fun showFailed(string: String)
        fun saveUserData(token: String, userData: String)
        fun showSumCode(sumCode: String)
        fun disSumCode()
        fun gotoSmsCodeActivity()
    }

    interface Presenter : IPresenter<View> {
        fun getSum(context: Context, mobile: String)
        fun getCodeWithSum(context: Context, mobile: String, code: String)
        fun getCode(context: Context, mobile: String)
        fun wechatLogin(context: Context, code: String)
        fun getRewardList(context: Context, token: String, ident: String)
    }
}
