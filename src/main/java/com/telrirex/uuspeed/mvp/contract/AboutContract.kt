/*
 * Pairs a view that shows whether a feedback reply exists, and when the last came, with a
 * presenter checking replies after last_reply_time.
 */
package com.telrirex.uuspeed.mvp.contract

import android.content.Context

import com.telrirex.uuspeed.base.IBaseView
import com.telrirex.uuspeed.base.IPresenter

interface AboutContract {
    interface View : IBaseView {
        fun setFeedbackTips(hasReply: Boolean, lastReplyTime: Long)
    }

    interface Presenter : IPresenter<View> {
        fun hasNewReply(context: Context, last_reply_time: Long)
    }
}
