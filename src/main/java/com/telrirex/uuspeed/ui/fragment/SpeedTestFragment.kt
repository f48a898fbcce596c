package com.telrirex.uuspeed.ui.fragment

import android.Manifest
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.orhanobut.logger.Logger
import com.talrivo.htloading.view.HTLoading
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.base.BaseFragment
import com.telrirex.uuspeed.mvp.contract.SpeedTestContract
import com.telrirex.uuspeed.mvp.model.bean.HistoryData
import com.telrirex.uuspeed.mvp.presenter.SpeedTestPresenter
import com.telrirex.uuspeed.ui.activity.DiagnoseActivity
import com.telrirex.uuspeed.utils.ExtraWifiBean
import com.telrirex.uuspeed.utils.Preference
import com.telrirex.uuspeed.view.StartBtnView
import com.telrirex.uuspeed.view.wheel.WheelVerticalView
import pub.devrel.easypermissions.EasyPermissions
import java.util.HashMap

class SpeedTestFragment : BaseFragment(), SpeedTestContract.View, EasyPermissions.PermissionCallbacks, StartBtnView.StartBtnClick {

    companion object {


        const val PING = "ping"
        const val TCP_PING = "tcpping"

        const val SPEED_TEST_DASHBOARD_LAYOUT = "speed_test_dashboard_layout"
        const val SPEED_SHOW_DOWNLOAD_FINAL = "download_final"
        const val SPEED_SHOW_UPLOAD_FINAL = "upload_final"
        const val SPEED_TYPE_DOWNLOAD = "download"
        const val SPEED_TYPE_UPLOAD = "upload"
        const val SPEED_TEST_PING_LAYOUT = "speed_test_ping_layout"
        const val CONNECT_LAYOUT = "connect_layout"
        const val SPEED_TEST_CONTENT_LAYOUT = "speed_test_content_layout"
        const val SPEED_TEST_TIPS_LAYOUT = "speed_test_tips_layout"
        const val SPEED_TEST_RESULT_LAYOUT = "speed_test_final_result_layout"
        const val SPEED_TEST_BOTTOM_ACTION_LAYOUT = "speed_test_bottom_action_layout"

        val OP_SEND_MSG_SUCCESS = 1112
        val OP_SEND_MSG_FAILED = 1114

        /**
         * 获取带参数的SpeedTestFragment实例
         *
         * @param title title
         * @return SpeedTestFragment
         */
        fun getInstance(title: String): SpeedTestFragment {
            // The bundle is empty; the title is set on the instance, not stored in the arguments.
            val speedTestFragment = SpeedTestFragment()

            val bundle = Bundle()
            speedTestFragment.arguments = bundle
            speedTestFragment.mTitle = title

            return speedTestFragment
        }
    }

    private var alphaAnimation: AlphaAnimation? = null
    private var isGetPingResult = false
    var loading: HTLoading? = null
    private var requestPermissionsCount: Int = 0
    private val baseWorkLayout: MutableMap<String, View?> = HashMap()
    private var pingResult = -1L
    private var historyData = HistoryData()
    override fun onInjectView(): Int {
        return R.layout.fragment_speed_test_new
    }

    override fun unRegisterEventBus() {

    }




    /**
     * Keys are the decimal strings of these numbers, e.g. "10005", and each defaults to 0.
     */
    private var speed_test_action by Preference(10005.toString(), 0)
    private var speed_retest_action by Preference(10006.toString(), 0)
    private var speed_diagnose_action by Preference(10007.toString(), 0)
    private var speed_detail_action by Preference(10008.toString(), 0)
    private var ads_icon_action by Preference(10030.toString(), 0)



    /**
     * Default used when nothing is stored: status 0 and an empty rows list.
     */
    private var iconAdsConfig by Preference("icon_ads", "{\"status\":0,\"data\":{\"rows\":[]},\"message\":\"SUCCESS\",\"timestamp\":1534259820,\"error_code\":\"\"}")
    private var thirdIconAdsConfig by Preference("third_icon_ads", "{\"status\":0,\"data\":{\"rows\":[]},\"message\":\"SUCCESS\",\"timestamp\":1534259820,\"error_code\":\"\"}")

    private var extraWifiBean: ExtraWifiBean? = ExtraWifiBean()
    private var DASH_BOARD_INIT_TIME = 500L

    private var yRaw = arrayListOf<Double>()

    private var last_5G_tag by Preference("last_5G_tag","")


    override fun showConnectingView() {
        showWorkLayout(CONNECT_LAYOUT)
        rootView?.findViewById<LinearLayout>(R.id.register_layout)?.visibility = View.VISIBLE
        rootView?.findViewById<RelativeLayout>(R.id.connect_ready)?.visibility = View.GONE
        rootView?.findViewById<TextView>(R.id.connecting_server)?.clearAnimation()
        resetAlphaAnimation(rootView?.findViewById<TextView>(R.id.connecting_server), 1000)
    }

    override fun showConnectReadyView(withAnimation: Boolean) {
        showWorkLayout(CONNECT_LAYOUT)
        rootView?.findViewById<LinearLayout>(R.id.register_layout)?.visibility = View.GONE
        rootView?.findViewById<RelativeLayout>(R.id.connect_ready)?.visibility = View.VISIBLE
        rootView?.findViewById<TextView>(R.id.connecting_server)?.clearAnimation()
        val network = (UUSpeedApplication.getContext() as UUSpeedApplication).getCurrentNetworktype()
        // Any type other than "UNKNOWN" or "WIFI" is treated as mobile data and gets the
        // data-usage warning.
        if (network != "UNKNOWN" && network != "WIFI") {
            rootView?.findViewById<TextView>(R.id.connect_ready_tips)?.text = "当前使用的是移动数据网络,注意流量消耗哦"
        }
        // A failure while showing the icon ads is only logged, so the connect-ready view is still
        // shown.
        try {
            showIconAds()
        } catch (e: Exception) {
            Logger.d("gif exception")
        }
    }

    /**
     * The cast throws if the background is not an AnimationDrawable or the view is null; the
     * exception is swallowed so a missing animation never stops the caller.
     */
    private fun startAnimationList(layout: View?) {
        try {
            (layout?.background as AnimationDrawable).apply {
                // Checking isRunning makes repeated start and stop calls harmless.
                if (!isRunning) {
                    start()
                }
            }
        } catch (e: Exception) {
        }
    }

    private fun stopAnimationList(layout: View?) {
        try {
            (layout?.background as AnimationDrawable).apply {
                if (isRunning) {
                    stop()
                }
            }
        } catch (e: Exception) {
        }
    }



    /**
     * Exactly one registered layout is visible at a time; a key that initView never registered
     * hides all of them.
     */
    private fun showWorkLayout(active: String) {
        for ((key, value) in baseWorkLayout) {
            if (key == active) {
                value?.visibility = View.VISIBLE
            } else {
                value?.visibility = View.GONE
            }
        }
    }


    private val rate1 = arrayOf("这网络，太差了", "这网络信号差的无法想象", "这网络太糟糕了", "这网络只能给1星，不满意", "对这个网速真的失望极了")

    private val rate2 = arrayOf("这个网络真的是太难了", "网速越来越慢", "网络一直没什么信号", "信号很差，网络就一点点", "这个网速真的是太慢了")

    private val rate3 = arrayOf("网速总体还是挺好的", "这网速还行吧，就是经常卡", "网络信号有时候会很差", "网络有时候会出现异常", "这网络一般般，只能给三星")

    private val rate4 = arrayOf("这个网络还有很多进步的空间", "网络总体还是不错的", "网络有时会卡，不过总体可以接受", "这网络速度还行，可以达到理想的速度", "这网络挺好的，满足日常所需")

    private val rate5 = arrayOf("OMG!! 这网络是真的很流畅呢", "哇哦，这网络真的很棒呢", "这个网速非常给力，五星一次付清", "这网络连接速度非常快，赞", "这个网络非常稳定，超过理想的速度")




    private val mPresenter by lazy { SpeedTestPresenter() }


    override val presenter: SpeedTestContract.Presenter
        get() = mPresenter

    override fun initialize() {
        mPresenter.registerBroadcast()
        mPresenter.createSpeedCore()
        speed_test_layout?.setOnClickListener(this)
        rootView?.findViewById<View>(R.id.speed_retest_action)?.setOnClickListener(this)
        rootView?.findViewById<View>(R.id.speed_diagnose_action)?.setOnClickListener(diagnosis)
        rootView?.findViewById<View>(R.id.speed_detail_action)?.setOnClickListener(this)
        speed_test_large_layout?.setOnClickListener(this)

        val action0 = ActionBean(10010,"\u0031\u0031\u0030\u0031\u0030")
        val action1 = ActionBean(10011,"\u0031\u0031\u0030\u0031\u0031")
        testActions.add(action0)
        testActions.add(action1)
        testAdapter = TestAdapter(activity!!,testActions)
        rcv_action?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        rcv_action?.adapter = testAdapter
        testAdapter.setOnItemClickListener(object : TestAdapter.OnItemClickListener{
            override fun onItemClick(view: View, position: Int) {
                // Only action code 10010 reacts, by showing the large layout; a click on that
                // layout hides it again in onClick.
                when(testActions[position].actionCode){
                    10010 ->{
                        speed_test_large_layout?.visibility = View.VISIBLE
                    }
                }
            }

            override fun onItemLongClick(view: View, position: Int) {

            }
        })
    }

    /**
     * When final, the pair is shown as IP (first) and network (second) with the divider; otherwise
     * both texts are cleared and the divider is hidden.
     */
    fun fillShowInfo(info:Pair<String,String>,isFinal:Boolean){
        if (isFinal){
            ViewUtils.setViewVisible(v_divider)
            tv_ip.text = info.first
            tv_network.text = info.second
        }else{
            ViewUtils.setViewGone(v_divider)
            tv_ip.text = ""
            tv_network.text = ""
        }
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        mPresenter.registerBroadcast()
    }


    /**
     * Pending handler messages are dropped and the handler is not recreated here, so later
     * handler?. calls do nothing; the broadcast is registered again in onStart.
     */
    override fun onPause() {
        super.onPause()
        handler?.removeCallbacksAndMessages(null)
        handler = null
        mPresenter.unregisterBroadcast()
        mPresenter.destroySpeedCore()
    }
    override fun onClick(v: View) {
        when(v.id){
            // If the large layout is null, this branch can never match; super.onClick runs in
            // every case.
            speed_test_large_layout?.id ->{
                speed_test_large_layout?.visibility = View.GONE
            }
        }
        super.onClick(v)

    }


    override var ready_to_start = false
    /**
     * The first click goes through the permission path; after that, clicks start the test directly
     * until ready_to_start is set false again.
     */
    override fun onStartBtnClicked(start_btn: StartBtnView) {
        if (!ready_to_start) {
            ready_to_start = true
            if (activity == null) {
                dismissLoading()
                return
            }

            getlocationPermission()
        } else {
            presenter.startSpeedTest()
        }
    }

    override fun getlocationPermission() {
        // Once the request count reaches PERMS_REQUEST_MAX_COUNT (5), the user is no longer asked:
        // network info is fetched on a background pool thread and the test starts right away
        // without location access.
        if (requestPermissionsCount == PERMS_REQUEST_MAX_COUNT) {
            NonBlockingThreadPool.getInstance().executeCachedThreadPool(Runnable {
                mPresenter.getNetworkAccessIfo()
            })
            mPresenter.startSpeedTest()
            return
        }

        // Every call counts, including those re-entered from onPermissionsDenied, so five denials
        // in a row lead the sixth call into the branch above.
        requestPermissionsCount++
        syncShowOption(TYPE_INIT_CONNECTING)
        if (this.activity == null) {
            ready_to_start = false
            return
        }
        if (checkPermission()) {//有权限
            mPresenter.getNetworkAccessIfo()
            return
        }
        val perms = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION)
        if (checkPermission()) {
            //已经打开权限

            if (extraWifiBean?.lat == null || extraWifiBean?.lng == null || extraWifiBean?.lat == 0.0 || extraWifiBean?.lng == 0.0) {
                LocationUtils.getLastLocation(activity)
            }
            mPresenter.getNetworkAccessIfo()

        } else {
            //未获取权限
            EasyPermissions.requestPermissions(activity, getString(R.string.request_permission),
                    SpeedTestFragment.REQUEST_CODE_CONTACTS_AND_AUDIO, perms)
        }
    }

    override fun getExtraWifiBeanInfo(): ExtraWifiBean {
        // Throws if extraWifiBean is null; it starts non-null and is not reassigned in this class.
        return extraWifiBean!!
    }

    override fun showTestStartButton() {
        start_btn?.onWorkStart()
        start_btn?.start_icon?.visibility = View.VISIBLE
    }

    override fun cancelITestStartButton() {
        start_btn?.onWorkStart()
    }

    override fun checkPermission():Boolean {
        // Past the request limit this reports false even if location is actually granted.
        return if (requestPermissionsCount <= PERMS_REQUEST_MAX_COUNT)
            EasyPermissions.hasPermissions(UUSpeedApplication.getContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION)
        else false
    }

    /**
     * A denial asks again through getlocationPermission, and each retry counts toward the request
     * limit.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>?) {
        when (requestCode) {
            REQUEST_CODE_CONTACTS_AND_AUDIO -> getlocationPermission()
            else -> {
            }
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>?) {

    }

    inner class MyHandler : Handler() {

        override fun handleMessage(msg: Message) {

            // Messages that arrive after the fragment has left its activity are ignored so the UI
            // is not touched.
            if (activity == null) {
                return
            }
            when (msg.what) {
                //可以在这里修改UI
                2000 -> {

                }

                3000 -> {

                }


                else -> {
                    // 2000 and 3000 are accepted but do nothing; any other code shows a toast with
                    // its value.
                    ToastUtils.showMsg("msg.what:$" + msg.what)
                }
            }
        }
    }

    private var handler: MyHandler? = MyHandler()

    override fun showDiagnoseDomainSize(count: Int) {
        // With count 3, the text is the now_diagnosed string, a space, "3", then the
        // diagnosed_count string.
        count_diagnosising.text = getString(R.string.now_diagnosed) + " " + count + getString(R.string.diagnosed_count)
    }

    //状态的保存
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }



    /**
     * Each click adds one to the stored counter before DiagnoseActivity is opened with show_tips
     * and is_speed_test both true.
     */
    internal var diagnosis: View.OnClickListener = View.OnClickListener {
        speed_diagnose_action++
        val intent = Intent(UUSpeedApplication.getContext(), DiagnoseActivity::class.java)
        intent.putExtra("show_tips", true)
        intent.putExtra("is_speed_test", true)
        startActivity(intent)
    }

    /**
     * EasyPermissions needs the raw result passed on to call onPermissionsDenied or
     * onPermissionsGranted on this fragment.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    private var wheelVerticalViews = arrayListOf<WheelVerticalView>()




    override fun setPingButtonEnable(enable: Boolean) {
        tv_ping_label?.setEnable(enable)
    }


    override fun retestRequestTest() {

        // Runs only while the start button is idle; clearing ready_to_start makes
        // onStartBtnClicked take the permission path again.
        if (start_btn != null && start_btn?.getWorkStatus() == false) {
            if (activity == null) {
                return
            }
            syncShowOption(TYPE_START_SPEED_TESTING)
            ready_to_start = false
            onStartBtnClicked(start_btn)
        }
    }


    override fun initSpeedTestLayout() {
        syncSpeedShowUI()
    }




    private var app_unit: String by Preference("app_unit", "Mbps")


    /**
     * These are the only layouts showWorkLayout toggles.
     */
    override fun initView(view: View) {
        baseWorkLayout[SPEED_TEST_DASHBOARD_LAYOUT] = speed_test_dashboard_layout
        baseWorkLayout[SPEED_TEST_PING_LAYOUT] = speed_test_ping_layout
        baseWorkLayout[CONNECT_LAYOUT] = register_layout
        baseWorkLayout[SPEED_TEST_RESULT_LAYOUT] = speed_test_final_result_layout
        baseWorkLayout[SPEED_TEST_TIPS_LAYOUT] = speed_test_tips_layout
        baseWorkLayout[SPEED_TEST_BOTTOM_ACTION_LAYOUT] = speed_test_bottom_action_layout
    }


    override fun replaceData(data: History?, ram_detect_from_mem: Boolean) {

    }

    override fun initListeners() {
    }

    override fun showPingAnim() {
    }

    override fun cancelDownloadFinishAnim() {

    }

    override fun cancelUploadFinishAnim() {

    }


    override fun showMBpsUintAction(show: Boolean) {
        showAnim(tap_to_set_speed_unit, show)
    }

    override fun updateDownloadView(result: Double) {
        // The unit comes from the app_unit preference, "Mbps" unless changed.
        download_speed_result?.text = "${FormatUtils.formatSpeed2(result)} $app_unit"
    }

    override fun updateUploadView(result: Double) {
        upload_speed_result?.text = "${FormatUtils.formatSpeed2(result)} $app_unit"
    }

    override fun stopUploadTestMode() {
    }

    override fun startUploadTestMode() {
    }

    override fun stopDownloadTestMode() {
    }

    override fun startDownloadTestMode() {
    }

    override fun showDownloadZeroData() {

    }

    override fun showUploadZeroData() {

    }

    override fun stopPingAnim() {
        historyData.isPingIng = false

    }

    override fun startPingAnim() {
        // Reset the result flag so a value from an earlier run is not taken as the new ping; "..."
        // stays until a result arrives.
        isGetPingResult = false
        historyData.isPingIng = true
        ping_value?.text = "..."
    }

    override fun connectedServer(location_name: String, overseas: Boolean) {
        historyData.isConnectingServer = false
        register_layout?.visibility = View.GONE
    }

    override fun showWifiInfo(ssid: String?, bssid: String?, isWifi: Boolean) {

    }

    override fun setScheduledExecutorServiceOpen(open: Boolean) {
    }

    override fun takeCameraImage(show: Boolean) {
    }

    override fun showAnalyseAnim(show: Boolean, script: String) {
    }

    override fun updateRateView(rate: String) {
    }

    override fun showSecurityError(show: Boolean, msg: String) {
        Log.d("SpeedTestFragment", msg + "??")
    }

    override fun showGPSDialog(show: Boolean) {
    }

    /**
     * Caps how often location permission is asked before the test goes ahead without it.
     */
    private var PERMS_REQUEST_MAX_COUNT = 5 // 权限请求次数上限

    lateinit var testAdapter: TestAdapter

    var testActions = arrayListOf<ActionBean>()

    /**
     * The default equals TCP_PING.
     */
    private var ping_type by Preference("ping_type", "tcpping")

}
