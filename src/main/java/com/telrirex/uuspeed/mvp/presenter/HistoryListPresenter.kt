/*
 * Reads and edits the stored HistoryData records and pushes the result to the view.
 * loadHistoryDataLists reads every record from the ObjectBox box on an IO thread. It then hands
 * the list to the view on the main thread, where an empty list or an error shows the empty view.
 * Delete and clear first change the box, then reload without the loading view, then ask the view
 * to run checkSpeedTestDash.
 */
package com.telrirex.uuspeed.mvp.presenter

import android.content.Context
import com.orhanobut.logger.Logger
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.base.BasePresenter
import com.telrirex.uuspeed.mvp.contract.HistoryListContract
import com.telrirex.uuspeed.mvp.model.bean.HistoryData
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class HistoryListPresenter : BasePresenter<HistoryListContract.View>(), HistoryListContract.Presenter {

    override fun deleteHistoryData(context: Context, id: Long) {
        UUSpeedApplication.getObjectBox(context)?.boxFor(HistoryData::class.java)?.remove(id)
        // Reloads so the list no longer shows the removed id, and passes false so no loading view
        // flashes.
        loadHistoryDataLists(context, false)
        mRootView?.checkSpeedTestDash()
    }

    override fun clearHistoryData(context: Context) {
        UUSpeedApplication.getObjectBox(context)?.boxFor(HistoryData::class.java)?.removeAll()
        loadHistoryDataLists(context, false)
        mRootView?.checkSpeedTestDash()
    }

    override fun loadHistoryDataLists(context: Context, showLoading: Boolean) {
        // The chain emits a single list holding all stored records.
        Observable.create<MutableList<HistoryData>> {
            it.onNext(UUSpeedApplication.getObjectBox(context)?.boxFor(HistoryData::class.java)?.all)
        }.subscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe {
                    // In RxJava 1 this runs on the thread of the subscribeOn below it, the main
                    // thread, so touching the view is allowed here. The box read above still runs
                    // on the IO thread of the first subscribeOn.
                    if (showLoading) mRootView?.showLoadingView()
                }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Zero records gives the empty view instead of an empty list.
                    if (it.isEmpty()) {
                        mRootView?.showEmptyView()
                    } else {
                        mRootView?.setListData(it)
                    }
                }, {
                    // Any read failure is logged and also falls back to the empty view.
                    Logger.d(it)
                    mRootView?.showEmptyView()
                }, {
                    Logger.d("Load History Finished..")
                })
    }

}
