/*
 * Pairs a view offering an update by message and URL with a presenter that checks for updates,
 * downloads an APK or an image into a File, and uploads user events with a clean flag. The
 * ad-config getters take no arguments and return Unit, so nothing they fetch comes back as a
 * return value.
 */
package com.telrirex.uuspeed.mvp.contract

import android.content.Context

import com.telrirex.uuspeed.base.IBaseView
import com.telrirex.uuspeed.base.IPresenter

import java.io.File

interface MainContract {
    interface View : IBaseView {
        fun showUpdateDialog(msg: String, url: String)
    }

    interface Presenter : IPresenter<View> {
        fun checkUpdate(context: Context)
        fun downloadAPK(context: Context, url: String)
        fun downloadImage(imgUrl: String, imgFile: File)
        fun uploadUserEvents(context: Context, userEvents: String, clean: Boolean)
        fun getRewardquerylist(context: Context)
        fun getNEWAdsConfig()
        fun getScreenAdsConfig()
        fun getYYBAdsConfig()
        fun getIconAdsConfig()
        fun getBannerAdsConfig()
        fun getCSJAdsConfig()
        fun getThirdAdsConfig()
        fun getThirdIconAdsConfig()
    }
}
