/*
 * Asks the feedback model whether a reply newer than the given time exists and reports the answer
 * to the view as a tip flag plus the latest reply time.
 */
package com.telrirex.uuspeed.mvp.presenter

import android.content.Context

import com.orhanobut.logger.Logger
import com.telrirex.uuspeed.base.BasePresenter
import com.telrirex.uuspeed.mvp.contract.AboutContract
import com.telrirex.uuspeed.mvp.model.FeedbackModel

class AboutPresenter : BasePresenter<AboutContract.View>(), AboutContract.Presenter {

    private val model : FeedbackModel by lazy { FeedbackModel() }

    override fun hasNewReply(context: Context, lastReplyTime: Long) {
        checkViewAttached()
        Logger.d("last_reply_time:$lastReplyTime")
        val disposable = model.getNewReply(context, lastReplyTime)
                .subscribe({ data ->
                    mRootView?.setFeedbackTips(data.has_new_reply == "1", data.last_reply_time.toLong())
                }, { _ ->
                    mRootView?.setFeedbackTips(false, lastReplyTime)
                })
        addSubscription(disposable)
    }
}
