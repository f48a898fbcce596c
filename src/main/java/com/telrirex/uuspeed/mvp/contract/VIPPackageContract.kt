/*
 * Declares the view and presenter interfaces for buying a VIP package. The presenter fetches
 * packages for showVipPackage and places a unified order by package id, whose UnifiedOrderBean
 * goes to callWXPay. It also queries an order, and updateUserData receives the new VIP validity
 * value.
 */
package com.telrirex.uuspeed.mvp.contract

import android.content.Context

import com.telrirex.uuspeed.base.IBaseView
import com.telrirex.uuspeed.base.IPresenter
import com.telrirex.uuspeed.mvp.model.bean.UnifiedOrderBean
import com.telrirex.uuspeed.mvp.model.bean.VIPPackageBean

interface VIPPackageContract {

    interface View : IBaseView {
        fun showVipPackage(packages : VIPPackageBean)
        fun callWXPay(unifiedOrderBean: UnifiedOrderBean)
        fun showToast(message : String?)

        fun showLoading(msg: String)
        fun showLoadingSuccess()
        fun showLoadingSuccess(msg: String)
        fun showFailed(msg: String)
        fun closeActivity()
        fun deleteLocalUserData()
        fun updateUserData(vip_indate: String)
    }

    interface Presenter : IPresenter<View> {
        fun getVIPPackage(context: Context, ident: String, token: String)
        fun unifiedorder(context: Context, ident: String, token: String, package_id: String)
        fun orderquery(context: Context, ident: String, token: String, orderquery: String)
    }
}
