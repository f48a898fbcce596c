/*
 * Drives the feedback screen through one lazily created feedback model: it loads the first page of
 * replies, appends further pages, sends new feedback and asks for new replies. The two list loads
 * share the isLoading flag. While one of them is in flight, any further list request is dropped
 * rather than queued, and the flag is cleared in both the success and error handlers. Each
 * request's disposable is handed to addSubscription.
 */
package com.telrirex.uuspeed.mvp.presenter

import android.content.Context

import com.orhanobut.logger.Logger
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.base.BasePresenter
import com.telrirex.uuspeed.mvp.contract.FeedbackContract
import com.telrirex.uuspeed.mvp.model.FeedbackModel
import com.telrirex.uuspeed.utils.ToastUtils

import org.greenrobot.essentials.Base64

class FeedbackPresenter : BasePresenter<FeedbackContract.View>(), FeedbackContract.Presenter {

    private val feedbackModel : FeedbackModel by lazy { FeedbackModel() }

    /**
     * This guard is shared by getFeedbackList and loadMoreFeedbackList. It is set before the
     * request starts and reset only when that request's handler runs.
     */
    var isLoading = false
    override fun getFeedbackList(context: Context, lastReplyTime: Long, page: Int) {
        if(isLoading) {
            return
        }
        isLoading = true
        mRootView?.showOpenListStatus()
        checkViewAttached()
        val disposable = feedbackModel.getFeedbackList(context, lastReplyTime, page)
                .subscribe({
                    reply ->
                        isLoading = false
                        // Status 1 shows the reply data. Other statuses close the open list
                        // state.
                        if(reply.status == 1) {
                            mRootView?.showReplyData(reply)
                        } else {
                            mRootView?.showCloseListStatus()
                        }
                }, {
                    _ ->
                    isLoading = false
                    ToastUtils.showToast(context, context.getString(R.string.report_load_failed))
                    mRootView?.showCloseListStatus()
                })
        addSubscription(disposable)
    }

    override fun loadMoreFeedbackList(context: Context, lastReplyTime: Long, page: Int) {
        if(isLoading) {
            return
        }
        isLoading = true
        mRootView?.showOpenListStatus()
        checkViewAttached()
        val disposable = feedbackModel.getFeedbackList(context, lastReplyTime, page)
                .subscribe({
                    reply ->
                    isLoading = false
                    if(reply.status == 1) {
                        // Unlike the first load, a further page is added to the data the view
                        // already shows instead of replacing it.
                        mRootView?.addReplyData(reply)
                    } else {
                        mRootView?.showCloseListStatus()
                    }
                }, {
                    _ ->
                    isLoading = false
                    ToastUtils.showToast(context, context.getString(R.string.report_load_more_failed))
                    mRootView?.showCloseListStatus()
                })
        addSubscription(disposable)
    }

    override fun feedback(context: Context, feedbackContent: String) {
        checkViewAttached()
        Logger.d("feed:" + feedbackContent)
        // The text is UTF-8 encoded and then Base64 encoded before sending, so "hi" becomes
        // "aGk=". On success the view still gets the plain text back.
        val disposable = feedbackModel.sendFeedback(context, Base64.encodeBytes(
                feedbackContent.toByteArray(Charsets.UTF_8)))
                .subscribe({
                    result ->
                    if(result.status == 1) {
                        mRootView?.feedbackFinish(feedbackContent)
                    } else {
                        // Any status other than 1, as well as a request error, is reported as a
                        // failed send.
                        mRootView?.feedbackFailed()
                    }
                }, {
                    _ ->
                    mRootView?.feedbackFailed()
                })
        addSubscription(disposable)
    }

    override fun newReply(context: Context, lastReplyTime: Long) {
        checkViewAttached()
        val disposable = feedbackModel.getNewReply(context, lastReplyTime)
                .subscribe({

                }, {

                })
        addSubscription(disposable)
    }
}
