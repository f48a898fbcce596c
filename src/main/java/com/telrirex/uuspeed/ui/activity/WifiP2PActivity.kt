/*
 * Runs a Wi-Fi diagnosis screen: a device scan through IpScanner, a timed sequence of check rows,
 * then a readout of local IP, MAC and netmask, with a banner ad below. initData wires the toolbar
 * and registers a receiver for Wi-Fi state changes; initView resets all rows and calls
 * startIpScaner, which attaches the scan listener and, only on Wi-Fi, starts the spinner and scan
 * in startWork. The scan callback fills in the device panel and starts startWifiScanner, whose
 * three delayed steps end in startLocalNetworkScanner; that one stops the spinner and lets the
 * main board rerun the whole cycle. start applies light-mode images and calls showBanner, which
 * shows a local banner image and then requests an express ad through getAd and bindAdListener.
 */
package com.telrirex.uuspeed.ui.activity

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout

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
import com.telrirex.uuspeed.mvp.model.bean.IpMessage
import com.telrirex.uuspeed.utils.IpScanner
import com.telrirex.uuspeed.utils.NetUtils
import com.telrirex.uuspeed.utils.Preference
import com.telrirex.uuspeed.utils.Tools

import java.io.File
import java.io.Serializable

import kotlinx.android.synthetic.main.activity_wifi_diagnose.*

import pl.droidsonroids.gif.GifDrawable

class WifiP2PActivity:BaseActivity(){


    /**
     * Stays null until initData creates it, so the ?.let calls in registerWifiBroadcast and
     * unregisterWifiBroadcast do nothing before then.
     */
    var wifiReceiver:WifiReceiver? = null


    /**
     * Count of reruns started from the main board, read and written through the Preference
     * delegate with default 0; incremented in the click handler set by startLocalNetworkScanner.
     */
    private  var wifi_diganose_start_aciton by Preference(10053.toString(),0)


    /**
     * One scanner shared by the whole screen: startIpScaner attaches its listener before startWork
     * calls startScan, and each rerun scans again with the same instance.
     */
    var ipScanner:IpScanner = IpScanner()
    /**
     * Ad configuration JSON read through Preference; the default holds an empty rows list, which
     * showBanner parses with Gson and hands to AdsModel.isShowAds.
     */
    private  var bannerAdsConfig         by Preference("banner_ads","{\"status\":0,\"data\":{\"rows\":[]},\"message\":\"SUCCESS\",\"timestamp\":1534259820,\"error_code\":\"\"}")

    override fun layoutId(): Int = R.layout.activity_wifi_diagnose


    override fun initData() {

        activity_main_toolbar_title.text = getString(R.string.wifi_diagnose_titile)
        activity_main_toolbar_back.visibility = View.VISIBLE

        activity_main_toolbar_back.setOnClickListener {
            finish()
        }

        // The receiver has to exist before registerWifiBroadcast runs, since that method skips
        // registration when wifiReceiver is null.
        wifiReceiver = WifiReceiver()
        registerWifiBroadcast()
    }

    override fun initView() {

        // Off Wi-Fi the tips dialog is shown and dismissing it finishes the screen, but the setup
        // below still runs first.
        if(Tools.getInstance().getNetWorkType(this) != "WIFI"){
            showTipsDialog()
        }
        // This waiting state is overwritten at once by init_layout, which hides it and shows the
        // checking state.
        activity_wifi_diagnose_device_waiting.visibility = View.VISIBLE


        activity_wifi_diagnose_device_checking.visibility = View.GONE
        activity_wifi_diagnose_device_finished.visibility = View.GONE
        init_layout()

        startIpScaner()

    }

    /**
     * WIFI_STATE_CHANGED_ACTION is a sticky broadcast, so registering delivers the current state
     * straight away; WifiReceiver skips that first delivery through isInitialStickyBroadcast.
     */
    fun registerWifiBroadcast(){
        var intentFilter = IntentFilter()

        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        this.wifiReceiver?.let { registerReceiver(it,intentFilter) }

    }

    /**
     * Called from onDestroy to pair with the registration made in initData.
     */
    fun unregisterWifiBroadcast(){
        this.wifiReceiver?.let {
            unregisterReceiver(it)
        }
    }

    /**
     * Every way out of this dialog ends the screen: the button only dismisses, and the dismiss
     * listener calls finish.
     */
    private fun showTipsDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.wifi_diagnose_dialog_title))
                .setMessage(getString(R.string.wifi_diagnose_dialog_msg))
                .setPositiveButton(getString(R.string.wifi_diagnose_dialog_yes)) { dialog, which ->
                    dialog.dismiss()
                }
                .setOnDismissListener {
                    finish()
                }

        val dialog = builder.create()
        // Outside touches no longer close the dialog; a back-key cancel still dismisses it and so
        // still finishes the activity.
        dialog.setCanceledOnTouchOutside(false)

        dialog.show()
    }

     /**
      * Puts every row back in its initial state: device panel checking, the three safety rows and
      * three network rows waiting. Used at start and on each rerun from the main board.
      */
     fun init_layout(){
        activity_wifi_diagnose_device_waiting.visibility = View.GONE
        activity_wifi_diagnose_device_checking.visibility = View.VISIBLE
        activity_wifi_diagnose_device_finished.visibility = View.GONE
        activity_wifi_diagnose_device_more.visibility = View.GONE

        activity_wifi_diagnose_safe_fishing_checking.visibility = View.GONE
        activity_wifi_diagnose_safe_fishing_ok.visibility = View.GONE
        activity_wifi_diagnose_safe_fishing_waiting.visibility = View.VISIBLE

        activity_wifi_diagnose_safe_fake_checking.visibility = View.GONE
        activity_wifi_diagnose_safe_fake_ok.visibility = View.GONE
        activity_wifi_diagnose_safe_fake_waiting.visibility = View.VISIBLE


        activity_wifi_diagnose_safe_jump_checking.visibility = View.GONE
        activity_wifi_diagnose_safe_jump_ok.visibility = View.GONE
        activity_wifi_diagnose_safe_jump_waiting.visibility = View.VISIBLE

        activity_wifi_diagnose_net_ip_checking.visibility = View.GONE
        activity_wifi_diagnose_net_ip_ok.visibility = View.GONE
        activity_wifi_diagnose_net_ip_waiting.visibility = View.VISIBLE

        activity_wifi_diagnose_net_mac_checking.visibility = View.GONE
        activity_wifi_diagnose_net_mac_ok.visibility = View.GONE
        activity_wifi_diagnose_net_mac_waiting.visibility = View.VISIBLE

        activity_wifi_diagnose_net_mask_checking.visibility = View.GONE
        activity_wifi_diagnose_net_mask_ok.visibility = View.GONE
        activity_wifi_diagnose_net_mask_waiting.visibility = View.VISIBLE

        // A no-op click handler, so tapping the device panel does nothing until a scan result
        // installs the real handler.
        activity_wifi_diagnose_device.setOnClickListener({
        })
    }

    fun startIpScaner(){

        ipScanner.setOnScanListener(object: IpScanner.OnScanListener{
            override fun scan(element: List<IpMessage>) {
                element.forEach {
                    Logger.d(it.toString())
                }
                // The shown count is one more than the list size, so 4 scanned entries display
                // "5".
                activity_wifi_diagnose_device_number.text = (element.size + 1).toString()

                activity_wifi_diagnose_device_waiting.visibility = View.GONE
                activity_wifi_diagnose_device_checking.visibility = View.GONE
                activity_wifi_diagnose_device_finished.visibility = View.VISIBLE
                activity_wifi_diagnose_device_more.visibility = View.VISIBLE
                // Replaces the no-op handler from init_layout; the intent carries the Wi-Fi name,
                // local IP and the scanned list cast to Serializable, and onActivityResult
                // finishes this screen if that activity returns result code 0.
                activity_wifi_diagnose_device.setOnClickListener({
                    val intent = Intent(this@WifiP2PActivity, WifiDecicesActivity::class.java)
                    intent.putExtra("wifi",getCurrentWifi())
                    intent.putExtra("local",IpScanner.getIpAddress(this@WifiP2PActivity))
                    intent.putExtra("ips",element as Serializable)
                    startActivityForResult(intent,11123)
                })

                // Only a finished device scan moves the diagnosis on to the timed safety rows.
                startWifiScanner()

            }

        })

        Logger.d( "${Tools.getInstance().getcurrentNetwork(this)} ${getCurrentWifi()}"  )
        startWork()

    }

    private fun  startWork(){
        // Off Wi-Fi nothing starts: no spinner, no scan, and the rows stay in the state
        // init_layout left them.
        if(Tools.getInstance().getcurrentNetwork(this) == "WIFI"){

            val name = getCurrentWifi()

            // An empty name from getCurrentWifi falls back to the bare "WIFI" label.
            if(name.length > 0){
                activity_wifi_main_name.text = "WIFI-$name"
            }else{
                activity_wifi_main_name.text = "WIFI"
            }
            activity_wifi_diagnose_main_animation.visibility = View.VISIBLE
            // Clears the previous rotation so a rerun starts a fresh one.
            activity_wifi_diagnose_main_animation.clearAnimation()

            // Pivot 0.5/0.5 relative to the view is its center; one linear full turn every 1600
            // ms, repeated without end, after a 10 ms offset.
            val animation = RotateAnimation(0f,360f, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f)

            animation.interpolator = LinearInterpolator()
            animation.duration = (1600)
            animation.repeatCount = Animation.INFINITE
            animation.fillAfter = true
            animation.startOffset = 10
            activity_wifi_diagnose_main_animation.animation = animation
            // The board is not clickable while a scan runs; startLocalNetworkScanner sets a
            // handler on it again.
            activity_wifi_diagnose_main_board.setOnClickListener(null)
            activity_wifi_diagnose_status.text = getString(R.string.wifi_diagnose_checking_device)
            ipScanner.startScan(this)
        }
    }

    /**
     * Each delay counts from this call, not from the previous step: at 1300 ms fishing turns ok
     * and fake starts, at 2800 ms fake turns ok and jump starts, and at 4000 ms jump turns ok and
     * the network readout runs, giving steps of 1300, 1500 and 1200 ms.
     */
    internal fun startWifiScanner(){
        activity_wifi_diagnose_status.text = getString(R.string.wifi_diagnose_checking_net)
        activity_wifi_diagnose_safe_fishing_checking.visibility = View.VISIBLE
        activity_wifi_diagnose_safe_fishing_ok.visibility = View.GONE
        activity_wifi_diagnose_safe_fishing_waiting.visibility = View.GONE

        Handler().postDelayed({

            activity_wifi_diagnose_safe_fishing_checking.visibility = View.GONE
            activity_wifi_diagnose_safe_fishing_ok.visibility = View.VISIBLE
            activity_wifi_diagnose_safe_fishing_waiting.visibility = View.GONE

            activity_wifi_diagnose_safe_fake_checking.visibility = View.VISIBLE
            activity_wifi_diagnose_safe_fake_ok.visibility = View.GONE
            activity_wifi_diagnose_safe_fake_waiting.visibility = View.GONE

        },1300)

        Handler().postDelayed({

            activity_wifi_diagnose_safe_fake_checking.visibility = View.GONE
            activity_wifi_diagnose_safe_fake_ok.visibility = View.VISIBLE
            activity_wifi_diagnose_safe_fake_waiting.visibility = View.GONE

            activity_wifi_diagnose_safe_jump_checking.visibility = View.VISIBLE
            activity_wifi_diagnose_safe_jump_ok.visibility = View.GONE
            activity_wifi_diagnose_safe_jump_waiting.visibility = View.GONE

        },2800)

        Handler().postDelayed({

            activity_wifi_diagnose_safe_jump_checking.visibility = View.GONE
            activity_wifi_diagnose_safe_jump_ok.visibility = View.VISIBLE
            activity_wifi_diagnose_safe_jump_waiting.visibility = View.GONE
            // The last timed step hands over to the network readout, which also frees the main
            // board for a rerun.
            startLocalNetworkScanner()

        },4000)

    }

    /**
     * Each network row is filled only when its value is non-empty, and an empty value leaves that
     * row waiting. Off Wi-Fi all three rows stay waiting, but the status text, spinner stop and
     * rerun handler below still apply.
     */
    private fun startLocalNetworkScanner(){
        activity_wifi_diagnose_status.text = getString(R.string.wifi_diagnose_checking_finished)
        if(Tools.getInstance().getcurrentNetwork(this) == "WIFI"){
            val localIp = IpScanner.getIpAddress(this)
            if(localIp != ""){
                activity_wifi_diagnose_net_ip_checking.visibility = View.GONE
                activity_wifi_diagnose_net_ip_ok.visibility = View.VISIBLE
                activity_wifi_diagnose_net_ip_ok_img.visibility = View.GONE
                activity_wifi_diagnose_net_ip_ok_tv.text = localIp
                activity_wifi_diagnose_net_ip_waiting.visibility = View.GONE
            }

            val mac = NetUtils.getMacAddress()
            if(mac != ""){
                activity_wifi_diagnose_net_mac_checking.visibility = View.GONE
                activity_wifi_diagnose_net_mac_ok.visibility = View.VISIBLE
                activity_wifi_diagnose_net_mac_ok_img.visibility = View.GONE
                activity_wifi_diagnose_net_mac_ok_tv.text = mac
                activity_wifi_diagnose_net_mac_waiting.visibility = View.GONE
            }

            // API levels above 25 take the netmask from IpScanner.getWifiNetmask; older levels use
            // NetUtils.getNetmask.
            val netmask = if(Build.VERSION.SDK_INT > 25){
                IpScanner.getWifiNetmask(this)
            }else{
                NetUtils.getNetmask()
            }
            if(netmask != ""){
                activity_wifi_diagnose_net_mask_checking.visibility = View.GONE
                activity_wifi_diagnose_net_mask_ok.visibility = View.VISIBLE
                activity_wifi_diagnose_net_mask_ok_img.visibility = View.GONE
                activity_wifi_diagnose_net_mask_ok_tv.text = netmask
                activity_wifi_diagnose_net_mask_waiting.visibility = View.GONE
            }

        }

        // clearAnimation stops the spinner while leaving it visible.
        activity_wifi_diagnose_main_animation.visibility = View.VISIBLE
        activity_wifi_diagnose_main_animation.clearAnimation()

        // A rerun bumps the counter, resets the rows and calls startWork, which scans again with
        // the listener set in startIpScaner.
        activity_wifi_diagnose_main_board.setOnClickListener {
            this.wifi_diganose_start_aciton = this.wifi_diganose_start_aciton +1
            init_layout()
            startWork()
        }
    }

    fun long2ip(ip: Int): String {
        val sb = java.lang.StringBuffer()
        sb.append((ip and 0xFF).toString()).append(".")
        sb.append((ip shr 8 and 0xFF)).append(".")
        sb.append((ip shr 16 and 0xFF)).append(".")
        sb.append((ip shr 24 and 0xFF))

        return sb.toString()
    }


    /**
     * Returns the carrier field of the application's current signal data when its networkName is
     * "WIFI", otherwise an empty string, which startWork treats as no name.
     */
    internal fun getCurrentWifi():String{

            val wifiSignalData = (UUSpeedApplication.context as UUSpeedApplication).getCurrentSignalData()
            return if (wifiSignalData.networkName == "WIFI") wifiSignalData.carrier else ""

    }

    /**
     * Light mode swaps in the light background and pointer images before the banner is set up.
     */
    override fun start() {

        if(UUSpeedApplication.isLightMode()) {
            activity_wifi_diagnose_main_animation_bg.setImageResource(R.mipmap.activity_p2p_animation_light_bg)
            activity_wifi_diagnose_main_animation.setImageResource(R.mipmap.activity_p2p_animation_light_pointer)
        }

        showBanner()
    }


    /**
     * Checks only the result code: 0 closes this screen along with the child, any other code keeps
     * it open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if(resultCode == 0){
            finish()
        }
    }

    /**
     * Back sets result -1 and finishes; returning true consumes the key, so super never sees it.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        if(keyCode == KeyEvent.KEYCODE_BACK){
            this.setResult(-1)
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Returns early when the ad SDK is not initialized, or when YYB_ADS_VERSION is set and
     * isScreen is false.
     */
    private fun showBanner() {
        if(!TTAdSdk.isInitSuccess()){
            return
        }

        if(UUSpeedApplication.YYB_ADS_VERSION){
            if(!UUSpeedApplication.isScreen()) {
                Logger.d("-----YYB close...")
                return
            }
        }

        val ads = Gson().fromJson<AdsConfigBean>(bannerAdsConfig,AdsConfigBean::class.java)

        // A non-empty path from isShowAds means a local image to show; the link and title are
        // taken from the first row of the config.
        var imagePath = AdsModel.isShowAds(ads)
        Logger.d("show banner:[${imagePath}] "+ads)
        if(imagePath.isNotEmpty()) {
            val linkUrl = ads!!.data.rows[0].link_url
            val title = ads!!.data.rows[0].name
            val file = File(imagePath)
            val fuLink = Uri.fromFile(file)

            // Paths ending in ".gif" are shown as an animated GifDrawable; anything else is
            // decoded to a bitmap through MediaStore.
            if(file.path.endsWith(".gif")) {
                val gif = GifDrawable(contentResolver,fuLink)
                Logger.d(gif.toString())
                detail_banner_iv.setImageDrawable(gif)
            }else{
                val bitmap = MediaStore.Images.Media.getBitmap (contentResolver,fuLink)

                detail_banner_iv.setImageBitmap(bitmap)
            }

            // A tap does something only when the link is non-empty; the handler then removes
            // itself before opening AdsWebviewActivity, so later taps do nothing.
            detail_banner_iv.setOnClickListener {
                if(linkUrl.isNotEmpty() ){

                    detail_banner_iv.setOnClickListener(null)

                    val intent = Intent(this,AdsWebviewActivity::class.java)
                    intent.putExtra("url",linkUrl)

                    if(title != null){
                        intent.putExtra("title",title)
                    }

                    startActivity(intent)
                }
            }

            // The express ad is requested only after a local banner is shown; with an empty path
            // the container is hidden and no request is made.
            getAd()
        }else{
            telrirex_ads_layout.visibility = View.GONE
        }

    }


    /**
     * Asks for one banner express ad, 350 wide with height 0, and 640x320 images. A load error
     * hides the ad container, and exceptions thrown while setting up are logged, not rethrown.
     */
    fun getAd() {
        try {
            val adManager = TTAdSdk.getAdManager()
            val adNative = adManager.createAdNative(this.applicationContext)
            val adSlot = AdSlot.Builder()
                    .setCodeId("YOUR_AD_CODE_ID") //广告位id
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize((350).toFloat(), 0F) // 期望模板广告view的size
                    .setImageAcceptedSize(640, 320)
                    .build()
            adNative.loadBannerExpressAd(adSlot,object : TTAdNative.NativeExpressAdListener{
                override fun onError(p0: Int, p1: String?) {
                    telrirex_ads_layout.visibility = View.GONE
                    Logger.d(" ad error:${p0} ${p1}")
                }

                override fun onNativeExpressAdLoad(p0: MutableList<TTNativeExpressAd>?) {
                    // A null or empty list returns with no change to the layout.
                    if(p0 == null || p0.size == 0) return
                    var ad = p0!![0]

                    // Listeners are bound before render so the render callbacks are received.
                    bindAdListener(ad)

                    ad?.render()
                }
            })
        } catch (e: Exception) {
            Logger.d("load banner:")
            Logger.d(e)
        }
    }

    /**
     * A successful render puts the ad view into telrirex_ads_layout and raises the main layout by
     * 350; choosing dislike lowers it by 350 and hides the container.
     */
    fun bindAdListener(ad: TTNativeExpressAd){

        ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener{
            override fun onAdClicked(p0: View?, p1: Int) {
                Logger.d("ad click")
            }

            override fun onAdShow(p0: View?, p1: Int) {
                Logger.d("ad show")
            }

            override fun onRenderSuccess(p0: View?, p1: Float, p2: Float) {
                Logger.d("render success:${p1} ${p2}")

                // The cast requires the main layout's params to be FrameLayout.LayoutParams; any
                // other type throws.
                val layoutParams = (activity_wifi_diagnose_main_ll.layoutParams as FrameLayout.LayoutParams)

                if(p0 != null){

                    // Lifts the content above the ad, e.g. a bottom margin of 20 becomes 370.
                    layoutParams.bottomMargin = layoutParams.bottomMargin + 350

                    activity_wifi_diagnose_main_ll.layoutParams = layoutParams
                }

                telrirex_ads_layout.visibility = View.VISIBLE
                telrirex_ads_layout.addView(p0)
            }

            override fun onRenderFail(p0: View?, p1: String?, p2: Int) {
                Logger.d("ad fail")
            }

        })
        ad.setDislikeCallback(this,object:TTAdDislike.DislikeInteractionCallback{
            override fun onShow() {

                Logger.d("ad dislike show")
            }

            override fun onSelected(p0: Int, p1: String?, p2: Boolean) {
                Logger.d("ad dislike")

                val layoutParams = (activity_wifi_diagnose_main_ll.layoutParams as FrameLayout.LayoutParams)

                // Undoes the lift from onRenderSuccess, e.g. 370 goes back to 20.
                layoutParams.bottomMargin = layoutParams.bottomMargin - 350

                activity_wifi_diagnose_main_ll.layoutParams = layoutParams

                telrirex_ads_layout.visibility = View.GONE
            }

            override fun onCancel() {
                Logger.d("ad dislike cancel")
            }

        })
    }

    /**
     * Inner so it can call the activity's showTipsDialog.
     */
    inner class WifiReceiver: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if(intent!!.action == WifiManager.WIFI_STATE_CHANGED_ACTION){
                var wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,WifiManager.WIFI_STATE_UNKNOWN)

                // Only a real switch to disabled triggers the dialog, which finishes the screen
                // once dismissed; the sticky state delivered on registration is ignored.
                if(wifiState == WifiManager.WIFI_STATE_DISABLED && !isInitialStickyBroadcast){
                    this@WifiP2PActivity.showTipsDialog()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // The receiver is unregistered after super.onDestroy, pairing with the registration made
        // in initData.
        unregisterWifiBroadcast()
    }
}
