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

    private val mainModel : MainModel by lazy { MainModel() }
    private val adsModel : AdsModel by lazy { AdsModel() }

    var is_upload : Boolean by Preference("is_upload",false)
    // 检查升级
    override fun checkUpdate(context: Context) {
        checkViewAttached()
        mRootView?.showLoading()
        var disposable = mainModel.checkUpdate(context).subscribe({
            bean ->  mRootView?.run {
                if(bean.getStatus() == 1 && bean.getData().getServer_version().toInt() > Tools.getInstance().getAPPVersion(context)) {
                    // 强制更新
                    if(bean.getData().getForce_update() == 1.toString()){
                        downloadAPK(context, bean.getData().getDownload_url());
                    }else{
                        showUpdateDialog(bean.getData().getUpdate_message(),bean.getData().getDownload_url())
                    }
                }else{
                    Logger.d(bean.toString())
                }
            }
        },{
            e -> mRootView?.showError("",0)
        })
        addSubscription(disposable)
    }

    override fun downloadAPK(context: Context, url: String) {
        RxDownload.getInstance().download(url,"UUSpeed.apk",context.filesDir.absolutePath)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<DownloadStatus>(){
                    override fun onCompleted() {
                        Logger.d("Download Success..")
                        val apkpath = context.filesDir.absolutePath+"/UUSpeed.apk"
                        val tls = Tools.getInstance()
                        tls.install(context,apkpath)
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onNext(t: DownloadStatus?) {
                    }
                })
    }

    override fun getScreenAdsConfig() {
        var disposable = adsModel.getAds(4).subscribe({
            bean -> adsModel.setScreenAdsConfig(Gson().toJson(bean))
            when(bean.getStatus()==1 && bean.getData().getRows().isNotEmpty()){
                true -> {
                    Logger.d("Get Screen Ads Config:"+bean.getData().toString())
                    val ads_img = AdsModel.getImageUrl(bean)
                    if(ads_img.length>0) {
                        val fname = AdsModel.getImageFileName(ads_img)
                        val file = File(UUSpeedApplication.context.filesDir.absolutePath+ "//uuspeed/ads/"+fname)
                        downloadImage(ads_img,file)
                    }
                }
                else -> Logger.d("Get Screen ADS STATUS:"+bean.getStatus())
            }
        },{
            Logger.d("Get Screen ADS Failed..")
        })
        addSubscription(disposable)
    }

    override fun getIconAdsConfig() {
        var disposable = adsModel.getAds(3).subscribe({
            bean -> adsModel.setIconAdsConfig(Gson().toJson(bean))
            when(bean.getStatus()==1 && bean.getData().getRows().isNotEmpty()){
                true -> {
                    Logger.d("Get Icon:"+bean.getData().toString())
                    val ads_img = AdsModel.getImageUrl(bean)
                    if(ads_img.length>0) {
                        val fname = AdsModel.getImageFileName(ads_img)
                        val file = File(UUSpeedApplication.context.filesDir.absolutePath+ "//uuspeed/ads/"+fname)
                        downloadImage(ads_img,file)
                    }
                }
                else -> Logger.d("Get Icon ADS STATUS:"+bean.getStatus())
            }
        },{
            Logger.d("Get Icon ADS Failed..")
        })
        addSubscription(disposable)
    }

    override fun getBannerAdsConfig() {
        var disposable = adsModel.getAds(5).subscribe({
            bean -> adsModel.setBannerAdsConfig(Gson().toJson(bean))
            when(bean.getStatus()==1 && bean.getData().getRows().isNotEmpty()){
                true -> {
                    Logger.d("Get Banner:"+bean.getData().toString())
                    val ads_img = AdsModel.getImageUrl(bean)
                    if(ads_img.length>0) {
                        val fname = AdsModel.getImageFileName(ads_img)
                        val file = File(UUSpeedApplication.context.filesDir.absolutePath + "//uuspeed/ads/" + fname)
                        downloadImage(ads_img,file)
                    }
                }
                else -> Logger.d("Get Banner ADS STATUS:"+bean.getStatus())
            }
        },{
            Logger.d("Get Banner ADS Failed..")
        })
        addSubscription(disposable)
    }
    override fun getThirdAdsConfig() {
        var disposable = adsModel.getAds(6).subscribe({
            bean -> adsModel.setThirdAdsConfig(Gson().toJson(bean))
            when(bean.getStatus()==1 && bean.getData().getRows().isNotEmpty()){
                true -> {
                    Logger.d("Get Third:"+bean.getData().toString())
                    val ads_img = AdsModel.getImageUrl(bean)
                    if(ads_img.length>0) {
                        val fname = AdsModel.getImageFileName(ads_img)
                        val file = File(UUSpeedApplication.context.filesDir.absolutePath + "//uuspeed/ads/" + fname)
                        downloadImage(ads_img,file)
                    }
                }
                else -> Logger.d("Get Third ADS STATUS:"+bean.getStatus())
            }
        },{
            Logger.d("Get Third ADS Failed..")
        })
        addSubscription(disposable)
    }
    override fun getThirdIconAdsConfig() {
        var disposable = adsModel.getAds(7).subscribe({
            bean -> adsModel.setThirdIconAdsConfig(Gson().toJson(bean))
            when(bean.getStatus()==1 && bean.getData().getRows().isNotEmpty()){
                true -> {
                    Logger.d("Get Third Icon:"+bean.getData().toString())
                    val ads_img = AdsModel.getImageUrl(bean)
                    if(ads_img.length>0) {
                        val fname = AdsModel.getImageFileName(ads_img)
                        val file = File(UUSpeedApplication.context.filesDir.absolutePath + "//uuspeed/ads/" + fname)
                        downloadImage(ads_img,file)
                    }
                }
                else -> Logger.d("Get Third ICON ADS STATUS:"+bean.getStatus())
            }
        },{
            Logger.d("Get Third ICON ADS Failed..")
        })
        addSubscription(disposable)
    }

    override fun getYYBAdsConfig() {
        var disposable = adsModel.getAds(10).subscribe({
            bean -> adsModel.setYybAdsConfig(Gson().toJson(bean))
            when(bean.getStatus()==1 && bean.getData().getRows().isNotEmpty()){
                true -> {
                    Logger.d("Get YYB ADS:"+bean.getData().toString())
                    val ads_img = AdsModel.getImageUrl(bean)
                    if(ads_img.length>0) {
                        val fname = AdsModel.getImageFileName(ads_img)
                        val file = File(UUSpeedApplication.context.filesDir.absolutePath + "//uuspeed/ads/" + fname)
                        downloadImage(ads_img,file)
                    }
                }
                else -> Logger.d("Get YYB SCREEN ADS STATUS:"+bean.getStatus())
            }
        },{
            Logger.d("Get YYB SCREEN ADS Failed..")
        })
        addSubscription(disposable)
    }
    override fun getCSJAdsConfig() {
        var disposable = adsModel.getAds(8).subscribe({
            bean -> adsModel.setCsjAdsConfig(Gson().toJson(bean))
            when(bean.getStatus()==1 && bean.getData().getRows().isNotEmpty()){
                true -> {
                    Logger.d("Get CSJ ADS:"+bean.getData().toString())
                    val ads_img = AdsModel.getImageUrl(bean)
                    if(ads_img.length>0) {
                        val fname = AdsModel.getImageFileName(ads_img)
                        val file = File(UUSpeedApplication.context.filesDir.absolutePath + "//uuspeed/ads/" + fname)
                        downloadImage(ads_img,file)
                    }
                }
                else -> Logger.d("Get Third ICON ADS STATUS:"+bean.getStatus())
            }
        },{
            Logger.d("Get Third ICON ADS Failed..")
        })
        addSubscription(disposable)
    }
    override fun getNEWAdsConfig() {
        var disposable = adsModel.getAds(13).subscribe({
            bean -> adsModel.setNewAdsConfig(Gson().toJson(bean))
            when(bean.getStatus()==1 && bean.getData().getRows().isNotEmpty()){
                true -> {
                    Logger.d("Get NEW ADS:"+bean.getData().toString())
                    val ads_img = AdsModel.getImageUrl(bean)
                    if(ads_img.length>0) {
                        val fname = AdsModel.getImageFileName(ads_img)
                        val file = File(UUSpeedApplication.context.filesDir.absolutePath + "//uuspeed/ads/" + fname)
                        downloadImage(ads_img,file)
                    }
                }
                else -> Logger.d("Get Third ICON ADS STATUS:"+bean.getStatus())
            }
        },{
            Logger.d("Get Third ICON ADS Failed..")
        })
        addSubscription(disposable)
    }

    override fun getRewardquerylist(context: Context) {
        val ident:String by Preference("ident","")
        val token:String by Preference("token","")
        var disposable = adsModel.rewardquerylist(context,ident,token).subscribe({
            bean ->
            when(bean.getStatus()==1 && bean.getOrder_list().size > 0){
                true -> {
                    Logger.d("Get reward list:"+bean.getOrder_list().toString())
                    var real_amount_count :Double = 0.0
                    for(item in bean.getOrder_list()){
                        real_amount_count += item.getReal_amount().toDouble()
                    }
                    UUSpeedApplication.setReward_user_count(real_amount_count)
                    if(real_amount_count > 0){
                        UUSpeedApplication.setPinglock(-1)
                        UUSpeedApplication.setGamelock(-1)
                        UUSpeedApplication.setVideolock(-1)
                        UUSpeedApplication.setTrafficlock(-1)
                    }
                }
                else -> Logger.d("Get reward list size = 0:"+bean.getStatus())
            }
        },{
            Logger.d("Get reward list Failed..")
        })
        addSubscription(disposable)
    }

    override fun downloadImage(imgUrl: String, imgFile: File) {
        if(!imgFile.parentFile.exists()) imgFile.parentFile.mkdirs()
        RxDownload.getInstance().download(imgUrl,imgFile.name,imgFile.parent)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<DownloadStatus>(){
                    override fun onCompleted() {
                        Logger.d("Download "+imgFile.name+" success.")
                    }
                    override fun onError(e: Throwable?) {
                        Logger.d("Download ${imgFile.name} in ${imgFile.parent} Failed:"+ Log.getStackTraceString(e!!))
                        val f_failed = File(imgFile.path)
                        if(f_failed.exists()) f_failed.renameTo(imgFile)
                    }
                    override fun onNext(t: DownloadStatus?) {
                    }
                })
    }

    override fun uploadUserEvents(context: Context,userEvents: String, clean : Boolean) {
        // 上传用户行为
        Logger.d("upload:"+userEvents)
        is_upload = false
        val disposable = mainModel.uploadUserEvents(context,userEvents)
                .subscribe({
                    result -> Logger.d("upload user event "+result.getMessage()+" status:"+result.getStatus()+" "+result)
                    if(result.getStatus() == 1){
                        is_upload = true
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

    fun testTopRank(context: Context) {
        val disposable = ToolsModel().getTopRankData(context)
                .subscribe({
                    bean -> Logger.d("get rank "+bean.getMessage()+" status:"+bean.getStatus())
                },{
                    e -> Logger.d("get rank error..")
                })
        addSubscription(disposable)
    }

    companion object {
        fun clearUserEvent() {
            Logger.d("")
            Logger.d(" -clean event- ")
            // 移除之前保存的用户行为
            for(i in 1..83){
                var event : Int by Preference((10000+i).toString(),0)
                event = 0
            }
        }
    }
}
