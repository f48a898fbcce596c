/*
 * Pairs the speed-test view with its presenter. The presenter requests the IP, registers the
 * device, runs indexed ping tests, downloads with a thread cap, uploads, posts a rating, fetches a
 * result rank, saves history and logs out. The view gets ping, download and upload values,
 * dashboard and connection states, and a final result with rank and database id.
 */
package com.telrirex.uuspeed.mvp.contract

import android.content.Context
import android.os.Message

import com.telrirex.uuspeed.base.IBaseView
import com.telrirex.uuspeed.base.IPresenter
import com.telrirex.uuspeed.mvp.model.bean.HistoryData
import com.telrirex.uuspeed.utils.ExtraWifiBean

interface SpeedTestContract {
    interface View : IBaseView {
        fun showPingView()
        fun updatePingResult(result: Long, tik: Float)
        fun showPingFailedView()
        fun updateIsp(isp: String)
        fun initDashBoard()
        fun showTestingDownload(time: Int)
        fun showTestingUpload(time: Int)

        fun showDownloadValue(totalSpeed: Float)
        fun showUploadValue(totalSpeed: Float)
        fun resetDashBoard(animate: Boolean)
        fun showFinalResult(rank: Long, dbId: Long)
        fun showRedPacketDailog(token: String)
        fun showTestContent(pingResult: String)
        fun showTestTips()
        /**
         * The listener type is fully qualified because inside this interface the name View means
         * SpeedTestContract.View, not android.view.View.
         */
        fun showBottomAction(tips: String, btnText: String, resId: Int, listener: android.view.View.OnClickListener)
        fun resetTestView()
        fun initFinalResult()
        fun showConnectErrorView()
        fun showConnectReadyView(withAnimation: Boolean)
        fun showConnectingView()
        fun showRankLoadingFailedView()
        fun showDashBoard(value: Float, type: String)
        /**
         * Each call passes two IntArrays, arr_conn_total and arr_conn_elapsed;
         * saveUploadSeverStatus takes the same pair for upload.
         */
        fun saveDownloadSeverStatus(arr_conn_total: IntArray, arr_conn_elapsed: IntArray)
        fun saveUploadSeverStatus(arr_conn_total: IntArray, arr_conn_elapsed: IntArray)
        fun showToast(msg: String)
        fun showLoading(string: String)
        fun showFailed(string: String)
        fun sendHandler(message: Message)
        fun deleteLocalUserData()
        fun pingFailed(index: Int)
    }

    interface Presenter : IPresenter<View> {
        fun iprequest(context: Context)
        /**
         * Coordinates come longitude first, as in DiagnoseContract and unlike NearbyContract.
         */
        fun registerDevice(context: Context, longitude: Double, latitude: Double, ident: String, token: String)
        fun startPingTest(index: Int, retry: Boolean)
        fun startDownload(maxThreads: Int)
        fun startUpload()
        /**
         * Every value, numeric ones included, is passed as a String.
         */
        fun comment(context: Context, device_network: String, device_type: String, download_value: String, mobile: String, ping_value: String, signal_value: String, star: String, test_address: String, upload_value: String)
        fun getResultRank(context: Context, historyData: HistoryData, extraWifiBean: ExtraWifiBean, red_packet: String, ident: String, token: String)
        fun saveHistoryBean(context: Context)
        fun logout(context: Context, ident: String, token: String)
    }
}
