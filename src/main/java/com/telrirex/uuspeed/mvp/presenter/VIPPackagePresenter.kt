/*
 * Runs three account requests (VIP package list, unified order creation and order query) and sends
 * each result to the attached view. Each method checks the view is attached, subscribes to the
 * matching model stream and hands the Disposable to addSubscription for BasePresenter to manage.
 * All three success handlers share one rule: status 1 is success, error_code "3010" makes the view
 * delete local user data and show a failure, and anything else takes a failure path specific to
 * that method. The callbacks read mRootView, so they do nothing once it is null.
 */
package com.telrirex.uuspeed.mvp.presenter

import android.content.Context

import com.orhanobut.logger.Logger
import com.telrirex.uuspeed.base.BasePresenter
import com.telrirex.uuspeed.mvp.contract.VIPPackageContract
import com.telrirex.uuspeed.mvp.model.VIPPackageModel
import com.telrirex.uuspeed.mvp.model.bean.OrderQueryBean
import com.telrirex.uuspeed.mvp.model.bean.UnifiedOrderBean
import com.telrirex.uuspeed.mvp.model.bean.VIPPackageBean

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class VIPPackagePresenter : BasePresenter<VIPPackageContract.View>(), VIPPackageContract.Presenter {

    /**
     * Built on first use, then this one model serves all three requests for the life of the
     * presenter.
     */
    val model: VIPPackageModel by lazy {
        VIPPackageModel()
    }

    override fun getVIPPackage(context: Context, ident: String, token: String) {
        // Runs before the request is built, so the attach check happens ahead of any network work.
        checkViewAttached()
        val disposable: Disposable = model.getVIPPackage(context, ident, token)
                .subscribe(
                        Consumer<VIPPackageBean> { bean ->
                            mRootView?.let { view ->
                                Logger.d(bean.toString())
                                // Only status 1 counts as success, and the whole bean goes to the
                                // view.
                                if (bean.status == 1) {
                                    mRootView?.showVipPackage(bean)
                                } else if (bean.error_code == "3010") {
                                    Logger.d("登录已过期!请重新登录")
                                    mRootView?.deleteLocalUserData()
                                    view.showFailed("登录已过期!请重新登录")
                                } else {
                                    Logger.d("获取会员套餐失败")
                                    view.showFailed("获取会员套餐失败")
                                }
                            }
                        },
                        Consumer<Throwable> {
                            // A thrown error shows the same message as a non-success status, so
                            // the view cannot tell the two apart.
                            mRootView?.showFailed("获取会员套餐失败")
                        }
                )

        // Registering the Disposable leaves its cleanup to BasePresenter rather than this method.
        addSubscription(disposable)
    }

    override fun unifiedorder(context: Context, ident: String, token: String, package_id: String) {
        checkViewAttached()
        val disposable: Disposable = model.unifiedorder(context, ident, token, package_id)
                .subscribe(
                        Consumer<UnifiedOrderBean> { bean ->
                            mRootView?.let { view ->
                                Logger.d(bean.toString())
                                if (bean.status == 1) {
                                    // On success the whole order bean goes to callWXPay.
                                    mRootView?.callWXPay(bean)
                                } else if (bean.error_code == "3010") {
                                    Logger.d("登录已过期!请重新登录")
                                    mRootView?.deleteLocalUserData()
                                    view.showFailed("登录已过期!请重新登录")
                                } else {
                                    Logger.d("获取预订单失败")
                                    // Unlike getVIPPackage, a generic failure here uses showToast
                                    // instead of showFailed.
                                    mRootView?.showToast("获取预订单失败,请稍后再试")
                                }
                            }
                        },
                        Consumer<Throwable> {
                            // The error path only shows a toast while a view is attached.
                            mRootView?.let {
                                mRootView?.showToast("获取预订单失败,请稍后再试")
                            }
                        }
                )

        addSubscription(disposable)
    }

    override fun orderquery(context: Context, ident: String, token: String, prepay_id: String) {
        checkViewAttached()
        val disposable: Disposable = model.orderquery(context, ident, token, prepay_id)
                .subscribe(
                        Consumer<OrderQueryBean> { bean ->
                            mRootView?.let { view ->
                                Logger.d(bean.toString())
                                if (bean.status == 1) {
                                    // Of the whole bean, only vip_indate goes to the view.
                                    mRootView?.updateUserData(bean.vip_indate)
                                } else if (bean.error_code == "3010") {
                                    Logger.d("登录已过期!请重新登录")
                                    mRootView?.deleteLocalUserData()
                                    view.showFailed("登录已过期!请重新登录")
                                } else {
                                    // Other non-success answers are only logged, and the view is
                                    // not told.
                                    Logger.d("查询订单失败")
                                }
                            }
                        },
                        Consumer<Throwable> {
                            mRootView?.let {
                                // A thrown error is only logged, so the UI stays as it was.
                                Logger.d("查询订单失败")
                            }
                        }
                )

        addSubscription(disposable)
    }


}
