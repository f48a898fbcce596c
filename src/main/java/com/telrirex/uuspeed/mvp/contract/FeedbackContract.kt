/*
 * Pairs a feedback view with a presenter that submits text and reads replies by page and
 * last_reply_time. Replies reach the view through separate showReplyData and addReplyData, so a
 * first page and later pages can be handled differently. Submission ends in feedbackFinish or
 * feedbackFailed, and two methods switch the list's open or closed status.
 */
package com.telrirex.uuspeed.mvp.contract

import android.content.Context

import com.telrirex.uuspeed.base.IBaseView
import com.telrirex.uuspeed.base.IPresenter
import com.telrirex.uuspeed.mvp.model.bean.FeedbackListBean

interface FeedbackContract {
    interface View : IBaseView {
        fun feedbackFinish(feedbackContent: String)
        fun feedbackFailed()
        fun showReplyData(feedbackListBean: FeedbackListBean)
        fun addReplyData(feedbackListBean: FeedbackListBean)
        fun showCloseListStatus()
        fun showOpenListStatus()

    }

    interface Presenter : IPresenter<View> {
        fun feedback(context: Context, feedback_content: String)
        fun getFeedbackList(context: Context, last_reply_time: Long, page: Int)
        fun loadMoreFeedbackList(context: Context, last_reply_time: Long, page: Int)
        fun newReply(context: Context, last_reply_time: Long)
    }
}
