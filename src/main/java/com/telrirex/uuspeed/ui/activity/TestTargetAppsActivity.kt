/*
 * Measures ping latency to a fixed list of game or video hosts and shows the results as a sorted
 * list, with the current network's signal and delay above it and banner ads below it. start()
 * drives one run: it picks the list into datas, starts the loading animation, fills the signal
 * panel, and only on a known network links installed apps to entries and pings every host. The
 * ping callbacks write into the shared TargetTestBean objects in datas, and a runnable posted 2200
 * ms later reads them to fill the delay panel and the list. The toolbar refresh button's click
 * listener is swapped to an empty one while a run is in progress and set back to start() when it
 * ends. Ads go showBanner → getAd → bindAdListener, and bannerAdView keeps the results' bottom
 * margin in step with the ad view in the layout.
 */
package com.telrirex.uuspeed.ui.activity

import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Handler
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import com.stealthcopter.networktools.Ping
import com.stealthcopter.networktools.ping.PingResult
import com.stealthcopter.networktools.ping.PingStats
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.base.BaseActivity
import com.telrirex.uuspeed.mvp.model.AdsModel
import com.telrirex.uuspeed.mvp.model.bean.AdsConfigBean
import com.telrirex.uuspeed.mvp.model.bean.TargetTestBean
import com.telrirex.uuspeed.utils.Preference

import java.io.File

import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

/**
 * Latency test screen for one category of target apps, chosen by the extras named in the companion
 * object.
 */
class TestTargetAppsActivity : BaseActivity() {

    /**
     * Set from the TYPE_TAG extra in initData. start() selects gameDatas only for TYPE_GAME, and
     * any other value selects videoDatas.
     */
    var test_type = TYPE_GAME
    /**
     * Each entry carries a title, a host to ping, an icon resource and a package name that starts
     * empty and may be filled by localApps. The first entry, titled 百度地址 with icon 0, is the
     * baseline that showNetMsg reads for the delay panel.
     */
    var gameDatas = arrayOf(
        TargetTestBean("百度地址", "www.baidu.com", 0, ""),
        TargetTestBean("王者荣耀", "pvp.qq.com", R.drawable.game_1, ""),
        TargetTestBean("和平精英", "gp.qq.com", R.drawable.game_2, ""),
        TargetTestBean("炉石传说", "hs.blizzard.cn", R.drawable.game_3, ""),
        TargetTestBean("部落冲突", "coc.kunlun.com", R.drawable.game_4, ""),
        TargetTestBean("梦幻西游", "my.163.com", R.drawable.game_5, ""),
        TargetTestBean("阴阳师", "yys.163.com", R.drawable.game_6, ""),
        TargetTestBean("放置奇兵", "ih.dhgames.cn", R.drawable.game_7, ""),
        TargetTestBean("忍者必须死3", "www.pandadastudio.com", R.drawable.game_8, ""),
        TargetTestBean("开心消消乐®", "xxl.qq.com", R.drawable.game_9, ""),
        TargetTestBean("欢乐斗地主", "hlddz.qq.com", R.drawable.game_10, ""),
        TargetTestBean("问道", "wd.leiting.com", R.drawable.game_11, ""),
        TargetTestBean("第五人格", "id5.163.com", R.drawable.game_12, ""),
        TargetTestBean("奇迹暖暖", "qjnn.qq.com", R.drawable.game_13, ""),
        TargetTestBean("率土之滨", "stzb.163.com", R.drawable.game_14, ""),
        TargetTestBean("红警OL", "hongjing.qq.com", R.drawable.game_15, ""),
        TargetTestBean("明日之后", "mrzh.163.com", R.drawable.game_16, ""),
        TargetTestBean("神都夜行录", "sd.163.com", R.drawable.game_17, ""),
        TargetTestBean("剑网3指尖江湖", "jx3.qq.com", R.drawable.game_18, ""),
        TargetTestBean("狂野飙车9: 竞速传奇", "a9.aligames.com", R.drawable.game_19, ""),
        TargetTestBean("跑跑卡丁车官方竞速版", "mpopkart.tiancity.com", R.drawable.game_20, ""),
        TargetTestBean("QQ飞车", "speed.qq.com", R.drawable.game_21, "")
    )

    var videoDatas = arrayOf(
        TargetTestBean("百度地址", "www.baidu.com", 0, ""),
        TargetTestBean("抖音短视频", "www.douyin.com", R.drawable.video_1, ""),
        TargetTestBean("爱奇艺视频", "www.iqiyi.com", R.drawable.video_2, ""),
        TargetTestBean("优酷视频", "www.youku.com", R.drawable.video_3, ""),
        TargetTestBean("腾讯视频", "v.qq.com", R.drawable.video_4, ""),
        TargetTestBean("哔哩哔哩", "www.bilibili.com", R.drawable.video_5, ""),
        TargetTestBean("快手", "www.kuaishou.com", R.drawable.video_6, ""),
        TargetTestBean("西瓜视频", "www.ixigua.com", R.drawable.video_7, ""),
        TargetTestBean("搜狐视频", "tv.sohu.com", R.drawable.video_8, ""),
        TargetTestBean("乐视视频", "www.le.com", R.drawable.video_9, ""),
        TargetTestBean("火山小视频", "www.huoshan.com", R.drawable.video_10, ""),
        TargetTestBean("土豆视频", "www.tudou.com", R.drawable.video_11, ""),
        TargetTestBean("PP视频", "www.pptv.com", R.drawable.video_12, ""),
        TargetTestBean("斗鱼", "www.douyu.com", R.drawable.video_13, ""),
        TargetTestBean("虎牙直播", "www.huya.com", R.drawable.video_14, ""),
        TargetTestBean("一直播", "www.yizhibo.com", R.drawable.video_15, ""),
        TargetTestBean("央视体育VIP", "vip.sports.cctv.com", R.drawable.video_16, ""),
        TargetTestBean("腾讯体育", "sports.qq.com", R.drawable.video_17, ""),
        TargetTestBean("PP体育", "www.ppsport.com", R.drawable.video_18, ""),
        TargetTestBean("映客", "www.inke.cn", R.drawable.video_19, "")
    )

    /**
     * The list under test. Ping callbacks write into its elements' result fields, and the adapter
     * is built from it, so it must be reassigned in start() before any pinging begins.
     */
    var datas = gameDatas

    override fun layoutId(): Int {
        return R.layout.activity_target_app_test
    }

    /**
     * Sets up the toolbar. The title comes from the TITLE_TAG extra and defaults to "测速". The
     * share slot is reused as a refresh button that reruns start().
     */
    override fun initData() {
        val title = intent.getStringExtra(TITLE_TAG) ?: "测速"
        test_type = intent.getStringExtra(TYPE_TAG) ?: TYPE_GAME
        val activityMainTitle: TextView = findViewById(R.id.activity_main_toolbar_title)
        activityMainTitle.text = title
        val leftBack: LinearLayout = findViewById(R.id.activity_main_toolbar_back)
        leftBack.visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.activity_main_toolbar_back).setOnClickListener { finish() }

        val activityMainToolbarShare: LinearLayout = findViewById(R.id.activity_main_toolbar_share)
        activityMainToolbarShare.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.activity_main_toolbar_share_bg).setBackgroundResource(R.mipmap.title_bar_refresh)
        findViewById<LinearLayout>(R.id.activity_main_toolbar_share).setOnClickListener { start() }

        if (UUSpeedApplication.isLightMode()){
            findViewById<ImageView>(R.id.activity_main_toolbar_share_bg).setImageResource(R.mipmap.title_bar_refresh_light)
        }
    }

    /**
     * In light mode, both progress bars get the light progress drawable.
     */
    override fun initView() {


        if (UUSpeedApplication.isLightMode()){
            findViewById<ProgressBar>(R.id.signal_show_progress).progressDrawable = ContextCompat.getDrawable(this, R.drawable.progress_light_normal)
            findViewById<ProgressBar>(R.id.net_show_progress).progressDrawable = ContextCompat.getDrawable(this, R.drawable.progress_light_normal)
        }
    }

    /**
     * The order matters: datas must be chosen before localApps and pingTargetApps use it. When
     * showSignalMsg reports an unknown network, no pings run and the list keeps whatever it showed
     * before. The banner is attempted in either case.
     */
    override fun start() {
        datas = if (test_type == TYPE_GAME) gameDatas else videoDatas
        showLoadingView()
        if (showSignalMsg()) {
            localApps()
            pingTargetApps()
        }
        showBanner()
    }

    /**
     * Spins the refresh icon without end (repeatCount -1, 2000 ms a turn) at half opacity, and
     * gives the button an empty listener so taps do nothing during a run. Either the delayed
     * runnable in pingTargetApps or the unknown-network branch of showSignalMsg puts start() back
     * as the listener.
     */
    private fun showLoadingView() {
        val rotateAnimation = RotateAnimation(
            0f,
            360f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        rotateAnimation.interpolator = LinearInterpolator()
        rotateAnimation.duration = 2000
        rotateAnimation.repeatCount = -1
        rotateAnimation.fillAfter = true
        findViewById<ImageView>(R.id.activity_main_toolbar_share_bg).alpha = 0.5f
        findViewById<ImageView>(R.id.activity_main_toolbar_share_bg).setAnimation(rotateAnimation)
        findViewById<LinearLayout>(R.id.activity_main_toolbar_share).setOnClickListener({
        })

        findViewById<LinearLayout>(R.id.test_loading_ll).visibility = View.VISIBLE
        findViewById<TextView>(R.id.loading_show_txt).visibility=View.VISIBLE
        findViewById<ImageView>(R.id.loading_anim).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.loading_anim).setImageResource(R.drawable.push_refresh_animation)
        val animationDrawable = findViewById<ImageView>(R.id.loading_anim).drawable as AnimationDrawable
        animationDrawable.start()


    }

    // The ping time in ms, or 999 when the host did not answer.
    private fun reachableTime(pingResult: PingResult?): Int =
            if (pingResult != null && pingResult.isReachable()) pingResult.timeTaken.toInt() else 999

    /**
     * Starts one single-shot ping per entry, each with a 2000 ms timeout. It does not wait for
     * them; results land in each entry's result field as the callbacks arrive.
     */
    private fun pingTargetApps() {

        datas.forEach { i ->
            Ping.onAddress(i.url).setTimeOutMillis(2000).setTimes(1)
                .doPing(object : Ping.PingListener {
                    override fun onResult(pingResult: PingResult?) {
                        Logger.d("${i.title} ${i.url} ping:${pingResult}")
                        val taken = reachableTime(pingResult)
                        // For game lists, every entry except the 百度地址 baseline gets 32 added. A 40
                        // ms ping is stored as 72, and an unreachable host's 999 becomes 1031.
                        // Video lists and the baseline store the raw value.
                        if (test_type == TYPE_GAME) {
                            if (i.title == "百度地址")
                                i.result = taken
                            else
                                i.result = taken + 32
                        } else
                            i.result = taken
                    }

                    override fun onFinished(pingStats: PingStats?) {

                    }

                    // A failed ping is stored as 999, the same value reachableTime uses for no
                    // answer.
                    override fun onError(e: Exception?) {
                        i.result = 999
                    }
                })
        }

        // Reads the results 2200 ms after the pings were started, which is the 2000 ms timeout
        // plus 200 ms. It hides the loading block, fills the delay panel and the list, stops the
        // spinning icon and makes refresh call start() again.
        Handler().postDelayed(object : Runnable{
            override fun run() {
                findViewById<LinearLayout>(R.id.test_loading_ll).visibility = View.GONE
                showNetMsg()
                showTestData()
                findViewById<ImageView>(R.id.activity_main_toolbar_share_bg).clearAnimation()
                findViewById<ImageView>(R.id.activity_main_toolbar_share_bg).alpha = 1f
                findViewById<LinearLayout>(R.id.activity_main_toolbar_share).setOnClickListener({
                    start()
                })
            }
        },2200)

    }

    /**
     * Banner ad config kept as JSON by the Preference delegate under the key "banner_ads". The
     * default is a JSON object whose rows list is empty.
     */
    private var bannerAdsConfig: String by Preference("banner_ads", "{\"status\":0,\"data\":{\"rows\":[]},\"message\":\"SUCCESS\",\"timestamp\":1534259820,\"error_code\":\"\"}")

    /**
     * Fills the signal panel from the application's current signal data. It returns false only
     * when the network name is "UNKNOWN", which tells start() to skip the test. WIFI and every
     * other name return true.
     */
    private fun showSignalMsg() :Boolean{
        val mDetailPingInfo = (UUSpeedApplication.context as UUSpeedApplication).getCurrentSignalData()
        // On an unknown network, both panels show placeholders with empty bars. The loading image
        // and text are hidden, and the refresh button is restored here because no delayed runnable
        // will do it.
        if ("UNKNOWN" == mDetailPingInfo.networkName) {
            findViewById<TextView>(R.id.network_show_name).text = "未知网络"
            findViewById<TextView>(R.id.signal_show_text).text = "网络信号: --dBm 无信号"
            findViewById<LinearLayout>(R.id.signal_msg).visibility= View.VISIBLE
            findViewById<ProgressBar>(R.id.signal_show_progress).progress = 0

            findViewById<TextView>(R.id.net_show_text).text = "网络延迟: --ms 无连接"
            findViewById<ProgressBar>(R.id.net_show_progress).progress = 0

            findViewById<ImageView>(R.id.loading_anim).visibility = View.GONE
            findViewById<TextView>(R.id.loading_show_txt).visibility = View.GONE


            findViewById<ImageView>(R.id.activity_main_toolbar_share_bg).clearAnimation()
            findViewById<ImageView>(R.id.activity_main_toolbar_share_bg).alpha = 1f
            findViewById<LinearLayout>(R.id.activity_main_toolbar_share).setOnClickListener({
                start()
            })
            return false
        } else if ("WIFI" == mDetailPingInfo.networkName) {
            findViewById<LinearLayout>(R.id.signal_msg).visibility= View.VISIBLE
            // Double quotes are removed from the carrier text. If nothing is left, only the
            // network name is shown, for example "WIFI"; otherwise it shows as "WIFI - name".
            val carrier = mDetailPingInfo.carrier.replace("\"", "")
            if (carrier.isEmpty()) findViewById<TextView>(R.id.network_show_name).text = mDetailPingInfo.networkName
            else findViewById<TextView>(R.id.network_show_name).text = mDetailPingInfo.networkName+" - "+carrier

            val listenRssi = mDetailPingInfo.dbm
            // dBm buckets: above -40 (but not 0) gives 99, -67..-41 gives 95, -70..-68 gives 75,
            // -90..-71 gives 19, and below -90 gives 0. For example, -55 shows "较好" at 95. A
            // reading of exactly -40 or 0 matches no branch, so the text and bar stay as they
            // were.
            if (listenRssi > -40 && listenRssi != 0) {
                findViewById<TextView>(R.id.signal_show_text).text = "网络信号: ${listenRssi}dBm 极强"
                findViewById<ProgressBar>(R.id.signal_show_progress).progress = 99
            } else if (listenRssi in -67..-41) {
                findViewById<TextView>(R.id.signal_show_text).text = "网络信号: ${listenRssi}dBm 较好"
                findViewById<ProgressBar>(R.id.signal_show_progress).progress = 95
            } else if (listenRssi in -70..-68) {
                findViewById<TextView>(R.id.signal_show_text).text = "网络信号: ${listenRssi}dBm 良好"
                findViewById<ProgressBar>(R.id.signal_show_progress).progress = 75
            } else if (listenRssi in -90..-71) {
                findViewById<TextView>(R.id.signal_show_text).text = "网络信号: ${listenRssi}dBm 较弱"
                findViewById<ProgressBar>(R.id.signal_show_progress).progress = 19
            } else if (listenRssi < -90) {
                findViewById<TextView>(R.id.signal_show_text).text = "网络信号: 无信号"
                findViewById<ProgressBar>(R.id.signal_show_progress).progress = 0
            }
        } else {
            // Any network name other than UNKNOWN or WIFI is labelled as mobile, and the signal
            // row is hidden.
            findViewById<TextView>(R.id.network_show_name).text = mDetailPingInfo.networkName+" - Mobile"
            findViewById<LinearLayout>(R.id.signal_msg).visibility= View.GONE

        }
        return true
    }

    /**
     * Takes the delay from the 百度地址 entry, rates it with the adapter's calcPingLevel, and maps
     * levels 0..3 to bar values of 97, 70, 25 and 0. A level outside 0..3 leaves the panel
     * unchanged.
     */
    fun showNetMsg() {
        var baiduPingDelay: Int = 999
        datas.forEach { if (it.title == "百度地址") baiduPingDelay = it.result }
        // Values outside 1..999 are clamped to 999. That covers an entry never written (0) as well
        // as anything above 999.
        if (baiduPingDelay in 1..999) {
        } else {
            baiduPingDelay = 999
        }
        val level = TargetAppsTestListAdapter.calcPingLevel(baiduPingDelay)
        if (level == 0) {
            findViewById<TextView>(R.id.net_show_text).text = "网络延迟: ${baiduPingDelay}ms 较好"
            findViewById<ProgressBar>(R.id.net_show_progress).progress = 97
        } else if (level == 1) {
            findViewById<TextView>(R.id.net_show_text).text = "网络延迟: ${baiduPingDelay}ms 良好"
            findViewById<ProgressBar>(R.id.net_show_progress).progress = 70
        } else if (level == 2) {
            findViewById<TextView>(R.id.net_show_text).text = "网络延迟: ${baiduPingDelay}ms 较差"
            findViewById<ProgressBar>(R.id.net_show_progress).progress = 25
        } else if (level == 3) {
            findViewById<TextView>(R.id.net_show_text).text = "网络延迟: ${baiduPingDelay}ms 较差"
            findViewById<ProgressBar>(R.id.net_show_progress).progress = 0
        }
    }

    /**
     * Links list entries to installed apps by comparing each app's label with an entry's title,
     * and stores the matching package name on the entry.
     */
    private fun localApps() {
        val installedPackages = packageManager.getInstalledPackages(0)

        installedPackages.forEach { i ->
            datas.forEach { j ->
                if (j.title == i.applicationInfo.loadLabel(packageManager)) {
                    j.packageName = i.packageName
                }
            }
        }
        Logger.d(datas)
    }

    /**
     * Builds a new adapter over datas on each call and sorts it before attaching it to the list.
     */
    fun showTestData() {
        val adapter = TargetAppsTestListAdapter(this, datas)
        adapter.sort()
        findViewById<ListView>(R.id.show_test_result).adapter = adapter

        // Tapping a row pings only that row's host again and hands the new time to the adapter
        // through refreshDatas for that position.
        findViewById<ListView>(R.id.show_test_result).setOnItemClickListener { parent, view, position, id ->
            val obj = findViewById<ListView>(R.id.show_test_result).getItemAtPosition(position)
            val item = obj as TargetTestBean

            Ping.onAddress(item.url).setTimeOutMillis(2000).setTimes(1)
                .doPing(object : Ping.PingListener {
                    override fun onResult(pingResult: PingResult?) {
                        Logger.d("${item.title} ${item.url} ping:${pingResult}")
                        // Adapter changes are posted to the UI thread because the ping listener
                        // can be called off it.
                        runOnUiThread {
                            val adapterRe = findViewById<ListView>(R.id.show_test_result).adapter as TargetAppsTestListAdapter
                            adapterRe.refreshDatas(position, item.title, reachableTime(pingResult))
                        }
                    }

                    override fun onFinished(pingStats: PingStats?) {
                    }

                    // On error, only the bean's result is set to 999. The adapter is not refreshed
                    // from this path.
                    override fun onError(e: Exception?) {
                        item.result = 999
                    }
                })
        }
    }

    /**
     * Shows the banner only when the ad SDK is initialised, and returns early when YYB_ADS_VERSION
     * is set while isScreen() is false.
     */
    private fun showBanner(){
        if (!TTAdSdk.isInitSuccess()) return
        if (UUSpeedApplication.YYB_ADS_VERSION&&!UUSpeedApplication.isScreen()){
            Logger.d("-----YYB close...")
            return
        }
        // isShowAds returns a local image path, or an empty string when no banner should show. An
        // empty string hides the whole ad layout, and then no ad is requested.
        val bean: AdsConfigBean = Gson().fromJson(bannerAdsConfig, AdsConfigBean::class.java)
        val showBanner = AdsModel.isShowAds(bean)
        Logger.d("show banner:[${showBanner}] $bean")
        if (showBanner.isNotEmpty()) {
            // The link and name come from the first row of the config.
            val link_url = bean.data.rows[0].link_url
            val name = bean.data.rows[0].name
            val banImgFile = File(showBanner)
            val banImgUri = Uri.fromFile(banImgFile)
            // Files ending in .gif are shown through GifDrawable so they animate; any other file
            // is decoded as a bitmap.
            if (banImgFile.path.endsWith(".gif")) {
                val og = GifDrawable(contentResolver, banImgUri)
                Logger.d(og.toString())
                findViewById<GifImageView>(R.id.detail_banner_iv).setImageDrawable(og)
            } else {
                val img = MediaStore.Images.Media.getBitmap(contentResolver, banImgUri)
                findViewById<GifImageView>(R.id.detail_banner_iv).setImageBitmap(img)
            }
            findViewById<GifImageView>(R.id.detail_banner_iv).setOnClickListener {
                if (link_url.isNotEmpty()) {
                    // The listener removes itself before opening the page, so a second tap cannot
                    // start another copy. A row with an empty link leaves the banner doing nothing
                    // on tap.
                    findViewById<GifImageView>(R.id.detail_banner_iv).setOnClickListener(null)
                    val intent = Intent(this, AdsWebviewActivity::class.java)
                    intent.putExtra("url", link_url)
                    name?.let { t -> intent.putExtra("title", t) }
                    startActivity(intent)
                }
            }
            // An ad is requested after the local banner is set up, and only on this branch.
            getAd()
        } else {
            findViewById<RelativeLayout>(R.id.telrirex_ads_layout).visibility = View.GONE
        }
    }


    /**
     * Requests one express banner ad and hands the first one returned to bindAdListener, then
     * renders it.
     */
    fun getAd(){
        // Exceptions thrown while setting up the request are logged and ignored, so the screen
        // stays usable without an ad.
        try {
            val mTTAdNative = TTAdSdk.getAdManager().createAdNative(applicationContext)
            //创建Banner广告请求参数AdSlot,高度为0
            val adSlot = AdSlot.Builder()
                .setCodeId("YOUR_BANNER_CODE_ID") //广告位ID

                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(350f, 0f) //期望模板广告view的size
                .setImageAcceptedSize(640, 320)
                .build()


            //请求广告，对请求回调的广告作渲染处理
            mTTAdNative.loadBannerExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
                override fun onError(code: Int, message: String?) {
                    // A failed load hides the ad layout.
                    findViewById<RelativeLayout>(R.id.telrirex_ads_layout).visibility = View.GONE
                    Logger.d(" ad error:${code} ${message}")
                }

                override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                    // A null or empty ad list is ignored, which leaves the layout as it was.
                    if (ads == null || ads.size == 0) {
                        return
                    }
                    val mTTNativeExpressAd = ads[0]
                    bindAdListener(mTTNativeExpressAd)
                    mTTNativeExpressAd.render()
                }
            })

        }catch (e:Exception){
            Logger.d("load banner:")
            Logger.d(e)
        }
    }
    /**
     * The ad view now in telrirex_ads_layout, or null when there is none. Its being null is what
     * decides whether a render adds the 350 px margin.
     */
    private var bannerAdView: View? = null

    /**
     * Wires rendering and dislike for one ad. A successful render places its view in the ad
     * layout, and choosing a dislike option takes it out again.
     */
    fun bindAdListener(ad: TTNativeExpressAd) {
        ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
            override fun onAdClicked(view: View?, type: Int) {
                Logger.d("ad click")
            }

            override fun onAdShow(view: View?, type: Int) {
                Logger.d("ad show")
            }

            override fun onRenderFail(view: View?, msg: String?, code: Int) {
                Logger.d("ad fail")
            }

            override fun onRenderSuccess(view: View?, width: Float, height: Float) {
                Logger.d("render success:${width} ${height}")
                val param = findViewById<LinearLayout>(R.id.test_result_layout_ll).layoutParams as LinearLayout.LayoutParams
                if (view!=null) {
                    // Adds 350 px below the results so the ad does not cover them. This must equal
                    // what onSelected takes away. It is added only while no ad view is shown.
                    if (bannerAdView == null) {
                        param.bottomMargin += (350f).toInt()
                        findViewById<LinearLayout>(R.id.test_result_layout_ll).layoutParams = param
                    }
                }
                findViewById<RelativeLayout>(R.id.telrirex_ads_layout).visibility = View.VISIBLE
                // The rendered view replaces any ad view added by an earlier render.
                bannerAdView?.let { findViewById<RelativeLayout>(R.id.telrirex_ads_layout).removeView(it) }
                findViewById<RelativeLayout>(R.id.telrirex_ads_layout).addView(view)
                bannerAdView = view

            }
        })

        ad.setDislikeCallback(this, object : TTAdDislike.DislikeInteractionCallback {
            override fun onShow() {
                Logger.d("ad dislike show")
            }

            // Hides the ad layout, takes the 350 px back from the results' bottom margin, and
            // removes the tracked view. Clearing bannerAdView lets a later render add the margin
            // again.
            override fun onSelected(position: Int, value: String?, enforce: Boolean) {
                Logger.d("ad dislike")
                findViewById<RelativeLayout>(R.id.telrirex_ads_layout).visibility = View.GONE
                val param = findViewById<LinearLayout>(R.id.test_result_layout_ll).layoutParams as LinearLayout.LayoutParams
                param.bottomMargin -= (350f).toInt()
                findViewById<LinearLayout>(R.id.test_result_layout_ll).layoutParams = param
                bannerAdView?.let { findViewById<RelativeLayout>(R.id.telrirex_ads_layout).removeView(it) }
                bannerAdView = null
            }

            override fun onCancel() {
                Logger.d("ad dislike cancel")
            }

        })
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * The back key finishes the activity, and the event is still passed on to the superclass.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * TITLE_TAG and TYPE_TAG are the intent extra keys read in initData. TYPE_GAME is the value
     * that selects the game list.
     */
    companion object {
        const val TITLE_TAG = "title"
        const val TYPE_TAG = "type"
        const val TYPE_GAME = "game"
        const val TYPE_VIDEO = "video"
    }

}
