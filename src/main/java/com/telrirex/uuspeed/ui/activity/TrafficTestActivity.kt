/*
 * Runs a traffic-consumption test: pressing start submits four DownloadHelper tasks, whose
 * progress broadcasts come back into MyRecvicer. MyRecvicer adds the reported bytes to both a
 * running total and a per-run count, updates the labels, enforces the chosen limit and resubmits a
 * URL when its status reaches 46. MyHandler runs a one-second tick for the runtime label and also
 * receives the public IP fetched on a background thread. Stopping, whether by the cancel button or
 * by the limit, pauses the downloads, ends the tick and saves the run to ObjectBox. The screen can
 * also show a stored image banner and an ad SDK express banner.
 */
package com.telrirex.uuspeed.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.base.BaseActivity
import com.telrirex.uuspeed.mvp.model.AdsModel
import com.telrirex.uuspeed.mvp.model.bean.AdsConfigBean
import com.telrirex.uuspeed.mvp.model.bean.PublicIpInfo
import com.telrirex.uuspeed.mvp.model.bean.TrafficTestHistoryData
import com.telrirex.uuspeed.utils.Preference
import com.telrirex.uuspeed.utils.Tools
import com.telrirex.uuspeed.utils.traffic.DownloadHelper
import com.telrirex.uuspeed.utils.traffic.bean.DownloadInfo
import com.telrirex.uuspeed.view.SelectLimitTraficDailog

import io.objectbox.Box

import java.io.File
import java.text.DecimalFormat

import kotlin.math.pow

import kotlinx.android.synthetic.main.activity_traffic_test.*

import pl.droidsonroids.gif.GifDrawable

class TrafficTestActivity : BaseActivity(), View.OnClickListener,
        SelectLimitTraficDailog.OnLimitChangeListener {

    override fun layoutId(): Int {
        return R.layout.activity_traffic_test
    }

    /**
     * Registers the download receiver before any test can start, so the first progress broadcasts
     * of a run are not missed.
     */
    override fun initData() {
        activity_main_toolbar_title.setText("流量消耗")
        activity_main_toolbar_back.visibility = View.VISIBLE
        activity_main_toolbar_back.setOnClickListener {
            finish()
        }
        activity_main_toolbar_history_bg.visibility = View.VISIBLE
        activity_main_toolbar_history_bg.setBackgroundResource(R.drawable.ping_history_icon)
        if (UUSpeedApplication.isLightMode()) {
            activity_main_toolbar_history_bg.setImageResource(R.drawable.ping_history_icon_light)
        }

        // Each download URL is used as its own broadcast action, which is why MyRecvicer only
        // checks that the action starts with "http".
        val intent = IntentFilter()
        intent.addAction(DownloadHelper.DOWNLOAD_URL_1)
        intent.addAction(DownloadHelper.DOWNLOAD_URL_2)
        intent.addAction(DownloadHelper.DOWNLOAD_URL_3)
        intent.addAction(DownloadHelper.DOWNLOAD_URL_4)
        registerReceiver(myRecvicer, intent)
        myRecvicer.setContext(this)

        tv_traffic_limit_value.setOnClickListener(this)
        activity_traffic_start_test.setOnClickListener(this)
        activity_traffic_cancel_test.setOnClickListener(this)
        activity_main_toolbar_history_bg.setOnClickListener(this)

        //get public ip
        getPublicIp()


    }

    /**
     * If the current signal data names no network, the operator label shows a no-network message
     * and nothing is fetched; otherwise the public IP lookup runs off the main thread.
     */
    private fun getPublicIp() {
        val sContext = UUSpeedApplication.context as UUSpeedApplication
        if ("UNKNOWN" == sContext.getCurrentSignalData().networkName) {
            val tvOutterIp = findViewById<TextView>(R.id.tv_public_operator)
            tvOutterIp.setText("当前无网络")
        } else {
            // The result is posted through myHandler because views may only be touched on the main
            // thread; a null lookup result posts nothing and leaves the labels as they are.
            val getOutterIpThread = object : Runnable {
                override fun run() {
                    val publicIpAddress = Tools.getInstance().getPublicIpAddress()
                    publicIpAddress?.let {
                        val msg = Message.obtain()
                        msg.what = DeviceInfoActivity.OUTTER_IP_TAG
                        msg.obj = publicIpAddress
                        myHandler.sendMessage(msg)

                    }

                }

            }
            Thread(getOutterIpThread).start()
        }
    }

    /**
     * MyHandler casts mContext to this activity for every message, so its context has to be set
     * before the IP result or the first tick arrives.
     */
    override fun initView() {
        myHandler.setContext(this)
    }

    /**
     * 广告展示
     */
    override fun start() {
        showBanner()
    }

    /**
     * Banner config JSON kept in preferences under "banner_ads"; the default holds an empty rows
     * list.
     */
    private var bannerAdsConfig by Preference("banner_ads", "{\"status\":0,\"data\":{\"rows\":[]},\"message\":\"SUCCESS\",\"timestamp\":1534259820,\"error_code\":\"\"}")

    /**
     * Returns early when the ad SDK failed to initialise, or when the YYB ads version is on and
     * isScreen() is false; otherwise it parses the stored config and asks AdsModel for a local
     * image path.
     */
    private fun showBanner() {
        if (!TTAdSdk.isInitSuccess())
            return
        if (UUSpeedApplication.YYB_ADS_VERSION) {
            if (!UUSpeedApplication.isScreen()) {
                Logger.d("-----YYB close...")
                return
            }
        }
        var ads = Gson().fromJson(bannerAdsConfig, AdsConfigBean::class.java)
        var show = AdsModel.isShowAds(ads)
        Logger.d("show banner:[$show] $ads")
        // A non-empty path means a banner should be shown; rows[0] supplies the click URL and
        // title.
        if (show.isNotEmpty()) {
            var detailUrl = ads.data.rows[0].link_url
            var title = ads.data.rows[0].name
            var file = File(show)
            var uri = Uri.fromFile(file)
            var filePath = file.getPath();
            // GIF files are decoded with GifDrawable so they animate, and any other file is loaded
            // as a plain bitmap.
            if (filePath.endsWith(".gif")) {
                val gifImageView: GifDrawable = GifDrawable(contentResolver, uri)
                Logger.d(gifImageView.toString())
                detail_banner_iv.setImageDrawable(gifImageView)
            } else {
                var bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri);
                detail_banner_iv.setImageBitmap(bitmap)
            }
            // The listener clears itself before opening the web view, so a second tap cannot start
            // the page twice; an empty link leaves the banner without any action.
            detail_banner_iv.setOnClickListener {
                if (detailUrl.isNotEmpty()) {
                    detail_banner_iv.setOnClickListener(null)
                    var intent = Intent(this, AdsWebviewActivity::class.java)
                    intent.putExtra("url", detailUrl)
                    if (null != title) {
                        intent.putExtra("title", title)
                    }
                    startActivity(intent);
                }
            }
            // The SDK express banner is requested only when the stored banner is shown; otherwise
            // the whole ad layout is hidden.
            getAd()
        } else {
            telrirex_ads_layout.visibility = View.GONE
        }
    }

    /**
     * Asks for one express banner 350 wide, where a height of 0 lets the SDK decide. Any exception
     * is logged and swallowed, so the test screen still works without ads.
     */
    fun getAd() {
        try {
            val mTTAdNative = TTAdSdk.getAdManager().createAdNative(applicationContext)
            mTTAdNative.loadBannerExpressAd(AdSlot.Builder().setCodeId("YOUR_BANNER_CODE_ID").setSupportDeepLink(true).setAdCount(1)
                    .setExpressViewAcceptedSize(350f, 0f)
                    .build(),
                    object : TTAdNative.NativeExpressAdListener {
                        // A null or empty list is ignored; otherwise the first ad gets its
                        // listeners before render() is called, so the render callbacks have
                        // something to report to.
                        override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                            if (ads == null || ads?.size == 0) return;
                            var ad = ads!![0];
                            bindAdListener(ad!!)
                            ad.render()
                        }

                        override fun onError(code: Int, message: String?) {
                            telrirex_ads_layout.visibility = View.GONE
                            Logger.d(" ad error:$code $message")
                        }
                    });
        } catch (e: Exception) {
            Logger.d("load banner:")
            Logger.d(e)
        }
    }

    /**
     * Wires render and dislike callbacks that show, place and remove the ad view inside
     * telrirex_ads_layout.
     */
    fun bindAdListener(ad: TTNativeExpressAd) {
        ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
            override fun onAdClicked(view: View?, type: Int) {
                Logger.d("ad click")
            }

            override fun onAdShow(view: View?, type: Int) {
                Logger.d("ad show")
            }

            // Raises the bottom controls' margin by 350 when a view is rendered so they sit above
            // the ad. For example, a margin of 20 becomes 370.
            override fun onRenderSuccess(view: View?, width: Float, height: Float) {
                Logger.d("render success:$width $height")
                var lp = traffic_test_bottom_rl.layoutParams as RelativeLayout.LayoutParams
                if (null != view) {
                    lp.bottomMargin = lp.bottomMargin + 350;
                    traffic_test_bottom_rl.layoutParams = lp
                }
                telrirex_ads_layout.visibility = View.VISIBLE
                telrirex_ads_layout.addView(view)
            }

            override fun onRenderFail(view: View?, message: String?, code: Int) {
                Logger.d("ad fail")
            }

        })
        ad.setDislikeCallback(this, object : TTAdDislike.DislikeInteractionCallback {
            override fun onShow() {
                Logger.d("ad dislike show")
            }

            // Hides the ad and takes the 350 back off the bottom margin, undoing the shift made on
            // render success.
            override fun onSelected(position: Int, value: String?, enforce: Boolean) {
                Logger.d("ad dislike")
                telrirex_ads_layout.visibility = View.GONE
                var lp = traffic_test_bottom_rl.layoutParams as RelativeLayout.LayoutParams
                lp.bottomMargin = lp.bottomMargin - 350;
                traffic_test_bottom_rl.layoutParams = lp
            }

            override fun onCancel() {
                Logger.d("ad dislike cancel")
            }
        })
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Set by onLimitChange; limit 0 means no limit, and unit indexes MB, GB and TB.
     */
    var unit: Int = 0
    var limit: Int = 0
    /**
     * Start of the current run, used for the displayed speed, the cancel guard and the saved
     * duration.
     */
    var startTime: Long = System.currentTimeMillis()
    /**
     * Message id for the one-second runtime tick handled by MyHandler.
     */
    var TIME_COUNT_WHAT: Int = 4097
    /**
     * When true, MyRecvicer drops incoming progress and does not resubmit tasks.
     */
    var isStop = false;
    var trafficTestHistory: TrafficTestHistoryData? = null

    /**
     * Bytes summed across every run on this screen; stopDownload does not reset it.
     */
    var totalTraffic: Double = 0.toDouble()
    /**
     * Bytes for the current run only. It is compared with the limit, saved in history and zeroed
     * on start and after saving.
     */
    var singleTraffic: Long = 0.toLong()

    var myRecvicer = MyRecvicer()

    var myHandler = MyHandler()

    /**
     * Unregisters the receiver, pauses the downloads and removes pending ticks, so nothing touches
     * this activity after it is destroyed.
     */
    override fun onDestroy() {
        unregisterReceiver(myRecvicer)
        DownloadHelper.getInstance().pauseAll(this)
        myHandler.removeMessages(TIME_COUNT_WHAT)
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * The limit label opens the limit dialog with the current values; the dialog reports back
     * through onLimitChange.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_traffic_limit_value -> {
                val dialog = SelectLimitTraficDailog(this@TrafficTestActivity, limit, unit)
                dialog.setOnLimitChangeListener(this@TrafficTestActivity)
            }
            R.id.activity_traffic_start_test -> {
                activity_traffic_start_test.visibility = View.GONE
                activity_traffic_cancel_test.visibility = View.VISIBLE
                showSpeedView()


                isStop = false
                // Resets the per-run state before the tasks are submitted, so early broadcasts are
                // counted against this run.
                startTime = System.currentTimeMillis()
                singleTraffic = 0
                DownloadHelper.getInstance()
                        .addTask(DownloadHelper.DOWNLOAD_URL_1)
                        .addTask(DownloadHelper.DOWNLOAD_URL_2)
                        .addTask(DownloadHelper.DOWNLOAD_URL_3)
                        .addTask(DownloadHelper.DOWNLOAD_URL_4)
                        .submit(this)
                // First tick after one second; MyHandler reschedules each following one.
                myHandler.sendEmptyMessageDelayed(TIME_COUNT_WHAT, 1000)


            }
            R.id.activity_traffic_cancel_test -> {
                // Runs shorter than one second are refused, which also keeps the saved duration at
                // one second or more for cancelled runs.
                if (System.currentTimeMillis() - startTime < 1000) {
                    Toast.makeText(this, "测试时间太短了", Toast.LENGTH_SHORT).show()
                    return
                }
                stopDownload()

            }
            R.id.activity_main_toolbar_history_bg -> {
                startActivity(Intent(this@TrafficTestActivity, TrafficTestHistoryActivity::class.java))
            }
        }
    }

    /**
     * Fades the speed view out over 500 ms, then hides it and brings back the history button.
     */
    private fun dismissSpeedView() {
        val as1 = AnimationSet(true)

        val aa = AlphaAnimation(1.0f, 0.0f)
        aa.fillAfter = false
        aa.fillBefore = true

        aa.duration = 500
        as1.addAnimation(aa)
        as1.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                activity_traffic_speed.visibility = View.GONE

                activity_main_toolbar_history_bg.visibility = View.VISIBLE
            }

            override fun onAnimationRepeat(animation: Animation) {

            }

        })


        activity_traffic_speed.setAnimation(as1)
        activity_traffic_speed.startAnimation(as1)
    }

    /**
     * Fades the history button out over 300 ms, then hides it and shows the speed view.
     */
    private fun showSpeedView() {
        val as1 = AnimationSet(true)

        val aa = AlphaAnimation(1.0f, 0.0f)
        aa.fillAfter = false
        aa.fillBefore = true

        aa.duration = 300
        as1.addAnimation(aa)
        as1.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {

                activity_main_toolbar_history_bg.visibility = View.GONE

                activity_traffic_speed.visibility = View.VISIBLE

            }

            override fun onAnimationRepeat(animation: Animation) {

            }

        })


        activity_main_toolbar_history_bg.setAnimation(as1)
        activity_main_toolbar_history_bg.startAnimation(as1)
    }

    /**
     * isStop is set first so broadcasts still in flight are ignored. saveTrafficTestHistory must
     * run before singleTraffic is zeroed, or the record would hold 0 bytes.
     */
    private fun stopDownload() {
        isStop = true
        activity_traffic_start_test.visibility = View.VISIBLE
        activity_traffic_cancel_test.visibility = View.GONE
        dismissSpeedView()
        DownloadHelper.getInstance().pauseAll(this)
        myHandler.removeMessages(TIME_COUNT_WHAT)
        saveTrafficTestHistory()
        singleTraffic = 0
    }

    /**
     * Builds one history record from the run's start time, the IP and operator labels, the
     * duration, the byte count and the unit, and stores it when an ObjectBox store is available.
     */
    private fun saveTrafficTestHistory() {
        val trafficTestHistoryData = TrafficTestHistoryData()
        trafficTestHistoryData.time = startTime
        if (TextUtils.isEmpty(tv_public_ip_value.text.toString()))
            trafficTestHistoryData.ip = "--"
        else trafficTestHistoryData.ip = tv_public_ip_value.text.toString()
        trafficTestHistoryData.isp = tv_public_operator.text.toString()
        // Durations are whole seconds rounded down. For example, 800 ms gives 0 and is stored as
        // 1, while 2500 ms gives 2; the speed is then computed from bytes over these seconds.
        if ((System.currentTimeMillis() - startTime) / 1000L.toLong() == 0L) trafficTestHistoryData.countTime = 1
        else
            trafficTestHistoryData.countTime = (System.currentTimeMillis() - startTime) / 1000L.toLong()
        trafficTestHistoryData.totalTraffic = singleTraffic.toDouble()
        trafficTestHistoryData.speed = Tools.getInstance().getSpeedText(singleTraffic, trafficTestHistoryData.countTime).toString()
        trafficTestHistoryData.unit = unit
        val boxStore = UUSpeedApplication.getObjectBox(this)
        var trafficTestHistoryDataBox: Box<TrafficTestHistoryData>? = null
        // When no store is returned, the record is dropped without an error.
        boxStore?.let {

            trafficTestHistoryDataBox = it.boxFor<TrafficTestHistoryData>(TrafficTestHistoryData::class.java)
            trafficTestHistoryDataBox?.put(trafficTestHistoryData)
        }

    }

    /**
     * Called by SelectLimitTraficDailog; a limit of 0 is shown as unlimited, and any other value
     * is shown with its unit name.
     */
    override fun onLimitChange(newLimit: Int, newUnit: Int) {
        limit = newLimit
        unit = newUnit
        if (limit == 0) {
            tv_traffic_limit_value.text = "单次流量限额：无限"
        } else {
            tv_traffic_limit_value.text = "单次流量限额：" + limit + " " + getUnit(unit)
        }
    }

    /**
     * Indexes 0, 1 and 2 map to MB, GB and TB; any other index throws.
     */
    fun getUnit(unit: Int): String {
        val units = arrayOf("MB", "GB", "TB")
        return units[unit]
    }


    /**
     * Receives progress broadcasts for the four download URLs and drives totals, the limit check
     * and restarts through the activity held in mContext.
     */
    class MyRecvicer : BroadcastReceiver() {

        var mContext: Context? = null;
        fun setContext(context: Context?) {
            mContext = context
        }


        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let {
                val action = it.getAction()
                // mContext must be this activity, set in initData, or the cast fails.
                if (action!!.startsWith("http")) {
                    val activity = mContext as TrafficTestActivity
                    if (activity.isStop)
                        return
                    val info = it.getSerializableExtra("example_download_extra") as DownloadInfo

                    // getCurrentLength is added to both counters, so it is treated as the bytes of
                    // this update.
                    activity.totalTraffic += info.getCurrentLength()
                    var totalData: Double = activity.totalTraffic / 1024 / 1024
                    // Bytes are turned into MB and switched to GB at 1024 MB. For example,
                    // 1610612736 bytes is 1536 MB, which shows as 1.50 GB.
                    if (totalData < 1024) {
                        activity.findViewById<TextView>(R.id.tv_traffic_total_unit).setText("MB")
                    } else {
                        totalData = totalData / 1024
                        activity.findViewById<TextView>(R.id.tv_traffic_total_unit).setText("GB")
                    }
                    totalData = Tools.formatDouble(totalData, 2)
                    val format = DecimalFormat("0.00")
                    val totalContent = format.format(totalData)
                    activity.findViewById<TextView>(R.id.tv_traffic_total_value).setText(totalContent)
                    activity.singleTraffic += info.getCurrentLength()
                    if (activity.limit > 0) {
                        // The limit in bytes is limit × 1024^(unit+2). For example, 5 MB is 5 ×
                        // 1024² = 5242880, and 2 GB is 2 × 1024³ = 2147483648.
                        val limit = activity.limit * (1024).toDouble().pow(activity.unit + 2)
                        if (activity.singleTraffic >= limit) {
                            activity.stopDownload()
                        }
                    }
                    val clock = activity.findViewById<TextView>(R.id.activity_traffic_speed)
                    // Multiplying bytes by 1000 pairs them with elapsed milliseconds, the same
                    // ratio the history uses with bytes and seconds.
                    clock.setText(Tools.getInstance().getSpeedText(activity.singleTraffic * 1000, System.currentTimeMillis() - activity.startTime).toString())
                    // Status 46 with the test still running makes this URL download again, so
                    // traffic keeps flowing until cancel or the limit.
                    if (info.downloadStatus == 46 && !activity.isStop) {
                        startDownload(it.getAction()!!)
                    }
                }
            }
        }

        /**
         * The URL is removed from mTasks first so addTask accepts it again as a fresh task.
         */
        fun startDownload(url: String) {
            DownloadHelper.getInstance()
                    .mTasks
                    .remove(url)
            DownloadHelper.getInstance()
                    .addTask(url)
                    .submit(mContext)
        }
    }

    /**
     * Created on the main thread with the activity, so its messages are handled where views can be
     * updated.
     */
    class MyHandler : Handler() {
        var mContext: Context? = null;
        fun setContext(context: Context?) {
            mContext = context
        }

        /**
         * The tick branch reads the runtime label, passes it to getTimeText and writes the result
         * back, so the label itself holds the elapsed time. It then schedules the next tick until
         * the messages are removed.
         */
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // The IP message carries a PublicIpInfo; when its data is null, both labels keep their
            // current text.
            if (msg.what == DeviceInfoActivity.OUTTER_IP_TAG) {
                val info = msg.obj as PublicIpInfo
                info.data?.let {
                    (mContext as TrafficTestActivity).findViewById<TextView>(R.id.tv_public_operator).setText(info.data?.isp)
                    (mContext as TrafficTestActivity).findViewById<TextView>(R.id.tv_public_ip_value).setText(info.data?.ip)
                }
            } else if (msg.what == DeviceInfoActivity.INNER_IP_TAG) {

            } else if (msg.what == (mContext as TrafficTestActivity).TIME_COUNT_WHAT) {
                (mContext as TrafficTestActivity).findViewById<TextView>(R.id.tv_runtime_value).setText(Tools.getInstance().getTimeText((mContext as TrafficTestActivity).findViewById<TextView>(R.id.tv_runtime_value).getText().toString()))
                (mContext as TrafficTestActivity).myHandler.sendEmptyMessageDelayed((mContext as TrafficTestActivity).TIME_COUNT_WHAT, 1000)
            }
        }
    }

}
