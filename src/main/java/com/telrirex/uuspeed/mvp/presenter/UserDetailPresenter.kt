/*
 * Handles account actions for a user detail view: logout, avatar upload, profile update, WeChat
 * binding and account deletion. Each method calls the matching UserDetailModel request, subscribes
 * to it, and turns the response bean's status and error_code into view calls or toasts. The
 * resulting disposable is passed to addSubscription. Every view call and toast inside a callback
 * runs only while mRootView is non-null, so a result that arrives while mRootView is null has no
 * effect. The success value of status differs per request, so each handler has to be read on its
 * own.
 */
package com.telrirex.uuspeed.mvp.presenter

import android.content.Context
import com.orhanobut.logger.Logger
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.base.BasePresenter
import com.telrirex.uuspeed.mvp.contract.UserDetailContract
import com.telrirex.uuspeed.mvp.model.UserDetailModel
import com.telrirex.uuspeed.utils.ToastUtils

class UserDetailPresenter : BasePresenter<UserDetailContract.View>(), UserDetailContract.Presenter {
    val model by lazy { UserDetailModel() }

    /**
     * Both status branches and the error callback do the same thing. Whenever a view is attached,
     * the logout-success toast appears and local user data is cleared, whatever the server
     * answered. For example, status 1 and a network error end the same way.
     */
    override fun logout(context: Context, ident: String, token: String) {
        val disposable = model.logout(context, ident, token)
                .subscribe({
                    if (mRootView != null) {
                        if (it.status == 0) {
                            ToastUtils.showToast(context, context.getString(R.string.user_detail_logout_success))
                            mRootView?.deleteLocalUserData()
                        } else {
                            ToastUtils.showToast(context, context.getString(R.string.user_detail_logout_success))
                            mRootView?.deleteLocalUserData()
                        }
                    }
                }, {
                    if (mRootView != null) {
                        ToastUtils.showToast(context, context.getString(R.string.user_detail_logout_success))
                        mRootView?.deleteLocalUserData()
                    }
                })
        addSubscription(disposable)
    }

    override fun uploadAvatar(context: Context, ident: String, token: String, avatar: String) {
        mRootView?.let {
            mRootView?.showLoading(context.getString(R.string.user_detail_upload_avatar))
        }
        val disposable = model.upload_avatar(context, ident, token, avatar)
                .subscribe({
                    mRootView?.apply {
                        // For this request, status 0 marks failure. error_code "3010" is the
                        // expired-login case, which also clears local user data. Any other code
                        // only shows the upload-failed message.
                        if (it.status == 0) {
                            if (it.error_code == "3010") {
                                Logger.d("登录已过期!请重新登录")
                                showFailed(context.getString(R.string.login_timeout))
                                mRootView?.deleteLocalUserData()
                            } else {
                                Logger.d("上传头像失败")
                                showFailed(context.getString(R.string.user_detail_upload_failed))
                            }
                        } else {
                            // Any non-zero status counts as success, and the avatar field from the
                            // response is passed to updateIconUrl.
                            showLoadingSuccess(context.getString(R.string.user_detail_upload_success))
                            mRootView?.updateIconUrl(it.avatar)
                        }
                    }

                }, {
                    mRootView?.apply {
                        showFailed(context.getString(R.string.user_detail_upload_failed))
                    }
                })
        addSubscription(disposable)

    }

    /**
     * Sends the edited profile fields. close decides whether the activity is closed once the
     * request finishes with an ordinary success or failure.
     */
    override fun uploadUserDetail(context: Context,
                                  close: Boolean,
                                  ident: String,
                                  token: String,
                                  area_id: String,
                                  avatar: String,
                                  birthday: String,
                                  city_id: String,
                                  district_id: String,
                                  nickname: String,
                                  region_id: String,
                                  sex: String) {

        mRootView?.let {
            mRootView?.showLoading(context.getString(R.string.user_detail_update))
        }
        val disposable = model.update_user(context, ident, token, area_id, avatar, birthday, city_id,
                district_id, nickname, region_id, sex)
                .subscribe({ bean ->
                    mRootView?.let {
                        if (bean.status == 0) {
                            if (bean.error_code == "3010") {
                                Logger.d("登录已过期!请重新登录")
                                mRootView?.showFailed(context.getString(R.string.login_timeout))
                                mRootView?.deleteLocalUserData()
                            } else {
                                Logger.d("更新用户数据失败")
                                mRootView?.showFailed(context.getString(R.string.user_detail_update_failed))
                                // close is honoured on an ordinary failure and on success. It is
                                // not honoured on expired login (3010) or on a network error,
                                // where the activity stays open.
                                if (close) {
                                    mRootView?.closeActivity()
                                }
                            }
                        } else {
                            mRootView?.showLoadingSuccess(context.getString(R.string.user_detail_update_success))
                            // The local copy is refreshed from the arguments that were sent, not
                            // from fields of the response bean.
                            mRootView?.updateLocalUserData(area_id, avatar, birthday, city_id, district_id,
                                    nickname, region_id, sex)
                            if (close) {
                                mRootView?.closeActivity()
                            }

                        }
                    }

                }, {
                    mRootView?.let {
                        mRootView?.showFailed(context.getString(R.string.user_detail_update_failed))
                    }
                })
        addSubscription(disposable)
    }


    override fun registerWechat(context: Context, ident: String, token: String, open_code: String) {
        checkViewAttached()
        mRootView?.let {
            mRootView?.showLoading(context.getString(R.string.login_register_wechat))
        }

        val disposable = model.register_wechat(context, ident, token, open_code)
                .subscribe({ bean ->
                    mRootView?.let {
                        if (bean.status == 0) {

                            // status 0 is failure here. The codes map as the log messages state:
                            // 3010 is expired login and clears local data, 3008 is a bad open id,
                            // and 3005 is a WeChat account that is already registered. Any other
                            // code shows the generic binding failure and logs the code.
                            if (bean.error_code == "3010") {
                                Logger.d("登录已过期!请重新登录")
                                mRootView?.showFailed(context.getString(R.string.login_timeout))
                                mRootView?.deleteLocalUserData()

                            } else if (bean.error_code == "3008") {
                                Logger.d("open id错误")
                                mRootView?.showFailed(context.getString(R.string.login_register_wechat_failed))

                            } else if (bean.error_code == "3005") {
                                Logger.d("微信账号已注册")
                                mRootView?.showFailed(context.getString(R.string.login_register_wechat_used))

                            } else {
                                Logger.d("绑定微信失败:" + bean.error_code)
                                mRootView?.showFailed(context.getString(R.string.login_register_wechat_failed))
                            }
                        } else {
                            mRootView?.showLoadingSuccess("绑定成功")
                            // The open_code that was sent is stored through updateUserOpenId.
                            // Nothing beyond status is read from the bean.
                            mRootView?.updateUserOpenId(open_code)
                        }
                    }
                }, {
                    mRootView?.let {
                        Logger.d("绑定微信失败")
                        mRootView?.showFailed(context.getString(R.string.login_register_wechat_failed))
                    }
                })
        addSubscription(disposable)


    }

    override fun delUser(context: Context, ident: String, token: String) {
        val disposable = model.delUser(context, ident, token)
                .subscribe({ bean ->
                    mRootView?.let {
                        // Here status 1 is the success value, and any other status is a failure.
                        // Error code 3010 (expired login) still clears local user data, so the
                        // user ends up signed out.
                        if (bean.status == 1) {
                            ToastUtils.showToast(context, "注销用户成功!")
                            mRootView?.deleteLocalUserData()

                        } else {
                            if (bean.error_code == "3010") {
                                ToastUtils.showToast(context, "登陆状态已失效,请重新登陆后,再注销用户!")
                                mRootView?.deleteLocalUserData()

                            } else {
                                // Other failure codes, like the network-error callback below, only
                                // show a toast and leave local data intact.
                                ToastUtils.showToast(context, "注销用户失败!")

                            }
                        }
                    }

                }, {
                    mRootView?.let {
                        ToastUtils.showToast(context, "注销用户失败!")
                    }
                })
        addSubscription(disposable)


    }

}
