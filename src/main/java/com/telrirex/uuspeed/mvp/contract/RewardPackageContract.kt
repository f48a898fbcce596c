/*
 * Pairs a reward-package view with a presenter whose every call needs ident and token.
 * getRewardPackage yields a RewardPackageBean for showRewardPackage, unifiedorder takes a
 * package_id, and the view's callWXPay receives a UnifiedOrderBean. orderquery takes an order
 * string. The view can also update the stored vip_indate, reset list items, show toasts or the
 * total reward count, and delete local user data.
 */
package com.telrirex.uuspeed.mvp.contract

import android.content.Context

import com.telrirex.uuspeed.base.IBaseView
import com.telrirex.uuspeed.base.IPresenter
import com.telrirex.uuspeed.mvp.model.bean.RewardPackageBean
import com.telrirex.uuspeed.mvp.model.bean.UnifiedOrderBean

interface RewardPackageContract {
    interface View : IBaseView {
        fun showLoading(string: String)
        fun showLoadingSuccess(string: String)
        fun showLoadingSuccess()
        fun showFailed(string: String)
        fun showRewardPackage(packages: RewardPackageBean)
        fun closeActivity()
        fun deleteLocalUserData()
        fun showToast(str: String)
        fun callWXPay(unifiedOrderBean: UnifiedOrderBean)
        fun order()
        fun resetListItem()
        fun showTotalRewardCount()
        fun updateUserData(vip_indate: String)
    }

    interface Presenter : IPresenter<View> {
        fun getRewardPackage(context: Context, ident: String, token: String)
        fun unifiedorder(context: Context, ident: String, token: String, package_id: String)
        fun orderquery(context: Context, ident: String, token: String, orderquery: String)
    }
}
