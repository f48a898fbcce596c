/*
 * Pairs a history view with a presenter that loads all records, optionally showing a loading view,
 * clears them all, or deletes one by its Long id. The view gets a MutableList of HistoryData, an
 * empty state and checkSpeedTestDash.
 */
package com.telrirex.uuspeed.mvp.contract

import android.content.Context

import com.telrirex.uuspeed.base.IBaseView
import com.telrirex.uuspeed.base.IPresenter
import com.telrirex.uuspeed.mvp.model.bean.HistoryData

/**
 * Desc 历史记录列表
 */

interface HistoryListContract {
    interface View : IBaseView {
        fun setListData(historyDatas: MutableList<HistoryData>)
        fun showLoadingView()
        fun showEmptyView()
        fun checkSpeedTestDash()
    }

    interface Presenter : IPresenter<View> {
        fun loadHistoryDataLists(context: Context, showLoading: Boolean)
        fun clearHistoryData(context: Context)
        fun deleteHistoryData(context: Context, id: Long)
    }
}
