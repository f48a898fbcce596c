/*
 * Pairs a rank view with a presenter that loads or refreshes rank data. The view has separate
 * showRankData and refreshRankData for a NewTopRankBean, load states, and stopRefresh to end a
 * refresh.
 */
package com.telrirex.uuspeed.mvp.contract

import android.content.Context

import com.telrirex.uuspeed.base.IBaseView
import com.telrirex.uuspeed.base.IPresenter
import com.telrirex.uuspeed.mvp.model.bean.NewTopRankBean

interface RankContract {
    interface View : IBaseView {
        fun showLoadingView()
        fun showLoadFinishedView()
        fun showLoadFailedView()
        fun showRankData(newTopRankBean: NewTopRankBean)
        fun refreshRankData(newTopRankBean: NewTopRankBean)
        fun stopRefresh()
    }

    interface Presenter : IPresenter<View> {
        fun requestRankData(context: Context)
        fun refreshRankData(context: Context)
    }
}
