/*
 * Presents the main screen's background work: app update checks, ad configuration fetches, reward
 * lookups and uploads of user events. Each request comes from a lazily built model as a stream;
 * its result handlers update the attached view, fields on the ad model or values exposed by
 * UUSpeedApplication. Ad fetches share one path: serialize the response to JSON, then download its
 * image into the app's files directory through downloadImage. Most subscriptions are registered
 * with addSubscription, so the base presenter holds them. The two download helpers are not
 * registered.
 */
package com.telrirex.uuspeed.mvp.presenter

import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.orhanobut.logger.Logger
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.base.BasePresenter
import com.telrirex.uuspeed.mvp.contract.MainContract
import com.telrirex.uuspeed.mvp.model.AdsModel
import com.telrirex.uuspeed.mvp.model.MainModel
import com.telrirex.uuspeed.mvp.model.ToolsModel
import com.telrirex.uuspeed.utils.Preference
import com.telrirex.uuspeed.utils.Tools

import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import zlc.season.rxdownload.RxDownload
import zlc.season.rxdownload.entity.DownloadStatus

import java.io.File

class MainPresenter : BasePresenter<MainContract.View>(), MainContract.Presenter{

    /**
     * Built on first use, so a presenter whose update and upload methods are never called never
     * creates this model.
     */
    private val mainModel : MainModel by lazy { MainModel() }
    /**
     * Shared by every ad fetch and by the reward lookup; the JSON config fields written on it are
     * what later readers of the ad model see.
     */
    private val adsModel : AdsModel by lazy { AdsModel() }

    /**
     * Persisted flag stored under the key "is_upload", defaulting to false; uploadUserEvents sets
     * it true only after the server reports status 1.
     */
    var is_upload : Boolean by Preference("is_upload",false)
    // 检查升级
    override fun checkUpdate(context: Context) {
        // Called before touching mRootView; its exact behavior lives in the base presenter.
        checkViewAttached()
        mRootView?.showLoading()
        var disposable = mainModel.checkUpdate(context).subscribe({
            bean ->  mRootView?.run {
                // Updates only when the request succeeded and the server version is newer, e.g.
                // server_version "12" against app version 11 gives 12 > 11, so the update branch
                // runs; an equal or lower version falls through to the log.
                if(bean.status == 1 && bean.data.server_version.toInt() > Tools.getInstance().getAPPVersion(context)) {
                    // 强制更新
                    if(bean.data.force_update == 1.toString()){
                        downloadAPK(context, bean.data.download_url);
                    }else{
                        showUpdateDialog(bean.data.update_message,bean.data.download_url)
                    }
                }else{
                    Logger.d(bean.toString())
                }
            }
        },{
            // Failure reports to the view with an empty message and code 0; the error itself is
            // not logged.
            e -> mRootView?.showError("",0)
        })
        addSubscription(disposable)
    }

    override fun downloadAPK(context: Context, url: String) {
        // Saves as UUSpeed.apk directly in the app's internal files directory; onCompleted
        // rebuilds this same path, so the name and directory here must stay in step with it.
        RxDownload.getInstance().download(url,"UUSpeed.apk",context.filesDir.absolutePath)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<DownloadStatus>(){
                    override fun onCompleted() {
                        Logger.d("Download Success..")
                        // Must match the file name and directory passed to download above, or
                        // install is given a path that was never written.
                        val apkpath = context.filesDir.absolutePath+"/UUSpeed.apk"
                        val tls = Tools.getInstance()
                        tls.install(context,apkpath)
                    }

                    override fun onError(e: Throwable) {
                        Logger.d("Download UUSpeed.apk Failed:" + Log.getStackTraceString(e))
                        mRootView?.showError("",0)
                    }

                    // Progress updates are ignored; only completion or failure matter.
                    override fun onNext(t: DownloadStatus?) {
                    }
                })
    }

    override fun getScreenAdsConfig() {
        // Every ad method below follows this shape and differs only in the number passed, the
        // model field written and the log text.
        var disposable = adsModel.getAds(4).subscribe({
            // The whole response is stored as JSON before the status check, so a failed or empty
            // response still overwrites the previous config.
            bean -> adsModel.screenAdsConfig = Gson().toJson(bean)
            when(bean.status==1 && bean.data.rows.isNotEmpty()){
                true -> {
                    Logger.d("Get Screen Ads Config:"+bean.data.toString())
                    val ads_img = AdsModel.getImageUrl(bean)
                    // An empty URL means the config has no image, so nothing is downloaded.
                    if(ads_img.length>0) {
                        val fname = AdsModel.getImageFileName(ads_img)
                        // The image goes under the files directory in uuspeed/ads, named by
                        // AdsModel.getImageFileName; downloadImage creates that folder if needed.
                        val file = File(UUSpeedApplication.context.filesDir.absolutePath+ "//uuspeed/ads/"+fname)
                        downloadImage(ads_img,file)
                    }
                }
                else -> Logger.d("Get Screen ADS STATUS:"+bean.status)
            }
        },{
            // Failure only logs; the stored config field keeps its previous value.
            Logger.d("Get Screen ADS Failed..")
        })
        addSubscription(disposable)
    }

    override fun getIconAdsConfig() {
        // Same flow as the screen config, but stores into iconAdsConfig.
        var disposable = adsModel.getAds(3).subscribe({
            bean -> adsModel.iconAdsConfig = Gson().toJson(bean)
            when(bean.status==1 && bean.data.rows.isNotEmpty()){
                true -> {
                    Logger.d("Get Icon:"+bean.data.toString())
                    val ads_img = AdsModel.getImageUrl(bean)
                    if(ads_img.length>0) {
                        val fname = AdsModel.getImageFileName(ads_img)
                        val file = File(UUSpeedApplication.context.filesDir.absolutePath+ "//uuspeed/ads/"+fname)
                        downloadImage(ads_img,file)
                    }
                }
                else -> Logger.d("Get Icon ADS STATUS:"+bean.status)
            }
        },{
            Logger.d("Get Icon ADS Failed..")
        })
        addSubscription(disposable)
    }

    override fun getBannerAdsConfig() {
        // Same flow, stored into bannerAdsConfig.
        var disposable = adsModel.getAds(5).subscribe({
            bean -> adsModel.bannerAdsConfig = Gson().toJson(bean)
            when(bean.status==1 && bean.data.rows.isNotEmpty()){
                true -> {
                    Logger.d("Get Banner:"+bean.data.toString())
                    val ads_img = AdsModel.getImageUrl(bean)
                    if(ads_img.length>0) {
                        val fname = AdsModel.getImageFileName(ads_img)
                        val file = File(UUSpeedApplication.context.filesDir.absolutePath + "//uuspeed/ads/" + fname)
                        downloadImage(ads_img,file)
                    }
                }
                else -> Logger.d("Get Banner ADS STATUS:"+bean.status)
            }
        },{
            Logger.d("Get Banner ADS Failed..")
        })
        addSubscription(disposable)
    }
    override fun getThirdAdsConfig() {
        // Same flow, stored into thirdAdsConfig.
        var disposable = adsModel.getAds(6).subscribe({
            bean -> adsModel.thirdAdsConfig = Gson().toJson(bean)
            when(bean.status==1 && bean.data.rows.isNotEmpty()){
                true -> {
                    Logger.d("Get Third:"+bean.data.toString())
                    val ads_img = AdsModel.getImageUrl(bean)
                    if(ads_img.length>0) {
                        val fname = AdsModel.getImageFileName(ads_img)
                        val file = File(UUSpeedApplication.context.filesDir.absolutePath + "//uuspeed/ads/" + fname)
                        downloadImage(ads_img,file)
                    }
                }
                else -> Logger.d("Get Third ADS STATUS:"+bean.status)
            }
        },{
            Logger.d("Get Third ADS Failed..")
        })
        addSubscription(disposable)
    }
    override fun getThirdIconAdsConfig() {
        // Same flow, stored into thirdIconAdsConfig.
        var disposable = adsModel.getAds(7).subscribe({
            bean -> adsModel.thirdIconAdsConfig = Gson().toJson(bean)
            when(bean.status==1 && bean.data.rows.isNotEmpty()){
                true -> {
                    Logger.d("Get Third Icon:"+bean.data.toString())
                    val ads_img = AdsModel.getImageUrl(bean)
                    if(ads_img.length>0) {
                        val fname = AdsModel.getImageFileName(ads_img)
                        val file = File(UUSpeedApplication.context.filesDir.absolutePath + "//uuspeed/ads/" + fname)
                        downloadImage(ads_img,file)
                    }
                }
                else -> Logger.d("Get Third ICON ADS STATUS:"+bean.status)
            }
        },{
            Logger.d("Get Third ICON ADS Failed..")
        })
        addSubscription(disposable)
    }

    override fun getYYBAdsConfig() {
        // Same flow, stored into yybAdsConfig.
        var disposable = adsModel.getAds(10).subscribe({
            bean -> adsModel.yybAdsConfig = Gson().toJson(bean)
            when(bean.status==1 && bean.data.rows.isNotEmpty()){
                true -> {
                    Logger.d("Get YYB ADS:"+bean.data.toString())
                    val ads_img = AdsModel.getImageUrl(bean)
                    if(ads_img.length>0) {
                        val fname = AdsModel.getImageFileName(ads_img)
                        val file = File(UUSpeedApplication.context.filesDir.absolutePath + "//uuspeed/ads/" + fname)
                        downloadImage(ads_img,file)
                    }
                }
                else -> Logger.d("Get YYB SCREEN ADS STATUS:"+bean.status)
            }
        },{
            Logger.d("Get YYB SCREEN ADS Failed..")
        })
        addSubscription(disposable)
    }
    override fun getCSJAdsConfig() {
        // Same flow, stored into csjAdsConfig.
        var disposable = adsModel.getAds(8).subscribe({
            bean -> adsModel.csjAdsConfig = Gson().toJson(bean)
            when(bean.status==1 && bean.data.rows.isNotEmpty()){
                true -> {
                    Logger.d("Get CSJ ADS:"+bean.data.toString())
                    val ads_img = AdsModel.getImageUrl(bean)
                    if(ads_img.length>0) {
                        val fname = AdsModel.getImageFileName(ads_img)
                        val file = File(UUSpeedApplication.context.filesDir.absolutePath + "//uuspeed/ads/" + fname)
                        downloadImage(ads_img,file)
                    }
                }
                else -> Logger.d("Get Third ICON ADS STATUS:"+bean.status)
            }
        },{
            Logger.d("Get Third ICON ADS Failed..")
        })
        addSubscription(disposable)
    }
    override fun getNEWAdsConfig() {
        // Same flow, stored into newAdsConfig.
        var disposable = adsModel.getAds(13).subscribe({
            bean -> adsModel.newAdsConfig = Gson().toJson(bean)
            when(bean.status==1 && bean.data.rows.isNotEmpty()){
                true -> {
                    Logger.d("Get NEW ADS:"+bean.data.toString())
                    val ads_img = AdsModel.getImageUrl(bean)
                    if(ads_img.length>0) {
                        val fname = AdsModel.getImageFileName(ads_img)
                        val file = File(UUSpeedApplication.context.filesDir.absolutePath + "//uuspeed/ads/" + fname)
                        downloadImage(ads_img,file)
                    }
                }
                else -> Logger.d("Get Third ICON ADS STATUS:"+bean.status)
            }
        },{
            Logger.d("Get Third ICON ADS Failed..")
        })
        addSubscription(disposable)
    }

    override fun getRewardquerylist(context: Context) {
        // ident and token are read from stored preferences and default to empty strings when none
        // were saved.
        val ident:String by Preference("ident","")
        val token:String by Preference("token","")
        var disposable = adsModel.rewardquerylist(context,ident,token).subscribe({
            bean ->
            when(bean.status==1 && bean.order_list.size > 0){
                true -> {
                    Logger.d("Get reward list:"+bean.order_list.toString())
                    var real_amount_count :Double = 0.0
                    for(item in bean.order_list){
                        // real_amount is parsed from its string form, e.g. orders of "1.5" and "2"
                        // sum to 3.5.
                        real_amount_count += item.real_amount.toDouble()
                    }
                    // Stored even when the sum is 0, so a list of zero-amount orders resets the
                    // count to 0.
                    UUSpeedApplication.reward_user_count = real_amount_count
                    // Only a positive total changes the four lock values to -1; a zero total
                    // leaves them as they were.
                    if(real_amount_count > 0){
                        UUSpeedApplication.pinglock = -1
                        UUSpeedApplication.gamelock = -1
                        UUSpeedApplication.videolock = -1
                        UUSpeedApplication.trafficlock = -1
                    }
                }
                else -> Logger.d("Get reward list size = 0:"+bean.status)
            }
        },{
            Logger.d("Get reward list Failed..")
        })
        addSubscription(disposable)
    }

    override fun downloadImage(imgUrl: String, imgFile: File) {
        // Creates the folders first so the downloader has a directory to write into.
        if(!imgFile.parentFile.exists()) imgFile.parentFile.mkdirs()
        // The downloader gets the file name and parent directory separately, so the saved file
        // lands at exactly imgFile.
        RxDownload.getInstance().download(imgUrl,imgFile.name,imgFile.parent)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<DownloadStatus>(){
                    override fun onCompleted() {
                        Logger.d("Download "+imgFile.name+" success.")
                    }
                    override fun onError(e: Throwable?) {
                        Logger.d("Download ${imgFile.name} in ${imgFile.parent} Failed:"+ Log.getStackTraceString(e!!))
                        // Deletes any part-written file, so a later fetch does not find a broken
                        // image at this path.
                        val f_failed = File(imgFile.path)
                        if(f_failed.exists()) f_failed.delete()
                    }
                    override fun onNext(t: DownloadStatus?) {
                    }
                })
    }

    override fun uploadUserEvents(context: Context,userEvents: String, clean : Boolean) {
        // 上传用户行为
        Logger.d("upload:"+userEvents)
        // Cleared before sending, so the flag reads false while the upload is pending and after
        // any failure.
        is_upload = false
        val disposable = mainModel.uploadUserEvents(context,userEvents)
                .subscribe({
                    result -> Logger.d("upload user event "+result.message+" status:"+result.status+" "+result)
                    if(result.status == 1){
                        is_upload = true
                        // Events are wiped only when the server accepted them and the caller asked
                        // for it; otherwise they stay for a later retry.
                        if(clean) clearUserEvent()
                    }else{
                        is_upload = false
                    }
                },{
                    e -> is_upload = false
                    Logger.d("upload user event error..")
                    Logger.d(e)
                })
        addSubscription(disposable)
    }

    /**
     * Fetches rank data only to log the message and status; nothing is passed to the view.
     */
    fun testTopRank(context: Context) {
        // A new ToolsModel is built on each call rather than held like the other models.
        val disposable = ToolsModel().getTopRankData(context)
                .subscribe({
                    bean -> Logger.d("get rank "+bean.message+" status:"+bean.status)
                },{
                    e -> Logger.d("get rank error..")
                })
        addSubscription(disposable)
    }

    companion object {
        /**
         * Lives in the companion object, so it can be called without a presenter instance.
         */
        fun clearUserEvent() {
            Logger.d("")
            Logger.d(" -clean event- ")
            // 移除之前保存的用户行为
            for(i in 1..83){
                // Keys run from "10001" to "10083" (10000 plus 1 through 83 inclusive); assigning
                // 0 writes each stored counter back to 0.
                var event : Int by Preference((10000+i).toString(),0)
                event = 0
            }
        }
    }
}
