/*
 * Requests the user's footmark with an ident and token and routes the reply to the view. Status 0
 * means failure. Error code 3010 shows a message and tells the view to delete its local user data,
 * while any other code shows a general failure message. A non-zero status hands the reply to
 * showFootmark, and a request error shows the same general failure message as a status 0 reply
 * without code 3010.
 */
package com.telrirex.uuspeed.mvp.presenter

import android.content.Context

import com.orhanobut.logger.Logger
import com.telrirex.uuspeed.base.BasePresenter
import com.telrirex.uuspeed.mvp.contract.FootmarkContract
import com.telrirex.uuspeed.mvp.model.FootmarkModel

class FootmarkPresenter: BasePresenter<FootmarkContract.View>(), FootmarkContract.Presenter {
    val model : FootmarkModel by lazy { FootmarkModel() }
    override fun getFootmark(context: Context, ident: String, token: String) {
        checkViewAttached()
        val disposable = model.getFootmark(context, ident, token)
                .subscribe({
                    reply ->
                        mRootView?.apply {
                            Logger.d(reply.toString())
                            if(reply.status == 0) {
                                // 3010: login expired
                                if(reply.error_code == (3010).toString()) {
                                    Logger.d("\u767b\u5f55\u5df2\u8fc7\u671f!\u8bf7\u91cd\u65b0\u767b\u5f55")
                                    showFailed("\u767b\u5f55\u5df2\u8fc7\u671f!\u8bf7\u91cd\u65b0\u767b\u5f55")
                                    mRootView?.deleteLocalUserData()
                                } else {
                                    Logger.d("\u83b7\u53d6\u8db3\u8ff9\u5931\u8d25")
                                    showFailed("\u83b7\u53d6\u8db3\u8ff9\u5931\u8d25")
                                }
                            } else {
                                showFootmark(reply)
                            }
                        }
                }, {
                    _ ->
                        mRootView?.apply {
                            showFailed("\u83b7\u53d6\u8db3\u8ff9\u5931\u8d25")
                        }
                })
        addSubscription(disposable)
    }
}
