/*
 * Loads top-rank data from ToolsModel and hands it to the rank view in two ways. The first load
 * drives the loading, finished and failed views. The refresh ends the refresh and passes the data
 * to the view's refresh method. Both subscribe to the same getTopRankData call and register the
 * disposable through addSubscription. Every view call goes through mRootView?, so results that
 * arrive while it is null are dropped.
 */
package com.telrirex.uuspeed.mvp.presenter

import android.content.Context

import com.orhanobut.logger.Logger
import com.telrirex.uuspeed.base.BasePresenter
import com.telrirex.uuspeed.mvp.contract.RankContract
import com.telrirex.uuspeed.mvp.model.ToolsModel

class RankPresenter : BasePresenter<RankContract.View>(), RankContract.Presenter{
    /**
     * Created on first use and then shared by both requests.
     */
    val model: ToolsModel by lazy { ToolsModel() }

    override fun requestRankData(context: Context) {
        mRootView?.showLoadingView()
        val disposable = model.getTopRankData(context)
                .subscribe(
                        {
                            Logger.d("load top success: wifi"+it.data.rows.wifi.size+" 4g:"+it.data.rows.g4.size)
                            mRootView?.showLoadFinishedView()
                            mRootView?.showRankData(it)
                        },
                        {
                            Logger.d("load tip failed")
                            mRootView?.showLoadFailedView()
                        })
        addSubscription(disposable)
    }

    /**
     * Unlike requestRankData it shows no loading view first. On error it shows the failed view and
     * does not call stopRefresh.
     */
    override fun refreshRankData(context: Context) {
        val disposable = model.getTopRankData(context)
                .subscribe(
                        {
                            Logger.d("refresh top success: wifi"+it.data.rows.wifi.size+" 4g:"+it.data.rows.g4.size)
                            mRootView?.stopRefresh()
                            mRootView?.refreshRankData(it)
                        },
                        {
                            Logger.d("refresh tip failed")
                            mRootView?.showLoadFailedView()
                        })
        addSubscription(disposable)
    }
}
