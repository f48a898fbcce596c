/*
 * Runs the app's main screen: a bottom bar of four tabs (speed test, tools, history, about) that
 * swap fragments inside one container, a full-screen ad overlay, and toolbar buttons that change
 * with the active tab. initData gathers each tab's icon and label into bottomBarList, which
 * setBottomBarSelected walks to mark one tab selected. switchFragment hides every fragment, shows
 * or creates the chosen one, and records its index in mIndex, which later calls check before
 * touching tab-specific views. Each tab switch adds one to a persisted counter; getUserEventString
 * reads the counters back so MainPresenter can upload them at startup and on exit. start attaches
 * the presenter, requests update and ad configurations, and decides from the launching intent
 * whether the ad overlay appears.
 */
package com.telrirex.uuspeed.ui.activity

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentTransaction

import com.bytedance.sdk.openadsdk.TTAdSdk
import com.google.gson.Gson
import com.mob.MobSDK
import com.mob.OperationCallback
import com.orhanobut.logger.Logger
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.base.BaseActivity
import com.telrirex.uuspeed.mvp.contract.MainContract
import com.telrirex.uuspeed.mvp.model.AdsModel
import com.telrirex.uuspeed.mvp.model.bean.AdsConfigBean
import com.telrirex.uuspeed.mvp.model.bean.UserData
import com.telrirex.uuspeed.mvp.presenter.MainPresenter
import com.telrirex.uuspeed.ui.fragment.AboutFragment
import com.telrirex.uuspeed.ui.fragment.HistoryListFragment
import com.telrirex.uuspeed.ui.fragment.SpeedTestFragment
import com.telrirex.uuspeed.ui.fragment.ToolsFragment
import com.telrirex.uuspeed.utils.Preference
import com.telrirex.uuspeed.utils.SpeedTestService
import com.telrirex.uuspeed.utils.StatuBarTools
import com.telrirex.uuspeed.utils.ToastUtils
import com.telrirex.uuspeed.utils.Tools
import com.telrirex.uuspeed.view.AdTimePickView
import com.telrirex.uuspeed.view.BottomModleDailog

import java.io.File

import org.jetbrains.anko.runOnUiThread

/**
 * Serves as MainPresenter's view, handles bottom-bar clicks, feeds the navigation-bar height to
 * the speed-test fragment on every global layout pass, and receives the bottom dialog's choice
 * through next().
 */
class MainActivity : BaseActivity(), View.OnClickListener, MainContract.View, ViewTreeObserver.OnGlobalLayoutListener,
    BottomModleDailog.BottomDailogClick {

    /**
     * Maps each BOTTOM_TAB_* name to that tab's views; it is filled once in initData and read by
     * setBottomBarSelected. A second put under the same key would replace the earlier list.
     */
    private val bottomBarList = HashMap<String, ArrayList<View>>()
    /**
     * Each tab list holds its ImageView first and then its TextView, added in initData; because
     * the lists are fields, calling initData again would add duplicates.
     */
    private val bottomTabSpeedList = ArrayList<View>()
    private val bottomTabToolsList = ArrayList<View>()
    private val bottomTabHistoryList = ArrayList<View>()
    private val bottomTabAboutList = ArrayList<View>()
    /**
     * Points at the activity itself and is used wherever an intent, the presenter or runOnUiThread
     * needs a Context.
     */
    var context: Context = this@MainActivity
    /**
     * Created on first access and then reused, so every presenter call in this class reaches the
     * same instance and its is_upload state.
     */
    private val mPresenter: MainPresenter by lazy {
        MainPresenter()
    }
    //主页Fragment
    private var mSpeedTestFragment: SpeedTestFragment? = null

    //工具Fragment
    private var mToolsFragment: ToolsFragment? = null


    //历史Fragment
    internal var mHistoryFragment: HistoryListFragment? = null

    //关于我们Fragment
    private var mAboutFragment: AboutFragment? = null

    /**
     * Holds the last position passed to switchFragment: 0 speed, 1 tools, 2 history, 3 about.
     * onRestart checks for 1, showTitleBarDeleteAll for 2, and refreshAboutLoginView for 3.
     */
    var mIndex = 0
    /**
     * onRestart replays the bottom-bar slide-in only while this is true and then clears it;
     * fadeAwayBottomBarTo also clears it before leaving.
     */
    var shouldShowBottom = false
    /**
     * Time of the last unconfirmed back press in milliseconds. Its starting value of 0 means the
     * first press never falls inside the two-second exit window.
     */
    private var mExitTime: Long = 0
    private var bottomDialog: BottomModleDailog? = null
    /**
     * Persisted request to start a speed test. onResume and onRestart clear it before acting, so
     * only one of them runs the test per request.
     */
    var quick_test by Preference("quick_test", false)


    // user action counts
    //  1.  Bottom bar action

    private var speed_action by Preference(10001.toString(), 0)
    /**
     * Like speed_action, these counters are stored under decimal key strings and grow by one on
     * each use. All of their keys fall within 10001 to 10083, the range getUserEventString
     * reports.
     */
    private var tools_action by Preference(10002.toString(), 0)
    private var history_action by Preference(10003.toString(), 0)
    private var about_action by Preference(10004.toString(), 0)
    private var ads_screen_action by Preference(10031.toString(), 0)

    /**
     * Drops the saved fragment state when the application's clearFragmentsTag is set, so
     * switchFragment builds fresh fragments instead of restored ones. The flag is reset right
     * away, so this applies once. Outside browse mode it then starts the ad SDK if it is not yet
     * running.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // This removal has to come before super.onCreate, because the superclass restores
        // fragments from this bundle.
        if (savedInstanceState != null && UUSpeedApplication.clearFragmentsTag) {
            //移除掉保存的Fragment
            savedInstanceState.remove(BUNDLE_FRAGMENTS_KEY)
        }
        UUSpeedApplication.clearFragmentsTag = false
        super.onCreate(savedInstanceState)
        if (UUSpeedApplication.browse_model) {
        } else {
            // The SDK is started only if it did not initialise earlier. Both callback results and
            // any thrown exception are only logged, so an ad SDK failure never stops the activity
            // from starting.
            if (!TTAdSdk.isInitSuccess()) {
                try {
                    TTAdSdk.start(object : TTAdSdk.InitCallback, TTAdSdk.Callback {
                        override fun success() {

                            Logger.d("TTAdSdk Init Success")

                        }

                        override fun fail(code: Int, msg: String?) {

                            Logger.d("TTAdSdk Init Failed:" + code + " " + msg)

                        }
                    })
                } catch (ex: Exception) {
                    Logger.d("TTAdSdk Init Failed:" + ex.message)
                }
            }
        }
    }

    override fun initData() {
        // Views are taken from the already inflated layout, so the content view must be set before
        // this method runs.
        bottomTabSpeedList.add(findViewById<ImageView>(R.id.main_bottom_bar_speed_iv))
        bottomTabSpeedList.add(findViewById<TextView>(R.id.main_bottom_bar_speed_tv))
        bottomBarList.put("speed", bottomTabSpeedList)

        bottomTabToolsList.add(findViewById<ImageView>(R.id.main_bottom_bar_tools_iv))
        bottomTabToolsList.add(findViewById<TextView>(R.id.main_bottom_bar_tools_tv))
        bottomBarList.put("tools", bottomTabToolsList)

        bottomTabHistoryList.add(findViewById<ImageView>(R.id.main_bottom_bar_history_iv))
        bottomTabHistoryList.add(findViewById<TextView>(R.id.main_bottom_bar_history_tv))
        bottomBarList.put("history", bottomTabHistoryList)

        bottomTabAboutList.add(findViewById<ImageView>(R.id.main_bottom_bar_about_iv))
        bottomTabAboutList.add(findViewById<TextView>(R.id.main_bottom_bar_about_tv))
        bottomBarList.put("about", bottomTabAboutList)

        // The small tips badge on the about tab follows the application's decision here;
        // switchFragment hides it again once the about tab is opened.
        if (UUSpeedApplication.shouldShowBottombarAboutTips()) {
            findViewById<ImageView>(R.id.main_bottom_bar_about_tips).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.main_bottom_bar_about_tips).visibility = View.GONE
        }
    }

    /**
     * Builds one line per counter key from 10001 to 10083 (83 lines) in the form key, tab, count,
     * newline; for example "10001\t5\n" after five visits to the speed tab. A key never written
     * reads as the default 0.
     */
    private fun getUserEventString(): String {
        var ret = ""
        for (i in 1..83) {
            val t = 10000 + i
            // A fresh Preference delegate is bound on every pass, so each iteration reads a
            // different key.
            var t_action by Preference(t.toString(), 0)
            ret += t.toString() + "\t" + t_action + "\n"
        }
        return ret
    }

    override fun initView() {
        // Starts an upload of the counters unless the presenter already has is_upload set; in that
        // case it only resets the flag, so one upload is skipped rather than repeated.
        Logger.d(" user event upload:" + mPresenter.is_upload)
        if (!mPresenter.is_upload) {
            var events = getUserEventString()
            mPresenter.uploadUserEvents(this, events, false)
        } else {
            mPresenter.is_upload = false
        }

        //init UserEvents for next time.
        MainPresenter.clearUserEvent()

        // The speed tab is marked and shown by default on every initView.
        setBottomBarSelected(BOTTOM_TAB_SPEED)
        switchFragment(0)

        // When both application checks pass, a splash screen opens on top at once, through
        // fadeAwayBottomBarTo, so the bottom-bar slide-in is not replayed on return.
        if (UUSpeedApplication.isLock(5) && UUSpeedApplication.isScreen()) {
            val intent = Intent(context, SplashActivity::class.java)
            intent.putExtra("splash_rit", "YOUR_SPLASH_AD_ID")
            intent.putExtra("mIsExpress", true)
            this.fadeAwayBottomBarTo(intent)
        }
    }

    override fun onRestart() {
        super.onRestart()
        Logger.d(" main onRestart:" + quick_test)

        // The slide-in plays only once per request, because the flag is cleared right after.
        if (shouldShowBottom) {
            showBottomBar()
            shouldShowBottom = false
        }
        // Hides the ad overlay on every restart, so an overlay that was still showing when another
        // activity opened does not reappear on return.
        findViewById<View>(R.id.screen_ads).visibility = View.GONE
        // Since onRestart runs before onResume, this branch consumes the flag when the activity
        // comes back from the stopped state, and the onResume check then sees false.
        if (quick_test) {
            quick_test = false
            setBottomBarSelected(BOTTOM_TAB_SPEED)
            switchFragment(0)
            mSpeedTestFragment?.startSpeedTest()
        }

        refreshAboutLoginView()

        // Mirrors the initSignalHandler call in start, which uses the same API level 22 guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            (application as UUSpeedApplication).refreshSignalHandler()
        }
        // Rebuilds the tools grid when the user comes back while the tools tab is active.
        if (mIndex == 1) {
            mToolsFragment?.initGrid()
        }
        Logger.d(" current:" + (application as UUSpeedApplication).currentNetworktype)
    }

    /**
     * Toggles the achievement icon only on the about tab; on other tabs switchFragment has already
     * hidden it. The about fragment is told to refresh its login state on every call either way.
     */
    public fun refreshAboutLoginView() {
        Logger.d("refresh login view..")
        if (mIndex == 3) {
            if (!isLogin()) {
                findViewById<ImageView>(R.id.iv_achievement).visibility = View.GONE
            } else {
                findViewById<ImageView>(R.id.iv_achievement).visibility = View.VISIBLE
            }
        }

        mAboutFragment?.showLoginAction()
    }

    /**
     * Opens the ad page with the link as "url"; the "title" extra is added only when a title
     * exists. Each call raises the counter stored under key 10031 by one.
     */
    private fun gotoAdsLink(link: String, adTitle: String?) {
        val intent = Intent(context, AdsWebviewActivity::class.java)
        intent.putExtra("url", link)
        if (adTitle != null) {
            intent.putExtra("title", adTitle)
        }
        ads_screen_action = ads_screen_action + 1
        startActivity(intent)
    }

    /**
     * Sets up native checks and the presenter, then handles the ad overlay. When the launching
     * intent carries show_ads, the overlay shows an image from the intent with a countdown;
     * otherwise the stored third-party ad configuration is consulted. After either path, all ad
     * configurations are requested again from the presenter.
     */
    override fun start() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            (application as UUSpeedApplication).initSignalHandler()
        }
        // The native speed library check only logs its result and never blocks startup.
        testSpeedSo()

        // The view is attached before any presenter request below, because results come back
        // through this class's MainContract.View methods, such as showUpdateDialog.
        mPresenter.attachView(this)
        mPresenter.checkUpdate(this)

        var intent = getIntent()
        var isShowAD = intent.getBooleanExtra("show_ads", false)
        // A build without ads counts every user as VIP; otherwise Tools checks the stored user's
        // vip_indate, and a missing user passes null.
        var isVip = if (UUSpeedApplication.NO_ADS_VERSION) {
            true
        } else {
            Tools.getInstance().isVIP(UUSpeedApplication.getUserData()?.vip_indate)
        }
        Logger.d(" isVip:" + isVip + " isShowAD:" + isShowAD)

        if (isShowAD) {

            Logger.d("show telrirex ads")

            // The timer is reset with refresh before listeners are attached, and its finish
            // callback hides the overlay on the UI thread.
            findViewById<View>(R.id.screen_ads).visibility = View.VISIBLE
            findViewById<AdTimePickView>(R.id.screen_timer).visibility = View.VISIBLE
            var bgUrl = intent.getStringExtra("background")
            // Missing link and title extras become empty strings; an empty link turns off the
            // click-through further down.
            var adLink = intent.getStringExtra("link") ?: ""
            var adTitle = intent.getStringExtra("title") ?: ""
            findViewById<AdTimePickView>(R.id.screen_timer).refresh()

            findViewById<AdTimePickView>(R.id.screen_timer).setOnCountdownListener(object : AdTimePickView.OnCountdownListener {
                override fun onTimerFinished() {
                    context.runOnUiThread {
                        findViewById<View>(R.id.screen_ads).visibility = View.GONE
                    }
                }
            })

            // Tapping the timer first removes the countdown listener, so the finish callback
            // cannot fire after the user has already closed the overlay.
            findViewById<AdTimePickView>(R.id.screen_timer).setOnClickListener {
                findViewById<AdTimePickView>(R.id.screen_timer).setOnCountdownListener(null)
                findViewById<View>(R.id.screen_ads).visibility = View.GONE
            }
            // The background extra is a local file path; its image is decoded through the content
            // resolver and shown full screen.
            if (bgUrl!!.length > 0) {
                var uri = Uri.fromFile(File(bgUrl))
                var bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri)
                findViewById<ImageView>(R.id.screen_background).setImageBitmap(bitmap)
                findViewById<ImageView>(R.id.screen_background).setOnClickListener {
                    // A click with a link stops the countdown, opens the link, and removes its own
                    // listener, so one overlay can open the link at most once. The overlay stays
                    // visible until onRestart hides it.
                    if (adLink.length > 0) {
                        findViewById<AdTimePickView>(R.id.screen_timer).setOnCountdownListener(null)
                        gotoAdsLink(adLink, adTitle)
                        findViewById<ImageView>(R.id.screen_background).setOnClickListener(
                            null
                        )
                    }
                }
            }
        } else {
            // The stored third-party ad JSON defaults to a status 0 configuration with no rows, so
            // on first run showAds is false.
            var _third_ads by Preference(
                "third_ads",
                "{\"status\":0,\"data\":{\"rows\":[]},\"message\":\"SUCCESS\",\"timestamp\":1534259820,\"error_code\":\"\"}"
            )
            val gson = Gson()
            val adsConfig = gson.fromJson(_third_ads, AdsConfigBean::class.java)
            // Ads count as due only when status is 1 and AdsModel says the current time falls in
            // the ad schedule.
            var showAds = adsConfig.status == 1 && AdsModel.isAdsShowTime(adsConfig)
            Logger.d("show:" + showAds + " " + adsConfig.status)

            // The overlay stays hidden in both branches; for a non-VIP user with third-party ads
            // due, the countdown timer is hidden too.
            if (showAds && !isVip) {
                findViewById<View>(R.id.screen_ads).visibility = View.GONE
                findViewById<AdTimePickView>(R.id.screen_timer).visibility = View.GONE
            } else {
                findViewById<View>(R.id.screen_ads).visibility = View.GONE
            }
        }
        // Ad configurations are refreshed on every start, whichever overlay path ran above.
        mPresenter.getScreenAdsConfig()
        mPresenter.getBannerAdsConfig()
        mPresenter.getIconAdsConfig()
        mPresenter.getThirdAdsConfig()
        mPresenter.getThirdIconAdsConfig()

        mPresenter.getRewardquerylist(context)
        // The build flag picks which ad network's configuration to fetch: only YYB, or else both
        // CSJ and NEW.
        if (UUSpeedApplication.YYB_ADS_VERSION)
            mPresenter.getYYBAdsConfig()

        else {
            mPresenter.getCSJAdsConfig()
            mPresenter.getNEWAdsConfig()
        }

        //动态权限申请
        TTAdSdk.getAdManager().requestPermissionIfNecessary(context)
        // Reports the privacy policy as granted right after the ad SDK's permission request;
        // success or failure is only logged.
        MobSDK.submitPolicyGrantResult(true, object : OperationCallback<Void>() {
            override fun onFailure(p0: Throwable?) {
                Logger.d("隐私协议授权结果提交：失败")
            }

            override fun onComplete(p0: Void?) {
                Logger.d("隐私协议授权结果提交：成功")
            }
        })
    }

    /**
     * Passes the app signature string to the native speed service's verify call; 0 counts as
     * ready, and any other value is only logged.
     */
    private fun testSpeedSo() {
        val mTools = Tools.getInstance()
        var signStr = mTools.signatureStr
        var res = SpeedTestService.getInstance().export_speed_Verify(signStr)
        if (res == 0) {
            Logger.d("libspeed.so ready.")
        } else {
            Logger.d("damn!!")
        }
    }

    /**
     * Each bottom-bar item shows its fragment and then marks its tab; any other view id falls back
     * to the speed tab.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.main_bottom_bar_speed_ll -> {
                switchFragment(0)
                setBottomBarSelected(BOTTOM_TAB_SPEED)
            }
            R.id.main_bottom_bar_tools_ll -> {
                switchFragment(1)
                setBottomBarSelected(BOTTOM_TAB_TOOLS)
            }
            R.id.main_bottom_bar_nearby_ll -> {
                // Until the application's app_secret_showed flag is set, the history item opens
                // the bottom dialog instead, and the current tab stays as it was.
                if (!UUSpeedApplication.app_secret_showed) {
                    showBottomDailog()

                } else {
                    switchFragment(2)
                    setBottomBarSelected(BOTTOM_TAB_HISTORY)
                }

            }
            R.id.main_bottom_bar_about_ll -> {
                switchFragment(3)
                setBottomBarSelected(BOTTOM_TAB_ABOUT)
            }
            else -> {
                switchFragment(0)
                setBottomBarSelected(BOTTOM_TAB_SPEED)
            }
        }
    }

    /**
     * 设置底部TabBar选中状态
     */
    private fun setBottomBarSelected(tab_name: String) {
        // A view is selected exactly when its key equals tab_name. For example, "tools" selects
        // the tools icon and label and clears the other six views, while an unknown name clears
        // all eight.
        for ((key, value) in bottomBarList) {
            for (view in value) {
                view.isSelected = key == tab_name
            }
        }

    }

    /**
     * 切换 Fragment
     */
    private fun switchFragment(position: Int) {
        // 获取事务
        val transaction = supportFragmentManager.beginTransaction()
        //隐藏全部fragment
        hideFragments(transaction)
        // Every fragment is hidden first, then the chosen one is shown or, on first use, created
        // and added under its tag. The toolbar title then comes from that fragment's mTitle.
        when (position) {
            0 -> {
                speed_action = (speed_action + 1)
                // The speed fragment is created only once; later switches show the existing
                // instance.
                if (mSpeedTestFragment == null || transaction.show(mSpeedTestFragment!!) == null) {
                    val title = getString(R.string.str_main_bottom_speed)
                    mSpeedTestFragment = SpeedTestFragment.getInstance(title)
                    transaction.add(R.id.fl_container, mSpeedTestFragment!!, FRAGMENT_SPEED_TAG)
                    findViewById<TextView>(R.id.activity_main_toolbar_title).text = mSpeedTestFragment?.mTitle
                }
                findViewById<TextView>(R.id.activity_main_toolbar_title).text = mSpeedTestFragment?.mTitle
                // The share, record and export slots are used only by the history tab, so they are
                // hidden here.
                findViewById<LinearLayout>(R.id.activity_main_toolbar_share).visibility = View.GONE
                findViewById<LinearLayout>(R.id.activity_main_toolbar_record).visibility = View.GONE
                findViewById<LinearLayout>(R.id.activity_main_toolbar_export).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_achievement).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_achievement_tips).visibility = View.GONE
            }
            1 -> {
                tools_action = (tools_action + 1)
                // An existing tools fragment has its grid rebuilt before it is shown; when the
                // field is null, a new fragment is created and added.
                mToolsFragment?.let {
                    mToolsFragment?.initGrid()
                    transaction.show(mToolsFragment!!) ?: {
                        val title = getString(R.string.str_main_bottom_tools)
                        mToolsFragment = ToolsFragment.getInstance(title)
                        transaction.add(R.id.fl_container, mToolsFragment!!, FRAGMENT_TOOLS_TAG)
                        findViewById<TextView>(R.id.activity_main_toolbar_title).text = mToolsFragment?.mTitle
                    }()
                } ?: {
                    val title = getString(R.string.str_main_bottom_tools)
                    mToolsFragment = ToolsFragment.getInstance(title)
                    transaction.add(R.id.fl_container, mToolsFragment!!, FRAGMENT_TOOLS_TAG)
                    findViewById<TextView>(R.id.activity_main_toolbar_title).text = mToolsFragment?.mTitle
                }()
                findViewById<TextView>(R.id.activity_main_toolbar_title).text = mToolsFragment?.mTitle
                findViewById<LinearLayout>(R.id.activity_main_toolbar_share).visibility = View.GONE
                findViewById<LinearLayout>(R.id.activity_main_toolbar_record).visibility = View.GONE
                findViewById<LinearLayout>(R.id.activity_main_toolbar_export).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_achievement).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_achievement_tips).visibility = View.GONE
            }
            2 -> {
                history_action = (history_action + 1)
                // mIndex is set before refreshList, so anything it triggers that checks mIndex,
                // such as showTitleBarDeleteAll, already sees the history tab. The toolbar slots
                // are left for showTitleBarDeleteAll to fill.
                mHistoryFragment?.let {
                    transaction.show(mHistoryFragment!!)
                    mIndex = position
                    mHistoryFragment?.refreshList(false)
                } ?: {
                    val title = getString(R.string.str_main_bottom_history)
                    mHistoryFragment = HistoryListFragment.getInstance(title)
                    transaction.add(R.id.fl_container, mHistoryFragment!!, FRAGMENT_NEARBY_TAG)
                    findViewById<TextView>(R.id.activity_main_toolbar_title).text = mHistoryFragment?.mTitle
                }()
                findViewById<TextView>(R.id.activity_main_toolbar_title).text = mHistoryFragment?.mTitle
                findViewById<ImageView>(R.id.iv_achievement).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_achievement_tips).visibility = View.GONE
            }
            3 -> {
                about_action = (about_action + 1)
                // Opening the about tab clears its tips badge and shows the achievement icon only
                // for a logged-in user. The extra tips dot appears only when a reward medal name
                // is waiting.
                if (mAboutFragment == null || transaction.show(mAboutFragment!!) == null) {
                    val title = getString(R.string.str_main_bottom_about)
                    mAboutFragment = AboutFragment.getInstance(title)
                    transaction.add(R.id.fl_container, mAboutFragment!!, FRAGMENT_ABOUT_TAG)
                }
                findViewById<TextView>(R.id.activity_main_toolbar_title).text = mAboutFragment?.mTitle
                findViewById<LinearLayout>(R.id.activity_main_toolbar_share).visibility = View.GONE
                findViewById<LinearLayout>(R.id.activity_main_toolbar_record).visibility = View.GONE
                findViewById<LinearLayout>(R.id.activity_main_toolbar_export).visibility = View.GONE
                findViewById<ImageView>(R.id.main_bottom_bar_about_tips).visibility = View.GONE
                if (isLogin()) {
                    findViewById<ImageView>(R.id.iv_achievement).visibility = View.VISIBLE
                    if (UUSpeedApplication.lastRewardMedal.length != 0) {
                        findViewById<ImageView>(R.id.iv_achievement_tips).visibility = View.VISIBLE
                    }
                } else {
                    findViewById<ImageView>(R.id.iv_achievement).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_achievement_tips).visibility = View.GONE
                }
                // The listener is set again on every switch. It passes the pending medal to
                // AchievementActivity and then clears it, so the tips dot does not come back on
                // the next visit.
                findViewById<ImageView>(R.id.iv_achievement).setOnClickListener {
                    findViewById<ImageView>(R.id.iv_achievement_tips).visibility = View.GONE
                    val intent = Intent(this@MainActivity, AchievementActivity::class.java)
                    intent.putExtra("lastRewardMedal", UUSpeedApplication.lastRewardMedal)
                    this@MainActivity.fadeAwayBottomBarTo(intent)
                    UUSpeedApplication.lastRewardMedal = ""
                }
                UUSpeedApplication.show_about_tips = false
            }
        }
        // mIndex is recorded for every position; a value outside 0 to 3 only hides all fragments
        // and still ends up in mIndex.
        mIndex = position
        // 提交事务
        // 当 Activity 调用 onSaveInstanceState() 时再提交事务的话，
        // 会出现 IllegalStateException， 所以用 transaction.commitAllowingStateLoss() 来避免
        transaction.commitAllowingStateLoss()
    }

    /**
     * Hides the three history-only toolbar slots that showTitleBarDeleteAll turns on.
     */
    fun goneTitleBarDeleteAll() {
        findViewById<LinearLayout>(R.id.activity_main_toolbar_share).visibility = View.GONE
        findViewById<LinearLayout>(R.id.activity_main_toolbar_record).visibility = View.GONE
        findViewById<LinearLayout>(R.id.activity_main_toolbar_export).visibility = View.GONE
    }

    fun showBottomDailog() {
        // Any dialog still showing is dismissed before a new one replaces it, so two never stack;
        // the new dialog reports its choice to next().
        if (bottomDialog != null) if (bottomDialog!!.isShowing()) bottomDialog?.dismiss()
        bottomDialog = BottomModleDailog(this)
        bottomDialog?.setmBottomDailogClick(this)
        bottomDialog!!.show()
    }

    /**
     * Reuses the share slot as a delete-all button, the record slot as a link to the history
     * graph, and the export slot as a CSV export. Each call sets fresh listeners that reach the
     * current mHistoryFragment.
     */
    fun showTitleBarDeleteAll() {
        //only historyFragment
        if (mIndex != 2) return
        findViewById<LinearLayout>(R.id.activity_main_toolbar_share).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.activity_main_toolbar_share_bg).setBackgroundResource(R.mipmap.title_bar_delete)
        findViewById<LinearLayout>(R.id.activity_main_toolbar_share).setOnClickListener {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(getString(R.string.delete_history_dailog_title)).setMessage(getString(R.string.delete_history_dailog_msg)).setPositiveButton(
                    getString(R.string.delete_history_dailog_yes),
                    DialogInterface.OnClickListener { dialog, which ->
                        var historyFragment: HistoryListFragment? = mHistoryFragment
                        // Deleting happens only after the user confirms, and only if a history
                        // fragment exists; cancelling just closes the dialog.
                        if (historyFragment != null) {
                            historyFragment?.deleteAll()
                        }
                    }).setNegativeButton(getString(R.string.delete_history_dailog_cancel), DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
            })

            // Create the AlertDialog object and show it
            builder.create().show()
        }

        // history data graph
        findViewById<LinearLayout>(R.id.activity_main_toolbar_record).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.activity_main_toolbar_record_bg).setBackgroundResource(R.drawable.history_data_graph)
        // Opening the graph goes through fadeAwayBottomBarTo, so the bottom-bar slide-in is not
        // replayed on return.
        findViewById<LinearLayout>(R.id.activity_main_toolbar_record).setOnClickListener {
            val intent = Intent(this, HistoryDataViewActivity::class.java)
            fadeAwayBottomBarTo(intent)
        }
        //export CSV files
        findViewById<LinearLayout>(R.id.activity_main_toolbar_export).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.activity_main_toolbar_export_bg).setBackgroundResource(R.drawable.history_data_export_x)
        // Export is passed to the history fragment and does nothing when none exists yet.
        findViewById<LinearLayout>(R.id.activity_main_toolbar_export).setOnClickListener {
            var historyFragment: HistoryListFragment? = mHistoryFragment
            if (historyFragment != null) {
                historyFragment?.initCvs()
            }
        }
    }

    public fun refreshHistoryList() {
        // Uses true here, where switchFragment's history branch passes false.
        mHistoryFragment?.refreshList(true)
    }

    public fun refreshSpeedTestBoard() {
        mSpeedTestFragment?.dismissDashBoard()
    }

    /**
     * 隐藏所有的Fragment
     */
    private fun hideFragments(transaction: FragmentTransaction) {
        // Hides every fragment the manager holds, including restored ones that none of the four
        // fields point at. If listing them throws, it falls back to hiding only the fragments held
        // in fields.
        try {
            val fragments = supportFragmentManager.fragments
            for (fragment in fragments) {
                transaction.hide(fragment)
            }
        } catch (e: Exception) {

            if (mSpeedTestFragment != null) {
                transaction.hide(mSpeedTestFragment!!)
            }

            if (mToolsFragment != null) {
                transaction.hide(mToolsFragment!!)
            }

            if (mHistoryFragment != null) {
                transaction.hide(mHistoryFragment!!)
            }

            if (mAboutFragment != null) {
                transaction.hide(mAboutFragment!!)
            }

        }

    }

    public fun showTitleBarStopTest() {
    }

    private fun showBottomBar(

    ) {
        // Any running bar animation is cleared first, so the new slide starts from a known state.
        findViewById<LinearLayout>(R.id.main_bottom_bar).clearAnimation()

        //translate animation 从屏幕下至原来的位置
        val mHiddenAction = TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
                0.0f
        )

        // The bar moves from one full bar height below (1.0 of its own height) back to its place
        // (0.0) over 600 ms, speeding up as it goes. Fill-after keeps it in its final position.
        mHiddenAction.setDuration(600)
        mHiddenAction.setFillAfter(true)
        mHiddenAction.setInterpolator(AccelerateInterpolator())

        findViewById<LinearLayout>(R.id.main_bottom_bar).setAnimation(mHiddenAction)
    }

    /**
     * Starts the target activity and clears shouldShowBottom, so returning to this activity does
     * not replay the slide-in.
     */
    fun fadeAwayBottomBarTo(intent: Intent) {
        startActivity(intent)
        shouldShowBottom = false
    }

    /**
     * 监听点击事件
     * 2次返回退出程序
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A second back press within 2000 ms exits. For example, presses at 10000 and 11500 ms
            // differ by 1500 and exit, while a press at 12500 ms (2500 later) starts a new window
            // and shows the tip again.
            if (System.currentTimeMillis() - mExitTime <= 2000) {//两次按下返回键小于2秒时退出应用

                //events upload
                mPresenter.uploadUserEvents(this, getUserEventString(), true)
                finish()
                System.exit(0)
            } else {
                mExitTime = System.currentTimeMillis()
                ToastUtils.showToast(this, getString(R.string.activity_main_exit_tips))
            }
            // Returning true consumes every back press, so the system never runs its default back
            // handling here.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun showError(msg: String, errorCode: Int) {

    }

    /**
     * The update check's loading state only writes a log line; no progress view is shown.
     */
    override fun showLoading() {
        Logger.d("start check update.")
    }

    override fun dismissLoading() {

    }

    /**
     * Appends the server message to the fixed update text. Confirming clears isUpdate and has the
     * presenter download the APK from url, while cancelling sets isUpdate and closes the dialog.
     */
    override fun showUpdateDialog(msg: String, url: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.update_dailog_title).setMessage(getString(R.string.update_dailog_msg) + msg).setPositiveButton(
                R.string.update_dailog_yes,
                DialogInterface.OnClickListener { dialog, which ->
                    UUSpeedApplication.isUpdate = false
                    mPresenter.downloadAPK(this, url)
                }).setNegativeButton(R.string.update_dailog_cancel, DialogInterface.OnClickListener { dialog, which ->
            UUSpeedApplication.isUpdate = true
            dialog.dismiss()
        })

        // Create the AlertDialog object and show it
        builder.create().show()
    }

    fun initAppUnit() {
        // Does nothing until the speed fragment has been created.
        mSpeedTestFragment?.resetAppUnit()
    }


    override fun onDestroy() {
        super.onDestroy()
        Logger.d("destroy.")
        // The speed service is a shared instance from getInstance, so its listeners are cleared
        // when this activity is destroyed.
        SpeedTestService.getInstance().clearListener()
    }

    override fun onResume() {
        super.onResume()
        val root_view = findViewById<RelativeLayout>(R.id.main_view_rl)
        // Registers this activity for global layout callbacks on the root view on every resume,
        // which drives onGlobalLayout.
        root_view.getViewTreeObserver().addOnGlobalLayoutListener(this);

        if (quick_test) {
            quick_test = false
            setBottomBarSelected(BOTTOM_TAB_SPEED)
            switchFragment(0)
            mSpeedTestFragment?.startSpeedTest()
        }

        // Login state is checked again on every resume, because login may have changed in another
        // activity.
        refreshAboutLoginView()

    }

    override fun layoutId(): Int {
        return R.layout.activity_main
    }

    override fun onGlobalLayout() {
        // Recomputed on each layout pass, so the speed fragment's centre view follows changes to
        // the navigation bar.
        mSpeedTestFragment?.resetCenterViewForBottombar(getNavigationBarHeight())
    }

    /**
     * Derives the bar height as the real display height minus the activity height minus the status
     * bar height; for example, 2340 - 2148 - 66 = 126 pixels. Below API 17 it always returns 0.
     */
    private fun getNavigationBarHeight(): Int {
        var navigationBarHeight = 0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            val wm = windowManager
            val display = wm.defaultDisplay
            val outMetrics = DisplayMetrics()
            val realMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            display.getRealMetrics(realMetrics)
            val totalHeight = realMetrics.heightPixels
            navigationBarHeight = totalHeight - StatuBarTools.getActivityHeight(
                    this
            ) - StatuBarTools.getStatusBarHeight(this)

        } else {
            val hasPermanentMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey()
            val hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
            navigationBarHeight = 0 // 4.2以下不做处理，默认填0
        }
        return navigationBarHeight
    }

    override fun next(currentModle: Int) {
        // Only choice 1 opens the guide screen with show_secret and finishes this activity; any
        // other value is ignored.
        if (currentModle == 1) {
            val intent = Intent(this, GuideActivity::class.java)
            intent.putExtra("show_secret", true)
            startActivity(intent)
            finish()
        }
    }

    /**
     * Counts the user as logged in when the ObjectBox UserData box holds at least one entry; none
     * of the entry's fields are checked. Any exception while reading, including a missing store,
     * counts as not logged in.
     */
    private fun isLogin(): Boolean {
        var userData: UserData? = null;
        try {
            Logger.d("load user data")
            if (UUSpeedApplication.getObjectBox(UUSpeedApplication.context)?.boxFor(UserData::class.java)?.all?.size!! > 0) {
                userData =
                    UUSpeedApplication.getObjectBox(UUSpeedApplication.context)?.boxFor(UserData::class.java)?.all?.get(
                        0
                    )
            } else {
                userData = null
            }

        } catch (e: Exception) {
            userData = null
        }
        return userData != null
    }

    /**
     * The tab names are the keys of bottomBarList, BUNDLE_FRAGMENTS_KEY is the saved-state key
     * removed in onCreate, and the fragment tags are passed to transaction.add in switchFragment.
     */
    companion object {
        const val BOTTOM_TAB_ABOUT = "about"
        const val BOTTOM_TAB_HISTORY = "history"
        const val BOTTOM_TAB_SPEED = "speed"
        const val BOTTOM_TAB_TOOLS = "tools"
        const val BUNDLE_FRAGMENTS_KEY = "android:support:fragments"
        const val FRAGMENT_ABOUT_TAG = "About"
        const val FRAGMENT_NEARBY_TAG = "Nearby"
        const val FRAGMENT_SPEED_TAG = "Speed"
        const val FRAGMENT_TOOLS_TAG = "Tools"
        const val PERMISSION_REQUEEST = 10096
        const val SHOW_BOTTOM_ANIMATION = "show_bottom_animation"
    }
}
