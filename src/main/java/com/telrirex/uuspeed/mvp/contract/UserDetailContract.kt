/*
 * Declares the view and presenter interfaces for a user-profile screen. Each presenter call takes
 * a Context plus the user's ident and token, and covers one of these actions: saving profile
 * fields, binding WeChat from an open code, uploading an avatar, logging out or deleting the user.
 * The view offers loading, success and failure callbacks, plus methods to rewrite or clear locally
 * stored user data.
 */
package com.telrirex.uuspeed.mvp.contract

import android.content.Context

import com.telrirex.uuspeed.base.IBaseView
import com.telrirex.uuspeed.base.IPresenter

interface UserDetailContract {

    interface View : IBaseView {
        fun showLoading(msg: String)
        fun showLoadingSuccess()
        fun showLoadingSuccess(msg: String)
        fun showFailed(msg: String)
        fun closeActivity()
        fun deleteLocalUserData()
        /**
         * Takes the same profile fields, in the same order, as uploadUserDetail, without the
         * context, close flag and credentials.
         */
        fun updateLocalUserData(area_id: String, avatar: String, birthday: String, city_id: String, district_id: String,
                                nickname: String, region_id: String, sex: String)
        fun updateUserOpenId(open_id : String)

        fun updateIconUrl(url : String)
    }

    interface Presenter : IPresenter<UserDetailContract.View> {
        fun uploadUserDetail(context: Context, close: Boolean, ident: String, token: String, area_id: String,
                             avatar: String, birthday: String, city_id: String, district_id: String, nickname: String,
                             region_id: String, sex: String)
        fun registerWechat(context: Context, ident: String, token: String, open_code: String)
        fun uploadAvatar(context: Context, ident: String, token: String, avatar: String)
        fun logout(context: Context, ident: String, token: String)
        fun delUser(context: Context, ident: String, token: String)
    }
}
