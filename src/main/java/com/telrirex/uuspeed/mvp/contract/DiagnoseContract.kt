/*
 * Pairs a view with connecting, ready and failed states, the last two given a time, with a
 * presenter that checks a server from coordinates, longitude first.
 */
package com.telrirex.uuspeed.mvp.contract

import android.content.Context

import com.telrirex.uuspeed.base.IBaseView
import com.telrirex.uuspeed.base.IPresenter

interface DiagnoseContract {
    interface View : IBaseView {
        fun showConnectingView()
        fun showConnectReadyView(time: Long)
        fun showConnectFailedView(time: Long)
    }

    interface Presenter : IPresenter<View> {
        fun toCheckTelriRexServer(context: Context, longitude: Double, latitude: Double)
    }
}
