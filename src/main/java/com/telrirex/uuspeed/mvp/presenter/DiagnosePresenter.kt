/*
 * Runs a connection check for the diagnose screen, and the view first shows a connecting state. If
 * the device has a network, the cell info is read and an update check is sent through the main
 * model. Any answer from that check, whatever its status, leads to the ready view, while a failed
 * request or no network leads to the failed view. Both views get the current time in milliseconds.
 */
package com.telrirex.uuspeed.mvp.presenter

import android.content.Context

import com.orhanobut.logger.Logger
import com.telrirex.uuspeed.base.BasePresenter
import com.telrirex.uuspeed.mvp.contract.DiagnoseContract
import com.telrirex.uuspeed.mvp.model.MainModel
import com.telrirex.uuspeed.mvp.model.PhoneStatusModel
import com.telrirex.uuspeed.utils.NetworkUtil

class DiagnosePresenter : BasePresenter<DiagnoseContract.View>(), DiagnoseContract.Presenter {
    val registerModel : MainModel by lazy { MainModel() }

    override fun toCheckTelriRexServer(context: Context, longitude: Double, latitude: Double) {
        checkViewAttached()
        mRootView?.showConnectingView()
        if(NetworkUtil.isNetworkAvailable(context)) {
            PhoneStatusModel.getCellInfo(context)
            val disposable = registerModel.checkUpdate(context)
                    .subscribe({
                        data ->
                            Logger.d(data)
                            if(data.status == 0) {
                                Logger.d("get msg " + "Failed, But Show ReadyView..")
                            } else {
                                Logger.d("get msg " + "Success, Show ReadyView..")
                            }
                            // This is reached for status 0 too, because the status only changes
                            // the log text.
                            mRootView?.showConnectReadyView(System.currentTimeMillis())
                    },{
                        mErr ->
                            Logger.d("Register Exception, But Show ReadyView..")
                            mRootView?.showConnectFailedView(System.currentTimeMillis())
                    })
            addSubscription(disposable)
        } else {
            Logger.d("Network Not Available, But Show Ready..")
            mRootView?.showConnectFailedView(System.currentTimeMillis())
        }
    }
}
