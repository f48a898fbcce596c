/*
 * Shows a grid of tool tiles and opens the matching screen for each tapped tile through the
 * hosting MainActivity, counting taps in stored preference counters. The presenter is attached in
 * initView and fills the grid by calling back setGridData, after which onItemClick matches the
 * tapped tile's title. Four tiles are gated by counters held in UUSpeedApplication: while a
 * counter is locked, a dialog offers a full-screen video ad. The ad flow runs loadAd, then a
 * loading dialog kept up for at least one second, then showAd once that dialog is dismissed. Until
 * the secret notice has been shown, most tiles open a bottom dialog instead.
 */
package com.telrirex.uuspeed.ui.fragment

import android.content.DialogInterface
import android.content.Intent
import android.app.AlertDialog
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.AdapterView

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.orhanobut.logger.Logger
import com.talrivo.htloading.listener.OnDialogDismissListener
import com.talrivo.htloading.view.HTLoading
import com.telrirex.arc.logreport.common.ArcInfo
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.base.BaseFragment
import com.telrirex.uuspeed.mvp.contract.ToolsContract
import com.telrirex.uuspeed.mvp.model.bean.ToolsGridBean
import com.telrirex.uuspeed.mvp.presenter.ToolsPresenter
import com.telrirex.uuspeed.ui.activity.AboutDeclareActivity
import com.telrirex.uuspeed.ui.activity.DeviceInfoActivity
import com.telrirex.uuspeed.ui.activity.DiagnoseActivity
import com.telrirex.uuspeed.ui.activity.GuideActivity
import com.telrirex.uuspeed.ui.activity.MainActivity
import com.telrirex.uuspeed.ui.activity.NearbyActivity
import com.telrirex.uuspeed.ui.activity.PingTestActivity
import com.telrirex.uuspeed.ui.activity.RankActivity
import com.telrirex.uuspeed.ui.activity.SignalTestActivity
import com.telrirex.uuspeed.ui.activity.TestTargetAppsActivity
import com.telrirex.uuspeed.ui.activity.TrafficTestActivity
import com.telrirex.uuspeed.ui.activity.WifiP2PActivity
import com.telrirex.uuspeed.utils.Preference
import com.telrirex.uuspeed.utils.ToastUtils
import com.telrirex.uuspeed.view.BottomModleDailog
import com.telrirex.uuspeed.view.PrettyGridAdapter

import kotlinx.android.synthetic.main.fragment_tools.*

import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.util.ArrayList

/**
 * Acts as the MVP view for ToolsPresenter, the grid's click listener and the bottom dialog's
 * callback target, so it is the single receiver for presenter data, tile taps and dialog choices.
 */
class ToolsFragment : BaseFragment() , ToolsContract.View, AdapterView.OnItemClickListener, BottomModleDailog.BottomDailogClick {

    /**
     * Created on first access, which is attachView in initView; onDestroy also touches it, so one
     * is created there if initView never ran.
     */
    private val mPresenter by lazy { ToolsPresenter() }
    /**
     * Set to true by the first active-download callback and reset on idle; nothing else in this
     * class reads it.
     */
    var mHasShowDownloadActive = false
    /**
     * Holds the ad from onFullScreenVideoAdLoad until showAd; showAd and onDestroy clear it, so
     * each loaded ad is shown at most once.
     */
    var mttFullVideoAd: TTFullScreenVideoAd? = null
    var mTTAdNative: TTAdNative?=null
    /**
     * Built lazily by initLoading and reused for every ad load after that.
     */
    var loading: HTLoading?=null  //loading View
    /**
     * Set when loadAd starts a request; showLoadingSuccess measures the minimum display time from
     * this value.
     */
    var loading_timestamp = 0L //loading 启动时间记录

    /**
     * Each counter delegates to Preference with its number as the key and 0 as the default, so ++
     * reads the stored value, adds one and writes it back.
     */
    private var tools_wifi_aciton by Preference((10013).toString(), 0)  //WIFI信号测试点击统计
    private var tools_nearby_aciton by Preference((10016).toString(), 0)  //附近点击统计
    private var tools_rank_aciton by Preference((10022).toString(), 0)  //排行榜点击统计
    private var tools_diganose_aciton by Preference((10050).toString(), 0)  //网络诊断点击统计
    private var tools_wifi_diganose_aciton by Preference((10052).toString(), 0)  //WiFi诊断点击统计
    private var tools_ping_aciton by Preference((10012).toString(), 0)  //Ping测试点击统计
    private var tools_game_aciton by Preference((10073).toString(), 0)  //游戏测试点击统计
    private var tools_traffic_aciton by Preference((10075).toString(), 0)  //流量消耗点击统计
    private var tools_video_aciton by Preference((10074).toString(), 0)  //视频测试点击统计

    override fun getLayoutId(): Int {
        return  R.layout.fragment_tools
    }

    override fun initView() {
        mPresenter.attachView(this)
        initGrid()
    }

    override fun lazyLoad() {
    }

    override fun showLoading() {
    }

    override fun dismissLoading() {
    }

    override fun showError(msg: String, errorCode: Int) {
    }

    fun initGrid(){
        mPresenter.initGrid()
    }

    /**
     * Called by the presenter with the tile list; a new adapter replaces any earlier one on each
     * call, and this fragment becomes the click listener so taps reach onItemClick.
     */
    override fun setGridData(gridBeanList : ArrayList<ToolsGridBean>){
        var prettyAdapter = PrettyGridAdapter(UUSpeedApplication.context, fragment_tools_grid, gridBeanList)
        fragment_tools_grid.run {
            adapter = prettyAdapter
        }
        fragment_tools_grid.onItemClickListener = this@ToolsFragment
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The adapter is the one set in setGridData; the cast fails if a tap arrives before the
        // grid was filled.
        var adapter = fragment_tools_grid.adapter as PrettyGridAdapter
        val bean = adapter.getItem(position)  as ToolsGridBean
        // Until the secret notice has been shown, every tile except the rank tile and the literal
        // device-details title opens the bottom dialog and stops here.
        if(!UUSpeedApplication.app_secret_showed && bean.title != getString(R.string.tools_rank) && bean.title != "设备详情"){
            showBottomDailog()
            return
        }
        // Branches are compared in order against runtime getString values and two literal titles,
        // so a tile only works if its title text equals one of these exactly; any other title
        // falls to the else branch and is only logged.
        when(bean.title){
            //WIFI信号测试
            getString(R.string.tools_signal_test)  -> {
                tools_wifi_aciton++
                (activity as MainActivity).fadeAwayBottomBarTo(Intent(context, SignalTestActivity::class.java))
            }
            // WiFi诊断
            getString(R.string.tools_wifi_diagnose)  -> {
                tools_wifi_diganose_aciton++
                (activity as MainActivity).fadeAwayBottomBarTo(Intent(context, WifiP2PActivity::class.java))
            }
            // 网络诊断
            getString(R.string.tools_diagnose)  -> {
                tools_diganose_aciton++
                (activity as MainActivity).fadeAwayBottomBarTo(Intent(context, DiagnoseActivity::class.java))
            }
            // Ping测试
            getString(R.string.tools_ping_test)  -> {
                // Agreeing to watch lowers pinglock right away, before the ad has loaded;
                // onSkippedVideo raises it again for type 1. The numbers 1 to 4 passed to loadAd
                // pair each locked tile with its counter and must match the branches in
                // onSkippedVideo.
                if(UUSpeedApplication.isLock(UUSpeedApplication.pinglock)){
                    var builder = AlertDialog.Builder(requireContext())
                    builder.setTitle("解锁高级功能")
                            .setMessage("您可以通过观看数个短视频来免费解锁(还剩" + UUSpeedApplication.pinglock +"次)")
                            .setPositiveButton("观看短视频", object:DialogInterface.OnClickListener{
                                override fun onClick(di: DialogInterface?, which: Int) {
                                    loadAd("945248850", 1)
                                    UUSpeedApplication.pinglock --
                                }
                            }).setNegativeButton("取消",DialogInterface.OnClickListener { di, _ ->
                                di.dismiss()
                            })
                    builder.create().show()
                }else{
                    tools_ping_aciton++
                    val intent = Intent(context, PingTestActivity::class.java)
                    (activity as MainActivity).fadeAwayBottomBarTo(intent)
                }
            }
            // 游戏测试
            getString(R.string.tools_game_test)  -> {
                if(UUSpeedApplication.isLock(UUSpeedApplication.gamelock)){
                    var builder = AlertDialog.Builder(requireContext())
                    builder.setTitle("解锁高级功能")
                            .setMessage("您可以通过观看数个短视频来免费解锁(还剩" + UUSpeedApplication.gamelock +"次)")
                            .setPositiveButton("观看短视频", object: DialogInterface.OnClickListener{
                                override fun onClick(di: DialogInterface?, which: Int) {
                                    loadAd("945248850", 2)
                                    UUSpeedApplication.gamelock --
                                }
                            }).setNegativeButton("取消",DialogInterface.OnClickListener { di, _ ->
                                di.dismiss()
                            })
                    builder.create().show()
                }else{
                    tools_game_aciton++
                    val intent = Intent(context, TestTargetAppsActivity::class.java)
                    // The game and video tiles open the same activity and differ only in these
                    // title and type extras.
                    intent.putExtra("title", "游戏测速")
                    intent.putExtra("type", "game")
                    (activity as MainActivity).fadeAwayBottomBarTo(intent)
                }
            }
            // 视频测试
            getString(R.string.tools_vidio_test)  -> {
                if(UUSpeedApplication.isLock(UUSpeedApplication.videolock)){
                    var builder = AlertDialog.Builder(requireContext())
                    builder.setTitle("解锁高级功能")
                            .setMessage("您可以通过观看数个短视频来免费解锁(还剩" + UUSpeedApplication.videolock +"次)")
                            .setPositiveButton("观看短视频", object:DialogInterface.OnClickListener{
                                override fun onClick(di: DialogInterface?, which: Int) {
                                    loadAd("945248850", 3)
                                    UUSpeedApplication.videolock --
                                }
                            }).setNegativeButton("取消",DialogInterface.OnClickListener { di, _ ->
                                di.dismiss()
                            })
                    builder.create().show()
                }else{
                    tools_video_aciton++
                    val intent = Intent(context, TestTargetAppsActivity::class.java)
                    intent.putExtra("title", "视频测速")
                    intent.putExtra("type", "video")
                    (activity as MainActivity).fadeAwayBottomBarTo(intent)
                }
            }
            // 附近的网速测试
            getString(R.string.tools_nearby)  -> {
                tools_nearby_aciton++
                (activity as MainActivity).fadeAwayBottomBarTo(Intent(context, NearbyActivity::class.java))
            }
            //速度排行榜
            getString(R.string.tools_rank)  -> {
                tools_rank_aciton++
                (activity as MainActivity).fadeAwayBottomBarTo(Intent(context, RankActivity::class.java))
            }
            //频道设置
            getString(R.string.tools_wifi_channel) -> {
                (activity as MainActivity).fadeAwayBottomBarTo(Intent(context, AboutDeclareActivity::class.java))
            }
            //设备详情
            "设备详情" -> {
                (activity as MainActivity).fadeAwayBottomBarTo(Intent(context, DeviceInfoActivity::class.java))
            }
            //流量测试
            "流量消耗" -> {
                // This tile is matched by a literal title rather than a string resource, so
                // changing the grid text without this one breaks the match.
                if(UUSpeedApplication.isLock(UUSpeedApplication.trafficlock)){
                    var builder = AlertDialog.Builder(requireContext())
                    builder.setTitle("解锁高级功能")
                            .setMessage("您可以通过观看数个短视频来免费解锁(还剩" + UUSpeedApplication.trafficlock +"次)")
                            .setPositiveButton("观看短视频", object:DialogInterface.OnClickListener{
                                override fun onClick(di: DialogInterface?, which: Int) {
                                    loadAd("945248850", 4)
                                    UUSpeedApplication.trafficlock --
                                }
                            }).setNegativeButton("取消",DialogInterface.OnClickListener { di, _ ->
                                di.dismiss()
                            })
                    builder.create().show()
                }else{
                    tools_traffic_aciton++
                    (activity as MainActivity).fadeAwayBottomBarTo(Intent(context, TrafficTestActivity::class.java))
                }
            }
            else ->{
                // Unmatched titles only reach the log; no screen opens.
                Logger.d("item:"+bean.title)
            }
        }
    }

    /**
     * 将异常信息写入日志文件
     */
    @Throws(IOException::class)
    fun testException(e: Exception) {
        // The single-argument form always shows the progress dialog.
        testException(e, true)
    }

    @Throws(IOException::class)
    fun testException(e: Exception, animation: Boolean) {
        val loading = HTLoading(requireContext()).setLoadingText("生成文件中..")
                .setSuccessText("生成成功")
                .setFailedText("生成失败")
        // With animation false no dialog is shown, so the success call below is skipped as well.
        if (animation) loading.show()
        val at = System.currentTimeMillis()
        val logpath = Environment.getExternalStorageDirectory().toString() + "/uuspeed/log/test_" + at + ".log"
        val log = File(logpath)
        if (!log.parentFile.exists()) {
            log.parentFile.mkdirs()
        }
        if (!log.exists()) {
            log.createNewFile()
        }
        // use closes the writer even when a write throws; the IOException then leaves the method.
        FileWriter(log, true).use { fw ->
            fw.write("At:$at" + "\n")
            // The device and app details from ArcInfo go after the timestamp and before the stack
            // trace.
            fw.write(ArcInfo(requireContext()).toString() + "\n")
            fw.write("Exception\n")
            val text = Log.getStackTraceString(e)
            fw.write(text)
        }

        if (animation) loading.showSuccess()
    }

    companion object {
        /**
         * 获取所属标题
         * @param title String
         * @return ToolsFragment
         */
        fun getInstance(title: String): ToolsFragment {
            // Arguments get an empty Bundle, and the title is stored in mTitle, a field this class
            // takes from BaseFragment.
            val sf = ToolsFragment()
            sf.arguments = Bundle()
            sf.mTitle = title
            return sf
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.d("Tools Detach")
        // Detaches the presenter that initView attached.
        if(mPresenter != null) mPresenter.detachView()
        if(mttFullVideoAd != null){
            mttFullVideoAd = null
        }
    }
    /**
     * 加载全屏视频广告
     */
    fun loadAd(adID:String, type:Int) {
        // A new ad loader is created on every call, not kept between loads.
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(UUSpeedApplication.context)
        val adSlot = AdSlot.Builder()
                .setCodeId(adID) //广告位id
                .setSupportDeepLink(true)
                .setAdLoadType(TTAdLoadType.PRELOAD)//标注此次的广告请求用途为预加载
                .setOrientation(1) //期望视频的播放方向
                .build()
        // The loading dialog opens and the timestamp is taken before the request, so the
        // one-second minimum counts from here.
        showLoadingAd()
        loading_timestamp = System.currentTimeMillis()
        // onError leads to the failure dialog. onFullScreenVideoAdLoad stores the ad and sets its
        // listeners. Only the no-argument onFullScreenVideoCached starts showLoadingSuccess; the
        // one-argument overload only logs. So showAd is reached only after the no-argument cache
        // callback.
        mTTAdNative?.loadFullScreenVideoAd(adSlot, object : TTAdNative.FullScreenVideoAdListener {
            override fun onError(code: Int, message: String?) {
                Logger.d("Callback --> " + "onError: " + code + ", " + message)
                showLoadingAdFailed()
            }

            override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd) {
                mttFullVideoAd = ad
                mttFullVideoAd?.setFullScreenVideoAdInteractionListener(object : TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {

                    override fun onAdShow() {
                        Logger.d("Callback --> " + "FullVideoAd show")
                    }

                    override fun onAdVideoBarClick() {
                        Logger.d("Callback --> " + "FullVideoAd bar click")
                    }

                    override fun onAdClose() {
                        Logger.d("Callback --> " + "FullVideoAd close")
                    }

                    override fun onVideoComplete() {
                        Logger.d("Callback --> " + "FullVideoAd complete")
                    }

                    // Skipping restores the counter lowered when the user agreed to watch; closing
                    // or finishing the video leaves it lowered. Example: pinglock 3 becomes 2 on
                    // agreeing, then goes back to 3 if the video is skipped.
                    override fun onSkippedVideo() {
                        Logger.d("Callback --> " + "FullVideoAd skipped")
                        //对于视频解锁的几个次数
                        if(type == 1){ //对于Ping测试
                            UUSpeedApplication.pinglock ++
                        }else if(type == 2){  //对于游戏测速
                            UUSpeedApplication.gamelock ++
                        }else if(type == 3){ //对于视频测速
                            UUSpeedApplication.videolock ++
                        }else if(type == 4){ //对于流量消耗
                            UUSpeedApplication.trafficlock ++
                        }
                    }
                })
                // The download listener only logs and flips mHasShowDownloadActive; it never
                // changes a lock counter.
                mttFullVideoAd?.setDownloadListener(object : TTAppDownloadListener {
                    override fun onIdle() {
                        mHasShowDownloadActive = false
                    }

                    override fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
                        Logger.d("onDownloadPaused===totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName)
                    }

                    override fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
                        Logger.d("onDownloadFailed==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName)
                    }

                    override fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
                        Logger.d("onDownloadActive==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName)
                        if (!mHasShowDownloadActive) {
                            mHasShowDownloadActive = true
                        }
                    }

                    override fun onInstalled(fileName: String?, appName: String?) {
                        Logger.d("onInstalled==" + ",fileName=" + fileName + ",appName=" + appName)
                    }

                    override fun onDownloadFinished(totalBytes: Long, fileName: String?, appName: String?) {
                        Logger.d("onDownloadFinished==totalBytes=" + totalBytes + ",fileName=" + fileName + ",appName=" + appName)
                    }
                })
            }

            override fun onFullScreenVideoCached(ad: TTFullScreenVideoAd) {
                Logger.d("Callback --> " + "onFullScreenVideoCached(ad)")
            }

            override fun onFullScreenVideoCached() {
                Logger.d("Callback --> " + "onFullScreenVideoCached")
                showLoadingSuccess()
            }
        })
    }

    fun showAd(){
        // The ad is shown only when the host is a MainActivity, but the reference is cleared
        // either way, so a second call just logs.
        if (mttFullVideoAd != null) {
            (activity as? MainActivity)?.let { mttFullVideoAd?.showFullScreenVideoAd(it) }
            mttFullVideoAd = null
        } else {
            Logger.d("请先加载广告")
        }
    }

    fun initLoading(){
        // The cast throws if the host is not a MainActivity. The 200 ms dismiss delay applies to
        // both the success and failure paths.
        if(loading == null) {
            loading = HTLoading(activity as MainActivity).setLoadingText("请稍后...")
                    .setSuccessText("加载完成")
                    .setFailedText("加载失败")
            loading?.setDismissDelay(200L)
        }
    }

    fun showLoadingAd(){
        initLoading()
        Logger.d(" show loading ad")
        loading?.show()
    }

    fun showLoadingSuccess(){
        // loading 至少显示 1 秒
        var et = 1000 - (System.currentTimeMillis() - loading_timestamp)
        if(et < 0){
            et = 0L
        }
        Handler().postDelayed(Runnable {
            initLoading()
            Logger.d(" dismiss loading ad")
            // The dismiss listener is set just before dismiss, replacing any listener set earlier,
            // so showAd runs only once the dialog has closed.
            loading?.setOnDialogDismissListener(object : OnDialogDismissListener{
                override fun dialogDismiss() {
                    showAd()
                }
            })
            loading?.dismiss()
        }, et)
    }

    fun showLoadingAdFailed(){
        initLoading()
        Logger.d(" show failed ad")
        // This listener replaces the success listener, so after a failed load the dismiss shows a
        // toast and no ad.
        loading?.setOnDialogDismissListener(object  : OnDialogDismissListener{
            override fun dialogDismiss() {
                (activity as? MainActivity)?.let { ToastUtils.showToast(it,"加载广告失败") }
            }
        })
        loading?.dismiss()
    }


    /**
     * Holds the last bottom dialog so showBottomDailog can close it before opening another.
     */
    private var bottomDialog:BottomModleDailog?=null
    /**
     * Only choice 1 is handled: it opens GuideActivity with show_secret set and finishes the host
     * activity. Any other value does nothing.
     */
    override fun next(currentModle: Int) {
        if( currentModle == 1){
            var intent = Intent(context, GuideActivity::class.java)
            intent.putExtra("show_secret", true)
            startActivity(intent)
            activity?.finish()
        }
    }

    fun showBottomDailog(){
        //简单显示
        if(bottomDialog != null){
            if(bottomDialog!!.isShowing){
                bottomDialog?.dismiss()
            }
        }
        // If context is null, bottomDialog becomes null and the next line throws.
        bottomDialog = (context?.let { BottomModleDailog(it) })
        bottomDialog!!.setmBottomDailogClick(this@ToolsFragment)
        bottomDialog!!.show()
    }
}
