/*
 * Pairs a view that starts an animation with a presenter that shows it and skips after a time;
 * skip needs an Activity, not just a Context.
 */
package com.telrirex.uuspeed.mvp.contract

import android.app.Activity

import com.telrirex.uuspeed.base.IBaseView
import com.telrirex.uuspeed.base.IPresenter

interface GuideContract {
    interface View : IBaseView {
        fun startAnimation()
    }

    interface Presenter : IPresenter<View> {
        fun skip(context: Activity, time: Long)
        fun showGuideAnimation()
    }
}
