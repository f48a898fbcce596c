/*
 * Holds process-wide state: during onCreate it builds the ObjectBox store, installs global
 * ViewPump text interceptors and, once the stored app_secret_showed flag is true, starts crash
 * reporting, the ad SDK, WeChat registration and AMap location. AMap location fixes and per-SIM
 * signal readings from SignalStrengthsHandler arrive through the two listener interfaces and are
 * cached in fields that other code reads back. getCurrentSignalData chooses between Wi-Fi readings
 * and one of the two SIM snapshots. The companion object exposes the application context, the
 * store and the WeChat API, holds many settings delegated to Preference, and evaluates the stored
 * activity and ad configurations. onCreate must assign context before any companion helper that
 * reads it runs, and initConfig acts only once because it returns early when the WeChat API
 * already exists.
 */
package com.telrirex.uuspeed

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.telephony.SignalStrength
import android.util.Log

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.bytedance.boost_multidex.BoostMultiDex
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTCustomController
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.meituan.android.walle.WalleChannelReader
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy
import com.squareup.leakcanary.LeakCanary
import com.squareup.leakcanary.RefWatcher
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.telrirex.arc.ArcStrategy
import com.telrirex.arc.logreport.LogReport
import com.telrirex.arc.logreport.common.utils.FileUtils
import com.telrirex.uuspeed.mvp.model.AdsModel
import com.telrirex.uuspeed.mvp.model.USignalData
import com.telrirex.uuspeed.mvp.model.bean.AdsConfigBean
import com.telrirex.uuspeed.mvp.model.bean.HistoryData
import com.telrirex.uuspeed.mvp.model.bean.MyObjectBox
import com.telrirex.uuspeed.mvp.model.bean.ServerConfigBean
import com.telrirex.uuspeed.mvp.model.bean.UserData
import com.telrirex.uuspeed.mvp.presenter.SpeedTestPresenter
import com.telrirex.uuspeed.utils.DisplayManager
import com.telrirex.uuspeed.utils.FiveGSPUtils
import com.telrirex.uuspeed.utils.JSpeedTestUtils
import com.telrirex.uuspeed.utils.LightTxtColorInterceptor
import com.telrirex.uuspeed.utils.Preference
import com.telrirex.uuspeed.utils.SignalStrengthsHandler
import com.telrirex.uuspeed.utils.Tools

import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import io.objectbox.Box
import io.objectbox.BoxStore

import java.io.BufferedReader
import java.io.File
import java.io.FileNotFoundException
import java.io.FileReader
import java.io.IOException
import java.util.Random

import kotlin.properties.Delegates

import org.json.JSONException
import org.json.JSONObject

import pub.devrel.easypermissions.EasyPermissions

class UUSpeedApplication : Application(), AMapLocationListener,
    SignalStrengthsHandler.SignalStatusListener {


    /**
     * Built in onCreate before initConfig runs, because initConfig's logout path reaches the store
     * through getObjectBox.
     */
    private var objectBox: BoxStore? = null
    /**
     * Stays null until setupAMap succeeds. The null check in setupAMap keeps a second client from
     * being created, and runAMap does nothing while it is null.
     */
    private var mLocationClient: AMapLocationClient? = null
    /**
     * Each listener update replaces these snapshots wholesale, so a reader always sees one
     * consistent reading per SIM. Until the first update they hold a default USignalData that the
     * selection code checks through its active flag.
     */
    private var sim1: USignalData = USignalData()
    private var sim2: USignalData = USignalData()

    private var mWxApi: IWXAPI? = null

    /**
     * Written only by onLocationChanged. They reset to 0.0 and "UNKNOWN" whenever AMap reports an
     * error.
     */
    var latitude:Double = 0.0
        private set

    var longitude:Double = 0.0
        private set
    var address:String = "UNKNOWN"
        private set

    /**
     * The placeholder "未知" also replaces an empty province or city that comes back from a
     * successful fix.
     */
    var region:String = "未知"
        private set
    var city:String = "未知"
        private set

    // 仅记录 Activity 生命周期日志，当前未注册
    private val mActivityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            Log.d(
                TAG_ACTIVITY, "onCreated: "
                        + activity.componentName.className + ":"
                        + Tools.getInstance().formatMillsecondTime(System.currentTimeMillis())
            )
        }

        override fun onActivityStarted(activity: Activity) {
            Log.d(
                TAG_ACTIVITY, "onStart: "
                        + activity.componentName.className + ":"
                        + Tools.getInstance().formatMillsecondTime(System.currentTimeMillis())
            )
        }

        override fun onActivityResumed(activity: Activity) {
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
            Log.d(
                TAG_ACTIVITY, "onDestroy: "
                        + activity.componentName.className + ":"
                        + Tools.getInstance().formatMillsecondTime(System.currentTimeMillis())
            )
        }
    }

    /**
     * Receives callbacks from SignalStrengthsHandler once initSignalHandler has registered this
     * object as its listener.
     */
    override fun updateSim1(subId: Int, signalStrength: SignalStrength?, carrierName: String?) {
        sim1 = formateToUSignalData(subId, signalStrength, carrierName)
        Logger.d("sim1 :" + signalStrength)
        Logger.d("Sim1 :" + sim1.toString())
    }

    override fun updateSim2(subId: Int, signalStrength: SignalStrength?, carrierName: String?) {
        sim2 = formateToUSignalData(subId, signalStrength, carrierName)
        Logger.d("sim2 :" + signalStrength)
        Logger.d("Sim2 :" + sim2.toString())
    }

    /**
     * Builds a SIM snapshot. When signalStrength is null, a default object comes back with active
     * untouched. Any exception is swallowed and leaves the fields filled so far. Since active is
     * set only after the network-name steps, an exception in those steps leaves active as it was.
     */
    private fun formateToUSignalData(
        subId: Int,
        signalStrength: SignalStrength?,
        carrierName: String?
    ): USignalData {
        val uSignalData = USignalData()
        signalStrength?.let {
            try {
                uSignalData.subId = subId
                uSignalData.networkType = SignalStrengthsHandler.getNetType(this@UUSpeedApplication, subId)
                uSignalData.networkName = Tools.getInstance()
                    .getMobileNetType(uSignalData.networkType)
                if ("4G" == uSignalData.networkName && FiveGSPUtils.isNRConnected(this@UUSpeedApplication)) {
                    Logger.d(" nr connected.")
                    uSignalData.networkName = "5G"
                }
                if ("4G" == uSignalData.networkName) {
                    val last_5G_tag: String by Preference("last_5G_tag", "")
                    Logger.d(" last_5G_tag is :" + last_5G_tag)
                    if (last_5G_tag == Tools.getInstance().getLocalIpAddress(this@UUSpeedApplication)) {
                        uSignalData.networkName = "5G"
                    }
                }
                uSignalData.active = true
                // Level and dBm are read from the same SignalStrength object, so both describe a
                // single reading.
                uSignalData.level = SignalStrengthsHandler.getSignalStrengthsLevel(it!!)
                uSignalData.dbm = SignalStrengthsHandler.getSignalStrengthsDbm(it)
                uSignalData.is_gsm = it!!.isGsm
                // A null carrier name falls back to "UNKNOWN" rather than staying null.
                uSignalData.carrier = carrierName ?: "UNKNOWN"

            } catch (e: Exception) {
            }
        }
        return uSignalData
    }

    override fun onLocationChanged(amapLocation: AMapLocation?) {
        Logger.d("onLocationChanged...")
        amapLocation?.let {

            // An errorCode of 0 means a successful fix. Any other code clears all five location
            // fields to their defaults, so readers never mix a stale position with a failure.
            if (it!!.errorCode == 0) {
                // Fields are rewritten, and the fix logged, only when latitude, longitude or
                // address differ from the cached values. A repeated identical fix changes nothing.
                if (latitude != it.latitude || longitude != it.longitude || address != it.address) {
                    latitude = it.latitude
                    longitude = it.longitude
                    address = it.address
                    region = it.province
                    if (region.isEmpty()) {
                        region = "未知"
                    }
                    city = it.city

                    if (city.isEmpty()) {
                        city = "未知"
                    }
                    Logger.d(latitude.toString() + " - " + longitude.toString() + " - " + address.toString() + " - " + it.province + it.city)
                }
            } else {
                latitude = 0.0
                longitude = 0.0
                address = "UNKNOWN"
                region = "未知"
                city = "未知"
                Logger.d("location Error, ErrCode:" + it!!.errorCode + ", errInfo:" + it!!.errorInfo)
            }
        }
    }

    /**
     * Registers this application as the listener, and that is what drives updateSim1 and
     * updateSim2. Until it is called, both SIM snapshots stay at their defaults.
     */
    fun initSignalHandler() {
        SignalStrengthsHandler.getInstance(this).setSignalStatusListener(this)
    }

    /**
     * Exceptions from the handler are swallowed, so a failed refresh simply leaves the previous
     * snapshots in place.
     */
    fun refreshSignalHandler() {
        try {
            SignalStrengthsHandler.getInstance(this)?.let {
                it.refresh()
            }
        } catch (e: Exception) {
        }


    }

    /**
     * Fallback used when no default data subscription id is available; it picks a SIM by matching
     * network names instead. When the mobile type is "UNKNOWN", only sim2 can be chosen.
     * Otherwise, with both SIMs active and mobileNetworkType "4G", sim2 wins only if its
     * networkName is "4G", and sim1 wins in every other case. When no SIM qualifies, an empty
     * USignalData is returned.
     */
    private fun getSignalDataWithoutSubId(): USignalData {
        var defaultData: USignalData = USignalData()
        val mobileNetworkType: String = Tools.getInstance().isFastMobileNetwork(UUSpeedApplication.context)
        Logger.d("Mobile:" + mobileNetworkType)
        if (mobileNetworkType == "UNKNOWN") {
            if (sim2.active) {
                defaultData = sim2
            }

        } else {
            if (sim1.active) {
                defaultData = sim1
                if (sim2.active) {
                    defaultData = if (sim2.networkName == mobileNetworkType) sim2 else sim1
                }
            } else if (sim2.active) {
                defaultData = sim2
            }
        }

        return defaultData
    }

    /**
     * Returns the reading for whichever network currently carries traffic. Internally, networkType
     * is a sentinel: "" selects the Wi-Fi branch, "UNKNOWN" returns an empty USignalData, and any
     * other value selects the SIM branch.
     */
    fun getCurrentSignalData(): USignalData {
        var defaultData: USignalData = USignalData()
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager!!.activeNetworkInfo
        var networkType: String = "UNKNOWN"
        // On API 23 and above the transport of the active network decides the branch. Null
        // capabilities, or a transport that is neither Wi-Fi nor cellular, leave the value at
        // "UNKNOWN".
        if (Build.VERSION.SDK_INT >= 23) {
            val capabilities =
                connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            capabilities?.let {
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    Logger.d(" activeNetwork:" + "wifi")
                    networkType = ""
                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    Logger.d(" activeNetwork:" + "cellular")
                    networkType = "mobile"
                }
            }

        } else {
            // Below API 23 the subtype name of the active NetworkInfo is used directly, so an
            // empty subtype name takes the Wi-Fi branch and a null one stays "UNKNOWN".
            if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting) {
                Logger.d(" activeNetwork:" + activeNetworkInfo.subtypeName + " " + activeNetworkInfo.typeName)
                networkType = activeNetworkInfo.subtypeName ?: "UNKNOWN"
            }
        }
        if (networkType != "UNKNOWN") {
            if (networkType == "") {
                val wm = getSystemService(Context.WIFI_SERVICE) as WifiManager
                defaultData.networkName = "WIFI"
                // The two-argument calculateSignalLevel maps the RSSI onto levels 0 through 4,
                // while dbm keeps the raw RSSI.
                defaultData.level = WifiManager.calculateSignalLevel(wm.connectionInfo.rssi, 5)
                defaultData.dbm = wm.connectionInfo.rssi
                // On one specific distribution channel, read through Walle, the SSID is hidden
                // behind "--" until app_secret_showed becomes true.
                if (WalleChannelReader.getChannel(context, "other") == "huawei" && app_secret_showed == false) {
                    defaultData.carrier = "--"
                } else {
                    // The platform wraps a readable SSID in double quotes, so they are stripped.
                    // When it cannot read the name, it reports "<unknown ssid>".
                    defaultData.carrier = wm.connectionInfo.ssid.replace("\"", "")
                    if (defaultData.carrier == "<unknown ssid>") {
                        defaultData.carrier = ""
                        val manufacturer: String = Tools.getInstance().deviceManufacturer.toLowerCase()
                        // On certain manufacturers only, the code tries to recover the name by
                        // matching the connected networkId against the configured networks. Any
                        // exception during that lookup is ignored.
                        if (manufacturer == "huawei" || manufacturer == "honor") {
                            try {
                                val networkId: Int = wm.connectionInfo.networkId
                                Logger.d(" networkid:" + networkId)
                                wm.configuredNetworks.forEach {
                                    if (it.networkId == networkId) {
                                        defaultData.carrier = it.SSID
                                        if (defaultData.carrier == "<unknown ssid>") {
                                            defaultData.carrier = ""
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                            }

                            // When no name could be recovered, the carrier field carries a prompt
                            // string instead of the SSID.
                            if (defaultData.carrier == "") {
                                defaultData.carrier = "请开启定位,测试结果会更准确"
                            }
                        }
                    }
                    Logger.d(" test WIFI:" + defaultData.carrier + " " + wm.connectionInfo.ssid)
                }
            } else {
                Logger.d(
                    "networkType:" + networkType + " sim1 "
                            + sim1.active + " sim1:" + sim1.networkName + " sim2:"
                            + sim2.active + " sim2:" + sim2.networkName
                )
                // With no active SIM snapshot, the data is built straight from the active
                // NetworkInfo subtype. A 4G name becomes "5G" when NR is connected and "LTE"
                // otherwise, so "4G" is never returned on this path.
                if (!sim1.active && !sim2.active) {
                    defaultData.networkType = activeNetworkInfo!!.subtype
                    defaultData.networkName = Tools.getInstance()
                        .getMobileNetType(defaultData.networkType)


                    Logger.d(" current:" + defaultData.networkName + " is 5G :" + FiveGSPUtils.isNRConnected(this@UUSpeedApplication))
                    if ("4G" == defaultData.networkName && FiveGSPUtils.isNRConnected(this@UUSpeedApplication)) {
                        Logger.d(" nr connected.")
                        defaultData.networkName = "5G"
                    }
                    if ("4G" == defaultData.networkName) {
                        defaultData.networkName = "LTE"
                    }
                } else {
                    val deafalutDataID: Int =
                        SignalStrengthsHandler.getDefalutDataID(this@UUSpeedApplication)
                    // An id of -1 is treated as no known default data subscription. With any other
                    // id, only an active SIM whose subId matches is returned, and if neither
                    // matches the empty USignalData is returned.
                    if (deafalutDataID != -1) {
                        if (sim1.subId == deafalutDataID && sim1.active) {
                            defaultData = sim1
                        } else if (sim2.subId == deafalutDataID && sim2.active) {
                            defaultData = sim2
                        }
                    } else {
                        defaultData = getSignalDataWithoutSubId()
                    }

                }

            }
        }

        return defaultData
    }

    /**
     * Both snapshot fields are non-null, so these accessors never return null despite their
     * nullable type.
     */
    fun getSim1Data(): USignalData? {
        return sim1
    }

    fun getSim2Data(): USignalData? {
        return sim2
    }

    /**
     * Recomputed on every read, so each access queries the system services again.
     */
    val currentNetworktype: String
        get() = getCurrentSignalData().networkName

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installs secondary dex files before onCreate runs, so classes from those files can load
        // during startup.
        BoostMultiDex.install(base)
    }

    override fun onCreate() {
        super.onCreate()

        // Assigned first because the companion's delegated context throws if read before it is
        // set, and getObjectBox, getUserData and isPermsGranted all read it.
        context = applicationContext

        objectBox = MyObjectBox.builder()
            .androidContext(applicationContext)
            .build()


        // Third-party SDKs and location start only once the stored app_secret_showed flag is true.
        // Otherwise they wait until some other caller invokes initConfig, initAdSDK and setupAMap.
        if (app_secret_showed) {
            initConfig()
            initAdSDK()
            setupAMap()
        }

        DisplayManager.init(this)//设置参数
        DisplayManager.setCustomDensity(this)//调用修改

        DisplayManager.print()
        Logger.d(" bold:" + is_bold)
        // ViewPump is initialised globally here, so the font choice applies to views inflated
        // after this point. A stored is_bold of 1 selects the bold font, and any other value
        // selects the default.
        if (is_bold == 1) {
            setTextViewBold()
        } else {
            setTextViewNormal()
        }

        Thread {
            // Runs on a plain background thread so the file generation does not block application
            // startup.
            JSpeedTestUtils.generateRandomFile(200000000, false)
        }.start()
    }

    override fun onTerminate() {
        super.onTerminate()
    }

    fun setupAMap() {
        // Acts only when both location permissions are granted and no client exists yet, which
        // makes repeated calls harmless once a client is running.
        if (isPermsGranted() and (mLocationClient==null)){
            // The privacy consent calls must come before the client is constructed, because the
            // AMap SDK requires them to be made first.
            AMapLocationClient.updatePrivacyAgree(this, true)
            AMapLocationClient.updatePrivacyShow(this, true, true);
            //初始化定位
            mLocationClient = AMapLocationClient(applicationContext)
            //设置定位回调监听
            mLocationClient?.setLocationListener(this)

            //初始化AMapLocationClientOption对象
            val mLocationOption = AMapLocationClientOption()
            //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
            mLocationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            mLocationOption.isNeedAddress = true
            //设置定位间隔,单位毫秒
            mLocationOption.interval = 10000;
            // Once-location mode makes startLocation deliver a single fix. runAMap restarts the
            // existing client to obtain another one.
            mLocationOption.isOnceLocation = true
            //设置定位参数
            mLocationClient?.setLocationOption(mLocationOption)
            //启动定位
            mLocationClient?.startLocation()
        }

    }

    fun runAMap(){
        mLocationClient?.startLocation()
    }

    /**
     * 监控内存泄露
     */
    private fun setupLeakCanary(): RefWatcher {
        return if (LeakCanary.isInAnalyzerProcess(this)) {
            // This process is dedicated to LeakCanary for heap analysis.
            // You should not init your app in this process.
            RefWatcher.DISABLED
        } else LeakCanary.install(this)
    }


    /**
     * The ad SDK is initialised only on Lollipop and above, but the version lookup afterwards runs
     * on every API level. Any exception from either is caught and logged, so startup continues.
     */
    fun initAdSDK() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                TTAdSdk.init(
                    context,
                    TTAdConfig.Builder()
                        .appId("YOUR_CSJ_APP_ID")
                        .appName("测网速")
                        .useTextureView(true) //使用TextureView控件播放视频
                        .allowShowNotify(false) //是否允许sdk展示通知栏提示
                        .titleBarTheme(0)
                        .debug(false)
                        .directDownloadNetworkType(4) //允许直接下载的网络状态集合
                        .supportMultiProcess(false) //是否支持多进程，true支持
                        .customController(
                            object : TTCustomController() {
                                //是否允许SDK主动使用地理位置信息
                                override fun isCanUseLocation(): Boolean {
                                    // The controller refuses location, phone state, Wi-Fi state
                                    // and Android ID access. For both the IMEI and the OAID it
                                    // supplies the stored device_android_id, whose default is
                                    // empty.
                                    return false
                                }

                                //是否允许SDK主动使用手机硬件参数，如：imei
                                override fun isCanUsePhoneState(): Boolean {
                                    return false
                                }

                                //当isCanUsePhoneState=false时，可传入phoneState
                                override fun getDevImei(): String {
                                    return device_android_id
                                }

                                // 是否允许sdk使用ACCESS_WIFI_STATE权限
                                override fun isCanUseWifiState(): Boolean {
                                    return false
                                }

                                // 是否允许sdk使用AndroidID
                                override fun isCanUseAndroidId(): Boolean {
                                    return false
                                }

                                override fun getDevOaid(): String {
                                    return device_android_id
                                }
                            }
                        )
                        .build()
                )
                // Init success or failure is only logged here. isLock later checks
                // TTAdSdk.isInitSuccess before it allows any lock.
                TTAdSdk.start(object : TTAdSdk.InitCallback, TTAdSdk.Callback {
                    override fun success() {
                        Logger.d("TTAdSdk Init Success")
                    }

                    override fun fail(code: Int, msg: String?) {
                        Logger.d("TTAdSdk Init Failed:" + code + " " + msg)
                    }
                })
            }
            val ttAdManager: TTAdManager = TTAdSdk.getAdManager()
            Logger.d("TTAdSdk Version:" + ttAdManager.sdkVersion)
        } catch (e: Exception) {
            Logger.d("sdk init failed")
        }

    }

    /**
     * mWxApi is assigned near the end of this method, so a completed run makes every later call
     * return at once.
     */
    fun initConfig() {
        if (mWxApi != null) {
            return
        }

        val strategy: PrettyFormatStrategy = PrettyFormatStrategy.newBuilder()
            .showThreadInfo(false)
            .methodCount(0)
            .methodOffset(7)
            .tag("UUSpeedApplication")
            .build()
        // This adapter's isLoggable always returns false, so Logger calls routed through it
        // produce no output.
        Logger.addLogAdapter(object : AndroidLogAdapter(strategy) {
            override fun isLoggable(priority: Int, tag: String?): Boolean {
                return false
            }
        })

        if (app_secret_showed) {

            CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false)


        }

        // Reports saved speed tests: every non-empty file whose name starts with "test" has its
        // first line parsed as HistoryData JSON. It is sent with an id made of the file name
        // without extension, "-" and share_url. A log file whose first line is not such JSON
        // (arc's and ToolsFragment's start with "At:…") is skipped, and a missing folder ends the
        // run, so neither stops the schedule.
        LogReport.initLogReport(applicationContext, false,object : ArcStrategy() {
            override fun run() {
                val rootDir = File(FileUtils.LOG_TEMP_DIR)
                val files = rootDir.listFiles() ?: return
                for (f in files) {
                    if (f.isFile && f.name.startsWith("test") && f.length() > 0) {
                        var fr: FileReader? = null
                        try {
                            fr = FileReader(f)
                            val bf = BufferedReader(fr)
                            var str: String?
                            //按行读取字符串
                            str = bf.readLine()
                            // The file is closed as soon as its first line is read, so parsing and
                            // reporting happen with no file handle open.
                            bf.close()
                            //关闭文件流
                            fr.close()

                            str?.let {
                                val data = Gson().fromJson(it, HistoryData::class.java)
                                // A new presenter is created for each reported file and handed the
                                // file path together with the parsed values.
                                val mPresenter = SpeedTestPresenter()
                                mPresenter.error(
                                    this@UUSpeedApplication,
                                    f.path,
                                    data.netType,
                                    data.netSignal.toString(),
                                    data.ping.toString(),
                                    data.down.toString(),
                                    data.up.toString(),
                                    f.nameWithoutExtension + "-" + data.share_url
                                )
                            }

                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        } catch (e: JsonSyntaxException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        })

        mWxApi = WXAPIFactory.createWXAPI(
            this,
            "YOUR_WX_APP_ID", false
        )
        mWxApi?.registerApp("YOUR_WX_APP_ID")
        Log.d(TAG, "Channel:" + WalleChannelReader.getChannel(applicationContext))
        // When app_secret_showed is true and the stored install version is below 48, the logout
        // flag is raised and the stored version is replaced with the current app version.
        if (app_secret_showed && last_install_version < 48) {
            first_init_logout = true
            last_install_version = Tools.getInstance().getAPPVersion(applicationContext)
        }
        // Runs once per raised flag: it deletes every stored UserData, lowers the flag, and
        // empties the token, ident and medal preferences, so the user starts signed out.
        if (first_init_logout) {
            Logger.d("init Logout")
            val userBox: Box<UserData>? = getObjectBox(this)?.boxFor(UserData::class.java)
            Logger.d("init Logout find all:" + userBox?.all?.size)
            userBox?.removeAll()
            Logger.d("init Logout find all:" + userBox?.all?.size)
            first_init_logout = false
            token = ""
            ident = ""
            medalresult = ""
            lastRewardMedal = ""
        }
    }

    companion object {
        private const val TAG = "UUSpeedApplication"

        /**
         * Delegates.notNull makes any read before onCreate throw IllegalStateException instead of
         * returning null.
         */
        var context: Context by Delegates.notNull()
            private set
        private const val TAG_ACTIVITY = "UUAct"

        /**
         * Both accessors cast the application context to UUSpeedApplication and return instance
         * fields. They are null until onCreate or initConfig has set them.
         */
        fun getObjectBox(context: Context): BoxStore? =
            (context.applicationContext as UUSpeedApplication).objectBox

        fun getWxApi(context: Context): IWXAPI? =
            (context.applicationContext as UUSpeedApplication).mWxApi

        var isUpdate: Boolean = false

        var NO_ADS_VERSION: Boolean = false

        var showThanksAnimation: Boolean = false
        var YYB_ADS_VERSION: Boolean = false

        var code: String = ""

        /**
         * True only when the stored themeType preference equals 4.
         */
        fun isLightMode(): Boolean {
            return themeType == 4

        }

        /**
         * Holds the current activity as a JSON string. updateActivityConfig rewrites it, and both
         * isActivityShowTime overloads and shouldShowBottombarAboutTips parse it back with Gson.
         */
        var activity: String  by Preference("uactivity", "{\n" +
                "\"id\":\"9\",\n" +
                "\"name\":\"测网速，拼手气领红包\",\n" +
                "\"img_url\":\"uploads\\/activity\\/97\\/bb907e96f7fd516ee6269a29069673.png\",\n" +
                "\"link\":\"http:\\/\\/view.example\\/activity\\/redpacket\",\n" +
                "\"start_time\":\"2019-08-23 00:00:00\",\n" +
                "\"end_time\":\"2019-11-30 23:55:59\"\n" +
                "}")
        var medalresult: String by Preference("mediaData", "")
        var lastRewardMedal: String by Preference("last_mediaData", "")


        @Throws(JSONException::class)
        fun updateActivityConfig(mActivity: ServerConfigBean.UActivity) {
            activity = JSONObject()
                .put("id", mActivity.id)
                .put("name", mActivity.name)
                .put("img_url", mActivity.img_url)
                .put("link", mActivity.link)
                .put("start_time", mActivity.start_time)
                .put("end_time", mActivity.end_time)
                .toString()
            /***
             * 更新并初始化活动提示
             */
            if (mActivity.id.toInt() > last_show_activity) {
                show_about_tips = true
                show_icon_activity_tips = true
                last_show_activity = mActivity.id.toInt()
            }
        }

        /**
         * All three conditions must hold: now falls inside the activity window, the stored
         * activity is the last one shown, and show_about_tips has not been cleared elsewhere.
         */
        fun shouldShowBottombarAboutTips(): Boolean {
            val mActivity = Gson().fromJson(activity, ServerConfigBean.UActivity::class.java)
            Logger.d("is showtime:" + isActivityShowTime(
                mActivity.start_time,
                mActivity.end_time
            ) + " " + (last_show_activity == mActivity.id.toInt()) + " " + show_about_tips)
            return isActivityShowTime(
                mActivity.start_time,
                mActivity.end_time
            ) && (last_show_activity == mActivity.id.toInt()) && show_about_tips
        }

        /**
         * Any parse failure, including a bad date format, yields false.
         */
        fun isActivityShowTime(): Boolean {
            val mActivity = Gson().fromJson(activity, ServerConfigBean.UActivity::class.java)
            return try {
                val start_time = Tools.stringToLong(mActivity.start_time, "yyyy-MM-dd HH:mm:ss")
                val end_time = Tools.stringToLong(mActivity.end_time, "yyyy-MM-dd HH:mm:ss")
                val now = System.currentTimeMillis()
                (start_time + 1) <= now && end_time > now
            } catch (e: Exception) {
                false
            }
        }

        const val LAST_MEDAIA: String = "last_mediaData"

        const val MEDAIADATA: String = "mediaData"

        //EasyPermission部分
        val perms = arrayOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        )

        /**
         * Draws each character independently and uniformly from 26 upper-case letters and 10
         * digits. A length of 0 or less returns an empty string.
         */
        fun getRandomString(lenth: Int): String {
            val random = Random()
            val sb = StringBuffer()
            for (i in 0 until lenth) {
                val number = random.nextInt(36)
                sb.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"[number])
            }
            return sb.toString()
        }

        /**
         * Returns the first stored UserData, or null when the box is empty or the store is
         * unavailable. The box is queried in full twice, once to count and once to fetch.
         */
        fun getUserData(): UserData? {
            return if (getObjectBox(context)?.boxFor(UserData::class.java)?.all?.size ?: 0 > 0) {
                getObjectBox(context)?.boxFor(UserData::class.java)?.all?.get(0)
            } else {
                null
            }

        }

        /**
         * The two branches differ only in the preference key they read. Each returns true only
         * when the stored config has status 1, is inside its show time and has a non-empty image
         * URL. The built-in default has status 0, so with nothing stored the result is false.
         */
        fun isScreen(): Boolean {
            if (YYB_ADS_VERSION) {
                val new_ads_config: String by Preference(
                    "yyb_screen_ads",
                    "{\"status\":0,\"data\":{\"rows\":[]},\"message\":\"SUCCESS\",\"timestamp\":1534259820,\"error_code\":\"\"}"
                )
                val mConfig = Gson().fromJson(new_ads_config, AdsConfigBean::class.java)
                if (mConfig.status != 1) {
                    return false
                }
                if (!AdsModel.isAdsShowTime(mConfig)) {
                    return false
                }
                if (AdsModel.getImageUrl(mConfig).isEmpty()) {
                    return false
                }
            } else {
                val new_ads_config: String by Preference(
                    "csj_screen_ads",
                    "{\"status\":0,\"data\":{\"rows\":[]},\"message\":\"SUCCESS\",\"timestamp\":1534259820,\"error_code\":\"\"}"
                )
                val mConfig = Gson().fromJson(new_ads_config, AdsConfigBean::class.java)
                if (mConfig.status != 1) {
                    return false
                }
                if (!AdsModel.isAdsShowTime(mConfig)) {
                    return false
                }
                if (AdsModel.getImageUrl(mConfig).isEmpty()) {
                    return false
                }
            }


            return true
        }

        fun isLock(lock: Int): Boolean {

            // No lock applies until the ad SDK reports a successful init, and for YYB_ADS_VERSION
            // a screen ad must also be available.
            if (!TTAdSdk.isInitSuccess()) {
                return false
            }
            if (YYB_ADS_VERSION) {
                if (!isScreen()) {
                    return false
                }
            }
            val new_ads_config: String by Preference(
                "new_screen_ads",
                "{\"status\":0,\"data\":{\"rows\":[]},\"message\":\"SUCCESS\",\"timestamp\":1534259820,\"error_code\":\"\"}"
            )
            val mConfig = Gson().fromJson(new_ads_config, AdsConfigBean::class.java)
            val isLock = if (mConfig.status != 1) false else {
                (AdsModel.isAdsShowTime(mConfig)
                        && AdsModel.isContainsMarket(mConfig))
            }
            // A caller's lock value of 0 or below always disables the lock, whatever the config
            // says. For example, pinglock 5 together with a status-1 config that is inside its
            // show time and contains the market yields true.
            return if (lock <= 0) {
                false
            } else {
                isLock
            }
        }

        /**
         * Replaces the global ViewPump setup. It keeps LightTxtColorInterceptor in both variants,
         * so switching the font weight never drops the colour interception.
         */
        fun setTextViewBold() {

            ViewPump.init(
                ViewPump.builder()
                    .addInterceptor(
                        CalligraphyInterceptor(
                            CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/Roboto-Bold.ttf")
                                .build()
                        )
                    )
                    .addInterceptor(LightTxtColorInterceptor())
                    .build()
            )

        }

        fun setTextViewNormal() {

            ViewPump.init(
                ViewPump.builder()
                    .addInterceptor(CalligraphyInterceptor(CalligraphyConfig.Builder().build()))
                    .addInterceptor(LightTxtColorInterceptor())
                    .build()
            )


        }

        //Preference部分
        var browse_model: Boolean by Preference("browse_model", false)             //浏览模式
        /**
         * Returned by the ad controller as both the IMEI and the OAID.
         */
        var device_android_id: String by Preference("android_id", "")
        var user_manager_notify: Boolean by Preference("user_manager_notify", false)
        var user_manager_count: Boolean by Preference("user_manager_count", false)
        var user_manager_bugly: Boolean by Preference("user_manager_bugly", false)
        var show_about_tips: Boolean by Preference("show_about_tips", true)
        var show_icon_activity_tips: Boolean by Preference("show_icon_activity_tips", true)
        var last_show_activity: Int by Preference("last_show_activity", 9)
        /**
         * Defaults to true, so on a fresh install initConfig runs the logout reset once.
         */
        var first_init_logout: Boolean by Preference("first_init_logout", true)
        var last_install_version: Int by Preference("last_install_version", 0)

        var ident: String by Preference("ident", "")
        var token: String by Preference("token", "")

        //广告锁
        var pinglock: Int by Preference("pinglock", 5)
        var gamelock: Int by Preference("gamelock", 5)
        var trafficlock: Int by Preference("trafficlock", 3)
        var videolock: Int by Preference("videolock", 5)
        /**
         * Requires every permission in perms, so granting coarse location alone gives false.
         */
        fun isPermsGranted(): Boolean {
            return EasyPermissions.hasPermissions(
               context,
                *perms
            )
        }
        /**
         * Same window rule as the parameterless overload, but applied to the supplied strings
         * instead of the stored activity.
         */
        fun isActivityShowTime(start_time: String, end_time: String): Boolean {
            return try {
                val stime = Tools.stringToLong(start_time, "yyyy-MM-dd HH:mm:ss")
                val etime = Tools.stringToLong(end_time, "yyyy-MM-dd HH:mm:ss")
                val now = System.currentTimeMillis()
                stime + 1 <= now && etime > now
            } catch (e: Exception) {
                false
            }
        }

        //文本显示部分
        var is_bold: Int by Preference("text_bold", 0)             //文本是否加粗

        var themeType: Int by Preference("theme", 0)

        var clearFragmentsTag: Boolean by Preference("clearFragmentsTag", false)

        var reward_ads_count: Double by Preference("reward_ads_count", 0.0)

        var reward_user_count: Double by Preference("reward_user_count", 0.0)

        //Base application设置部分
        var app_secret_showed: Boolean by Preference("app_secret_showed", false)
        var app_perms_requested: Boolean by Preference("app_perms_requested", false)
        var app_perms_request_count: Int by Preference("app_perms_request_count", 0)

    }
}
