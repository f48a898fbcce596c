/*
 * Fills a device-details screen with screen size, brand, model, OS version, CPU ABI, uptime, build
 * time, battery, network, memory and storage, plus an optional banner ad. start() fills the fixed
 * fields once, registers MyBatteryReceiver for battery broadcasts, and starts a Timer whose task
 * posts UPDATE_TAG to MyHandler every second. The handler then calls updateInfo on the main thread
 * to refresh uptime, network, memory and storage. A background thread looks up the local IP and
 * posts it with INNER_IP_TAG. The handler casts its mContext to this activity, so initView must
 * set it before any message arrives, and onDestroy unregisters the receiver and stops the timer.
 */
package com.telrirex.uuspeed.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.provider.MediaStore
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bytedance.sdk.openadsdk.AdSlot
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
import com.telrirex.uuspeed.utils.Preference
import com.telrirex.uuspeed.utils.Tools
import com.telrirex.uuspeed.utils.devices.DateTimeUtil
import com.telrirex.uuspeed.utils.devices.MEMUtils
import com.telrirex.uuspeed.utils.devices.NetWorkUtils
import com.telrirex.uuspeed.utils.devices.StorageQueryUtil

import java.io.File
import java.util.Timer
import java.util.TimerTask

import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

/**
 * 设备详情页
 */
class DeviceInfoActivity : BaseActivity() {

    /**
     * Message what codes that MyHandler.handleMessage switches on; the timer task and the IP
     * thread pick the branch by which code they post.
     */
    companion object {
        val UPDATE_TAG = 13001
        val OUTTER_IP_TAG = 13009
        val INNER_IP_TAG = 13007

    }

    /**
     * Kept so onDestroy can unregister the same instance; it stays null until start runs, which
     * the null-safe call in onDestroy allows for.
     */
    private var battery: MyBatteryReceiver? = null
    /**
     * Drives the once-a-second refresh and is cancelled in onDestroy.
     */
    var timer: Timer? = null
    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread
     * creating the activity, the main thread, which lets handleMessage touch views.
     */
    var myHandler: MyHandler = MyHandler()
    /**
     * Delegated to Preference under key banner_ads; the default is a JSON config with an empty
     * rows list, which showBanner parses with Gson.
     */
    private var bannerAdsConfig: String by Preference("banner_ads", "{\"status\":0,\"data\":{\"rows\":[]},\"message\":\"SUCCESS\",\"timestamp\":1534259820,\"error_code\":\"\"}")

    /**
     * onReceive reads the level, status, voltage, health and temperature extras, falling back to 0
     * or the UNKNOWN constants when an extra is absent.
     */
    class MyBatteryReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                // The cast assumes the receiver was registered through this activity, as start
                // does.
                val activity = context as DeviceInfoActivity
                activity.showBatteryInfo(intent.getIntExtra("level", 0),
                        intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN),
                        intent.getIntExtra("voltage", 0),
                        intent.getIntExtra("health", BatteryManager.BATTERY_HEALTH_UNKNOWN),
                        intent.getIntExtra("temperature", 0)
                )
            }
        }
    }

    /**
     * UPDATE_TAG refreshes the periodic sections; each IP code reveals its outer or inner row and
     * writes msg.obj's string into the matching mask TextView.
     */
    class MyHandler : Handler() {
        // 所在的 DeviceInfoActivity,用于刷新界面
        var mContext: Context? = null

        /**
         * Does the same as assigning mContext directly, which is what initView does.
         */
        fun setContext(context: Context?) {
            mContext = context
        }

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Messages with any other what code fall through and change nothing.
            if (msg.what == UPDATE_TAG) {
                (mContext as DeviceInfoActivity).updateInfo()
            } else if (msg.what == OUTTER_IP_TAG) {
                (mContext as DeviceInfoActivity).findViewById<LinearLayout>(R.id.device_info_network_outer_msg).visibility = View.VISIBLE
                (mContext as DeviceInfoActivity).findViewById<TextView>(R.id.device_info_network_outer_mask).visibility = View.VISIBLE
                (mContext as DeviceInfoActivity).findViewById<TextView>(R.id.device_info_network_outer_mask).setText(msg.obj.toString())
            } else if (msg.what == INNER_IP_TAG) {
                (mContext as DeviceInfoActivity).findViewById<LinearLayout>(R.id.device_info_network_inner_msg).visibility = View.VISIBLE
                (mContext as DeviceInfoActivity).findViewById<TextView>(R.id.device_info_network_inner_mask).visibility = View.VISIBLE
                (mContext as DeviceInfoActivity).findViewById<TextView>(R.id.device_info_network_inner_mask).setText(msg.obj.toString())
            }
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_tools_device_info
    }


    /**
     * Sets the toolbar title and shows the back button, whose click finishes the activity.
     */
    override fun initData() {
        //初始化标题
        val mTitleTextView = findViewById<TextView>(R.id.activity_main_toolbar_title)
        mTitleTextView.text = "设备详情"
        findViewById<LinearLayout>(R.id.activity_main_toolbar_back).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.activity_main_toolbar_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@DeviceInfoActivity.finish()
            }
        })
    }


    /**
     * Links the handler to this activity and hides both IP rows until an IP message makes one
     * visible.
     */
    override fun initView() {
        myHandler.mContext = this
        findViewById<LinearLayout>(R.id.device_info_network_inner_msg).visibility = View.GONE
        findViewById<LinearLayout>(R.id.device_info_network_outer_msg).visibility = View.GONE
    }

    /**
     * The ad container is shown first because showBanner only hides it when no banner can be
     * shown.
     */
    override fun start() {
        findViewById<RelativeLayout>(R.id.telrirex_ads_layout).visibility = View.VISIBLE
        showBanner()

        //设备基本信息显示
        showBaseInfo()
        //CPU支持指令码显示
        showCPUInfo()
        //注册电池信息监听广播
        battery = MyBatteryReceiver()
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so onReceive fires right after
        // registration with the current state and again on each change.
        registerReceiver(battery, IntentFilter(Intent.ACTION_BATTERY_CHANGED))

        timer = Timer()
        // 增加计时器,1秒钟更新一次,为了开机时间
        timer?.schedule(object : TimerTask() {
            override fun run() {
                val msg = Message.obtain()
                msg.what = UPDATE_TAG
                myHandler.sendMessage(msg)
            }
        }, 0, 1000)

        // The IP lookup runs off the main thread and hands its result back through the handler. It
        // posts only when the value is non-empty and not "UNKNOWN"; otherwise the inner row stays
        // hidden.
        Thread(Runnable {
            //获取内网ip
            var inner_ip = Tools.getInstance().getLocalIpAddress(this)
            if (inner_ip.length > 0 && inner_ip != "UNKNOWN") {
                var msg = Message.obtain()
                msg.what = INNER_IP_TAG
                msg.obj = inner_ip
                myHandler.sendMessage(msg)
            }
        }).start()
    }


    private fun showBaseInfo() {
        // The x of the returned point goes to the width field and y to the height field.
        var p1 = Tools.getInstance().getWindowDisplay(this)
        findViewById<TextView>(R.id.device_info_base_width).text = p1.x.toString()
        findViewById<TextView>(R.id.device_info_base_height).text = p1.y.toString()
        // The uppercased BRAND goes to the name field and MODEL to the manufacturer field.
        findViewById<TextView>(R.id.device_info_base_name).text = Build.BRAND.toUpperCase()
        findViewById<TextView>(R.id.device_info_base_manufacturer).text = Build.MODEL


        var version = Tools.getInstance().deviceVersion
        findViewById<TextView>(R.id.device_info_base_os_version).text = version


        var cpuType = Build.CPU_ABI
        findViewById<TextView>(R.id.device_info_base_cpu_type).text = cpuType

        // Uptime in whole seconds, formatted for display by DateTimeUtil.longToSting.
        var openTime = getOpenDeviceTime()
        findViewById<TextView>(R.id.device_info_base_device_open_time).text = DateTimeUtil.longToSting(openTime)

        //BUILD 时间
        var pushTime = Tools.getInstance().formatYearTime(Build.TIME)
        // Build.TIME is the build timestamp in milliseconds, formatted here by
        // Tools.formatYearTime.
        findViewById<TextView>(R.id.device_info_base_push_time).text = pushTime

    }

    /**
     * elapsedRealtime counts milliseconds since boot, deep sleep included; integer division by
     * 1000 gives whole seconds, e.g. 3,725,400 ms becomes 3725.
     */
    private fun getOpenDeviceTime(): Long {
        Logger.d(" elrt:${SystemClock.elapsedRealtime()}") //开机到现在的毫秒数

        return SystemClock.elapsedRealtime() / 1000
    }


    /**
     * CPU 信息显示
     */
    private fun showCPUInfo() {
        // No CPU data is filled in; the whole CPU section is hidden.
        findViewById<LinearLayout>(R.id.device_info_cpu_item).visibility = View.GONE
    }

    /**
     * 网络信息
     */
    private fun showNetworkInfo() {
        // The network type name comes from the application's current signal data; the cast
        // requires the application context to be a UUSpeedApplication.
        findViewById<TextView>(R.id.device_info_network_type).text = (UUSpeedApplication.context as UUSpeedApplication).getCurrentSignalData().networkName
        // The Tx and Rx totals from NetWorkUtils are formatted by Tools.Number2 and labelled KB/s.
        findViewById<TextView>(R.id.device_info_network_up).text = Tools.Number2(NetWorkUtils.getTxTotal()).toString() + "KB/s"
        findViewById<TextView>(R.id.device_info_network_down).text = Tools.Number2(NetWorkUtils.getRxTotal()).toString() + "KB/s"
        var socket_name = NetWorkUtils.getSOCName()
        // The SOC row is shown only when NetWorkUtils returns a non-empty name and is hidden
        // otherwise.
        if (socket_name.length > 0) {
            findViewById<LinearLayout>(R.id.device_info_network_soc_item).visibility = View.VISIBLE
            findViewById<TextView>(R.id.device_info_network_soc).visibility = View.VISIBLE
            findViewById<TextView>(R.id.device_info_network_soc).text = socket_name
        } else {
            findViewById<LinearLayout>(R.id.device_info_network_soc_item).visibility = View.GONE
        }

    }

    /**
     * 内存信息显示
     */
    private fun showMemoryInfo() {
        // m[0] is taken as the total and m[1] as the available memory; any exception hides the
        // whole memory section.
        try {
            var m = MEMUtils.getAvailMemory(this)
            var left = m[1]
            var sum = m[0]
            var used = sum - left
            // The percentage is truncated, not rounded: sum 4000 and left 1500 give used 2500,
            // 2500 / 4000 * 100 = 62.5, shown as 62.
            var percent: Int = (used / sum.toDouble() * 100).toInt()
            findViewById<TextView>(R.id.device_info_mem_percent).text = percent.toString()
            // At 100 the third digit gets a smaller 24sp text so it fits. The battery and storage
            // sections use the same rule.
            if (percent < 100) {
                findViewById<TextView>(R.id.device_info_mem_percent).setTextSize(TypedValue.COMPLEX_UNIT_SP, 30F)
            } else {
                findViewById<TextView>(R.id.device_info_mem_percent).setTextSize(TypedValue.COMPLEX_UNIT_SP, 24F)
            }
            // Left and used are labelled MB and the total GB. With an integer sum of 3800, 3800 /
            // 1024 = 3, plus 1 gives 4 GB.
            findViewById<TextView>(R.id.device_info_mem_total).text = (sum / 1024 + 1).toString() + " GB"
            findViewById<TextView>(R.id.device_info_mem_left).text = left.toString() + " MB"
            findViewById<TextView>(R.id.device_info_mem_use).text = used.toString() + " MB"
        } catch (e: Exception) {
            findViewById<LinearLayout>(R.id.device_info_mem_item).visibility = View.GONE
        }
    }

    /**
     * 电池信息显示
     */
    private fun showBatteryInfo(level: Int, status: Int, voltage: Int, health: Int, temperature: Int) {
        //硬件信息显示
        var percent: Int = (level)
        // The raw level extra is shown as the percentage value.
        findViewById<TextView>(R.id.device_info_battery_percent).text = percent.toString()
        if (percent < 100) {
            findViewById<TextView>(R.id.device_info_battery_percent).setTextSize(TypedValue.COMPLEX_UNIT_SP, 30F)
        } else {
            findViewById<TextView>(R.id.device_info_battery_percent).setTextSize(TypedValue.COMPLEX_UNIT_SP, 24F)
        }
        // A status outside these five cases leaves the previous text in place.
        when (status) {
            BatteryManager.BATTERY_STATUS_CHARGING -> // 充电状态
                findViewById<TextView>(R.id.device_info_battery_status).setText("充电状态")
            BatteryManager.BATTERY_STATUS_DISCHARGING -> // 放电状态
                findViewById<TextView>(R.id.device_info_battery_status).setText("放电状态")
            BatteryManager.BATTERY_STATUS_NOT_CHARGING -> // 未充电
                findViewById<TextView>(R.id.device_info_battery_status).setText("未充电")
            BatteryManager.BATTERY_STATUS_FULL -> // 充满电
                findViewById<TextView>(R.id.device_info_battery_status).setText("充满电")
            BatteryManager.BATTERY_STATUS_UNKNOWN -> // 未知道状态
                findViewById<TextView>(R.id.device_info_battery_status).setText("未知道状态")
        }
        findViewById<TextView>(R.id.device_info_battery_v).text = (voltage.toString() + "mV")
        // Health values not listed here leave the earlier text unchanged.
        when (health) {
            BatteryManager.BATTERY_HEALTH_GOOD -> // 良好
                findViewById<TextView>(R.id.device_info_battery_health).setText("状态良好")
            BatteryManager.BATTERY_HEALTH_OVERHEAT -> // 电池过热
                findViewById<TextView>(R.id.device_info_battery_health).setText("电池过热")
            BatteryManager.BATTERY_HEALTH_DEAD -> // 电池没有电
                findViewById<TextView>(R.id.device_info_battery_health).setText("电池没有电")
            BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> // 电池电压过高
                findViewById<TextView>(R.id.device_info_battery_health).setText("电池电压过高")
            BatteryManager.BATTERY_HEALTH_UNKNOWN -> // 未知错误
                findViewById<TextView>(R.id.device_info_battery_health).setText("未知错误")
        }
        // The temperature extra is in tenths of a degree Celsius, so integer division by 10 gives
        // whole degrees: 287 becomes 28℃. The result is written to the total_mah field.
        findViewById<TextView>(R.id.device_info_battery_total_mah).text = (temperature / 10).toString() + "℃"
    }

    /**
     * 手机存储信息显示
     */
    private fun showSpaceInfo() {
        // m1[0] is taken as the total and m1[1] as the free space; any exception hides the storage
        // message block.
        try {
            // 显示手机存储信息.
            var m1 = StorageQueryUtil.queryWithStorageManager(this)
            var total = m1[0]
            var left = m1[1]
            var used = (total - left)
            // Same truncating percentage as memory: total 64000 and left 16000 give used 48000,
            // which shows as 75.
            var percent: Int = (used / total.toDouble() * 100).toInt()
            findViewById<TextView>(R.id.device_info_space_percent).text = percent.toString()
            if (percent < 100) {
                findViewById<TextView>(R.id.device_info_space_percent).setTextSize(TypedValue.COMPLEX_UNIT_SP, 30F)
            } else {
                findViewById<TextView>(R.id.device_info_space_percent).setTextSize(TypedValue.COMPLEX_UNIT_SP, 24F)
            }
            // Each value is formatted by StorageQueryUtil.getUnit with a base of 1000; used is
            // recomputed here as total minus left.
            findViewById<TextView>(R.id.device_info_space_total).text = StorageQueryUtil.getUnit(total.toFloat(), 1000F)
            findViewById<TextView>(R.id.device_info_space_use).text = StorageQueryUtil.getUnit((total.toFloat() - left), 1000F)
            findViewById<TextView>(R.id.device_info_space_left).text = StorageQueryUtil.getUnit(left.toFloat(), 1000F)
        } catch (e: Exception) {
            findViewById<LinearLayout>(R.id.device_info_space_msg).visibility = View.GONE
        }
    }

    /**
     * 定时刷新开机时间、网络、内存和存储信息
     */
    private fun updateInfo() {
        // Called once per timer tick from MyHandler on the main thread. It repaints only the
        // uptime and the network, memory and storage sections.
        var openTime = getOpenDeviceTime()
        findViewById<TextView>(R.id.device_info_base_device_open_time).text = DateTimeUtil.longToSting(openTime)

        showNetworkInfo()
        showMemoryInfo()
        showSpaceInfo()
    }

    /**
     * Unregistering stops battery callbacks into the finished activity. cancel stops the timer
     * thread from posting further ticks, and purge drops the cancelled task from its queue.
     */
    override fun onDestroy() {
        super.onDestroy()
        //反注册电池信息广播
        battery?.let { unregisterReceiver(it) }
        //定时器回收
        timer?.cancel()
        timer?.purge()
    }


    /**
     * The checks run in order: the ad SDK must be initialised, then the YYB flag must not be set
     * while isScreen is false, then a local banner file must exist. Failing any of them hides the
     * ad container.
     */
    private fun showBanner() {
        if (!TTAdSdk.isInitSuccess()) {
            findViewById<RelativeLayout>(R.id.telrirex_ads_layout).visibility = View.GONE
            return
        }
        var isCheckSw = UUSpeedApplication.YYB_ADS_VERSION
        var isShowAds = UUSpeedApplication.isScreen()
        if(isCheckSw && !isShowAds ) {
            Logger.d("-----YYB close...")
            findViewById<RelativeLayout>(R.id.telrirex_ads_layout).visibility = View.GONE
            return
        }
        // AdsModel.isShowAds maps the parsed config to a local file path, and an empty path means
        // no banner.
        var bannerAdsCfg = Gson().fromJson<AdsConfigBean>(this.bannerAdsConfig, AdsConfigBean::class.java)
        var bannerFilePath = AdsModel.isShowAds(bannerAdsCfg)
        Logger.d("show banner:[${bannerFilePath}] ${bannerAdsCfg}")

        if (bannerFilePath.length > 0) {

            // Only the first row's link and name are used.
            var link = bannerAdsCfg.data.rows.get(0).link_url
            var title = bannerAdsCfg.data.rows.get(0).name
            var file = File(bannerFilePath)
            var uri = Uri.fromFile(file)
            var path = file.path
            // A .gif file is decoded into an animated GifDrawable; any other file is loaded as a
            // static bitmap through MediaStore.
            if (path.endsWith(".gif")) {
                var gifDrawable = GifDrawable(this.contentResolver, uri)
                Logger.d(gifDrawable.toString())
                findViewById<GifImageView>(R.id.detail_banner_iv).setImageDrawable(gifDrawable)
            } else {
                var bitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, uri)
                findViewById<GifImageView>(R.id.detail_banner_iv).setImageBitmap(bitmap)
            }

            findViewById<GifImageView>(R.id.detail_banner_iv).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // A tap does nothing when the link is empty.
                    if (link.length > 0) {
                        // The listener is removed before launching, so repeated taps cannot open
                        // several web pages. After returning, the banner no longer responds to
                        // clicks.
                        findViewById<GifImageView>(R.id.detail_banner_iv).setOnClickListener(null)
                        var intent = Intent(this@DeviceInfoActivity, AdsWebviewActivity::class.java)
                        intent.putExtra("url", link)
                        if (title != null) {
                            intent.putExtra("title", title)
                        }
                        startActivity(intent)
                    }
                }

            })

            // An SDK express banner is requested only on this path, after the local banner has
            // been set up.
            getAd()


        } else {
            findViewById<RelativeLayout>(R.id.telrirex_ads_layout).visibility = View.GONE
        }
    }

    /**
     * Builds a slot for one express banner, 350 wide with height 0 and an image size of 640x320,
     * then loads it asynchronously. Exceptions thrown while setting this up are only logged.
     */
    fun getAd() {
        try {
            var adManager = TTAdSdk.getAdManager()
            var mTTAdNative = adManager.createAdNative(this.applicationContext)
            var adSlot = AdSlot.Builder()
                    .setCodeId("YOUR_BANNER_CODE_ID")
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(350f, 0f)
                    .setImageAcceptedSize(640, 320)
                    .build()
            mTTAdNative.loadBannerExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
                override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                    // An empty or null result returns early and leaves the container as it was.
                    if (ads == null || ads.size == 0) {
                        return
                    }
                    var ad = ads.get(0)
                    bindAdListener(ad)
                    // The listener bound on the line above receives the render result, so binding
                    // has to come before render.
                    ad.render()
                }

                // A load error hides the whole container, the local banner included.
                override fun onError(code: Int, message: String?) {
                    findViewById<RelativeLayout>(R.id.telrirex_ads_layout).visibility = View.GONE
                    Logger.d(" ad error:${code} ${message}")
                }

            })
        } catch (e: Exception) {
            Logger.d("load banner:")
            Logger.d(e)
        }
    }


    fun bindAdListener(ad: TTNativeExpressAd) {
        ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
            override fun onAdClicked(view: View?, type: Int) {
                Logger.d("ad click")
            }

            override fun onAdShow(view: View?, type: Int) {
                Logger.d("ad show")
            }

            // On success the rendered view is added to the ad container, which is made visible.
            override fun onRenderSuccess(view: View?, width: Float, height: Float) {
                Logger.d("render success:" + width + " " + height)
                findViewById<RelativeLayout>(R.id.telrirex_ads_layout).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.telrirex_ads_layout).addView(view)
            }

            // A render failure is only logged and leaves the container unchanged.
            override fun onRenderFail(view: View?, msg: String?, code: Int) {
                Logger.d("ad fail")
            }

        })
    }
}
