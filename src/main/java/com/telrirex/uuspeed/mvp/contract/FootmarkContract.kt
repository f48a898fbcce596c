/*
 * Pairs a view with a presenter whose getFootmark needs the user's ident and token. The view takes
 * loading, success and failure states with messages, the fetched FootmarkBean, and calls to close
 * the screen or delete stored user data.
 */
package com.telrirex.uuspeed.mvp.contract

import android.content.Context

import com.telrirex.uuspeed.base.IBaseView
import com.telrirex.uuspeed.base.IPresenter
import com.telrirex.uuspeed.mvp.model.bean.FootmarkBean

interface FootmarkContract {
    interface View : IBaseView {
        fun showLoading(string: String)
        fun showLoadingSuccess(string: String)
        fun showLoadingSuccess()
        fun showFailed(string: String)
        fun showFootmark(footmark: FootmarkBean)
        fun closeActivity()
        fun deleteLocalUserData()
    }

    interface Presenter : IPresenter<View> {
        fun getFootmark(context: Context, ident: String, token: String)
    }
}
