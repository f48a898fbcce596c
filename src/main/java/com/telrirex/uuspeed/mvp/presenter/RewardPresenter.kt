/*
 * Drives the reward flow for a logged-in user: it fetches VIP packages, creates a prepay order for
 * a package and passes it to the view's callWXPay, then queries an order and adds its amount to an
 * application-wide total. Each method first calls checkViewAttached, then subscribes to the
 * matching RewardModel call with ident and token, and registers the disposable through
 * addSubscription. A response counts as success only when status is 1. An error_code of "3010" is
 * treated as an expired login, so the view deletes local user data and shows a failure message.
 */
package com.telrirex.uuspeed.mvp.presenter

import android.content.Context

import com.orhanobut.logger.Logger
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.base.BasePresenter
import com.telrirex.uuspeed.mvp.contract.RewardPackageContract
import com.telrirex.uuspeed.mvp.model.RewardModel

class RewardPresenter : BasePresenter<RewardPackageContract.View>(), RewardPackageContract.Presenter{
    val model: RewardModel by lazy { RewardModel() }

    override fun getRewardPackage(context: Context,ident:String,token:String) {
        checkViewAttached()
        val disposable = model.getVIPPackage(context,ident,token)
                .subscribe(
                        {
                            mRootView?.apply {
                                Logger.d(it.toString())
                                // Any status other than 1 falls through to the error_code checks
                                // below.
                                if(it.status == 1){
                                    showRewardPackage(it)
                                }else if(it.error_code == 3010.toString()){
                                    Logger.d("登录已过期!请重新登录")
                                    mRootView?.deleteLocalUserData()
                                    mRootView?.showFailed("登录已过期!请重新登录")
                                }else{
                                    Logger.d("获取打赏套餐失败")
                                    mRootView?.showFailed("获取打赏套餐失败")
                                }
                            }
                        },
                        {
                            // Stream errors, such as a failed request, show the same generic
                            // failure as a non-success status but skip the expiry check.
                            mRootView?.apply {
                                mRootView?.showFailed("获取打赏套餐失败")
                            }
                        })
        addSubscription(disposable)
    }

    override fun unifiedorder(context: Context,ident:String,token:String,package_id:String) {
        checkViewAttached()
        val disposable = model.unifiedorder(context,ident,token,package_id)
                .subscribe(
                        {
                            mRootView?.apply {
                                Logger.d(it.toString())
                                if(it.status == 1){
                                    callWXPay(it)
                                }else{
                                    // Runs for every non-success response before the expiry check,
                                    // so the list item is reset whichever error occurred.
                                    resetListItem()
                                    if(it.error_code == 3010.toString()){
                                        Logger.d("登录已过期!请重新登录")
                                        mRootView?.deleteLocalUserData()
                                        mRootView?.showFailed("登录已过期!请重新登录")
                                    }else{
                                        Logger.d("获取预订单失败")
                                        // This failure is reported with a toast rather than
                                        // showFailed.
                                        mRootView?.showToast("获取预订单失败,请稍后再试")
                                    }
                                }
                            }
                        },
                        {
                            mRootView?.apply {
                                // Errors reset the item and show the same toast as a non-success
                                // response, without the expiry check.
                                mRootView?.resetListItem()
                                mRootView?.showToast("获取预订单失败,请稍后再试")
                            }
                        })
        addSubscription(disposable)
    }

    override fun orderquery(context: Context,ident:String,token:String,prepay_id:String) {
        checkViewAttached()
        val disposable = model.orderquery(context,ident,token,prepay_id)
                .subscribe(
                        {
                            mRootView?.apply {
                                Logger.d(it.toString())
                                if(it.status == 1){
                                    // reward_user_count is shared static state. For example, a
                                    // total of 10.0 and an amount of 5 give 15.0, and the view
                                    // then shows the new total.
                                    UUSpeedApplication.reward_user_count += it.amount.toDouble()
                                    mRootView?.showTotalRewardCount()
                                }else if(it.error_code == 3010.toString()){
                                    Logger.d("登录已过期!请重新登录")
                                    mRootView?.deleteLocalUserData()
                                    mRootView?.showFailed("登录已过期!请重新登录")
                                }else{
                                    // Other failures are only logged and the view is not told.
                                    Logger.d("查询订单失败")
                                }
                            }
                        },
                        {
                            mRootView?.apply {
                                // Stream errors are also only logged, with no view update.
                                Logger.d("查询订单失败")
                            }
                        })
        addSubscription(disposable)
    }
}
