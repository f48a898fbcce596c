/*
 * Runs a staged network diagnosis screen: it checks the connection setting, samples WIFI signal
 * strength, tests whether a host is reachable, and then asks DiagnosePresenter to check the
 * server, which reports back through the DiagnoseContract.View callbacks. The steps are chained
 * through MyHandler messages and delayed posts. In each shown step, one of four progress bars
 * fills over about 1000 ms and the row's result appears 1100 ms after the step starts. The step
 * then either queues the next one or ends the run by showing the bottom action buttons. The steps
 * share the order of progressBars, the single running flow, the stop flag, the sample lists and
 * reachableUtils. start() attaches the presenter before the chain begins, and onDestroy cancels
 * the timer, the reachability listener and any queued messages.
 */
package com.telrirex.uuspeed.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ProgressBar

import androidx.core.content.ContextCompat

import com.orhanobut.logger.Logger
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.base.BaseActivity
import com.telrirex.uuspeed.mvp.contract.DiagnoseContract
import com.telrirex.uuspeed.mvp.presenter.DiagnosePresenter
import com.telrirex.uuspeed.utils.OnReachableCompleteListener
import com.telrirex.uuspeed.utils.Preference
import com.telrirex.uuspeed.utils.SignalInterface
import com.telrirex.uuspeed.utils.Tools
import com.telrirex.uuspeed.utils.UUCountDownTimer
import com.telrirex.uuspeed.utils.UUReachableUtils

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_network_checking.*

import pub.devrel.easypermissions.EasyPermissions

@SuppressLint("CheckResult")
class DiagnoseActivity : BaseActivity(), DiagnoseContract.View, SignalInterface {


    /**
     * Holds the checker from the latest toCheckNetworkServer run, so that the stop button and
     * onDestroy can detach its listener; each new run replaces it.
     */
    var reachableUtils: UUReachableUtils? = null

    /**
     * Wall-clock start of the server check in milliseconds, set by showConnectingView; it stays 0
     * until that callback runs.
     */
    var start_check_telrirex: Long = 0
    /**
     * Latency of the first reachable host from the last reachability check; if no host was
     * reachable, it keeps the previous value.
     */
    var pingTime: Long = 0

    /**
     * Created on first use. It is attached in start() and detached in onDestroy, so view callbacks
     * only arrive between those two points.
     */
    val mPresenter by lazy { DiagnosePresenter() }

    var quick_test by Preference("quick_test", false)


    /**
     * Message codes handled by MyHandler. CHECK_SETTING, CHECK_SIGNAL and CHECK_REACHABLE each
     * start a step, while CHECK_SERVER matches a branch with no body.
     */
    private val CHECK_SETTING = 0

    private val CHECK_SIGNAL = 1

    private val CHECK_REACHABLE = 2

    private val CHECK_SERVER = 3

    /**
     * Handler() binds to the Looper of the thread that builds the activity (the main thread), so
     * handleMessage can touch views directly.
     */
    private val handler = MyHandler(this)

    override fun showConnectingView() {
        // Recorded here so that showConnectReadyView can subtract it from the time it is given.
        start_check_telrirex = System.currentTimeMillis()
        network_server_check_status.text = "检测中"

        if (UUSpeedApplication.isLightMode())
            network_server_check_status.setTextColor(Color.parseColor("#4D000000"))
        else
            network_server_check_status.setTextColor(Color.parseColor("#99ffffff"))

        network_server_check_result.text = "--"
    }

    /**
     * Fills the fourth bar (server). After 10 * 100 + 100 = 1100 ms, 100 ms after the bar reaches
     * 100, it marks the server row as failed and ends the run with the bottom buttons.
     */
    override fun showConnectFailedView(time: Long) {
        progressAnimation(4)
        Handler().postDelayed({
            network_server_check_status.text = "服务器连接异常"
            network_server_check_status.setTextColor(Color.parseColor("#99FC3F5F"))
            network_server_check_result.text = "--"

            showBottomActionView()
            checkFinished()
        }, progressBarStepCost * 100 + 100)
    }

    override fun showConnectReadyView(time: Long) {

        // Uses the same fourth bar and the same 1100 ms delay as the failure path, so both
        // outcomes appear only after the bar is full.
        progressAnimation(4)
        Handler().postDelayed({
            network_server_check_status.text = "服务器正常"
            if (UUSpeedApplication.isLightMode())
                network_server_check_status.setTextColor(Color.parseColor("#B400CC99"))
            else
                network_server_check_status.setTextColor(Color.parseColor("#9900CC99"))

            // time must be an absolute millisecond timestamp, since start_check_telrirex is set
            // from currentTimeMillis in showConnectingView. If showConnectingView never ran, the
            // difference is measured from 0.
            network_server_check_result.text = "网络时延${time - start_check_telrirex}ms"

            showBottomActionView()

            stop_check.visibility = View.GONE
            checkFinished()
        }, progressBarStepCost * 100 + 100)

    }

    /**
     * The GSM, CDMA, LTE and EVDO callbacks all forward to changeSignalValue, so the network type
     * makes no difference to how the value is stored.
     */
    override fun getGsmSignal(value: String?) {

        changeSignalValue(value)
    }

    override fun getCdmaSignal(value: String?) {
        changeSignalValue(value)
    }

    override fun getLteSignal(value: String?) {
        changeSignalValue(value)
    }

    override fun getEdvoSignal(value: String?) {
        changeSignalValue(value)
    }


    /**
     * Starts at -120, the same value changeSignalValue falls back to when parsing fails.
     */
    var mSignalValue: Int = -120

    private fun changeSignalValue(value: String?) {

        var result = -120

        try {
            // Strips "dBm" and parses the rest. For example, "-85dBm" gives -85. "-85 dBm" leaves
            // "-85 ", toInt throws, and result stays -120; a null value throws on !! and is
            // handled the same way.
            result = value!!.replace("dBm", "").toInt()

        } catch (e: Exception) {

        }

        mSignalValue = result

        Logger.d("on change signal: $mSignalValue")
    }


    override fun layoutId(): Int {
        return R.layout.activity_network_checking
    }

    override fun initData() {
        activity_main_toolbar_title.text = getString(R.string.diganose_title)
        activity_main_toolbar_back.visibility = View.VISIBLE
        // Stops the rotating pointer before closing, so the animation does not keep running while
        // the activity finishes.
        activity_main_toolbar_back.setOnClickListener {
            checkFinished()
            finish()
        }

        // In light mode, all four bars get the light progress drawable; otherwise they keep the
        // drawable from the layout.
        if (UUSpeedApplication.isLightMode()) {
            progress_bar.progressDrawable = ContextCompat.getDrawable(this, R.drawable.network_check_progress_multi_light_drawbale)
            connected_progress_bar.progressDrawable = ContextCompat.getDrawable(this, R.drawable.network_check_progress_multi_light_drawbale)
            server_progress_bar.progressDrawable = ContextCompat.getDrawable(this, R.drawable.network_check_progress_multi_light_drawbale)
            signal_progress_bar.progressDrawable = ContextCompat.getDrawable(this, R.drawable.network_check_progress_multi_light_drawbale)
        }

        showTips = intent.getBooleanExtra("show_tips", false)

        Logger.d(Tools.getInstance().getIMEI(this))

    }


    override fun initView() {


        // The order of these adds fixes the indices progressAnimation uses: 1 is the setting row,
        // 2 the signal row, 3 the ping row and 4 the server row. This must run before any
        // progressAnimation call.
        progressBars.add(progress_bar)
        progressBars.add(signal_progress_bar)
        progressBars.add(connected_progress_bar)
        progressBars.add(server_progress_bar)

        resetView()


        // A recheck clears every row back to its untested state and then restarts the whole chain
        // from the setting step.
        recheck.setOnClickListener {

            resetView()

            start_diagnose()

        }

        to_test.setOnClickListener {
            // quick_test is delegated to Preference under the key "quick_test"; the screen sets it
            // to true and closes.
            quick_test = true
            finish()
        }

    }

    var testAccessCount = 0
    /**
     * Returns all four rows to their untested text, neutral color and empty bar, and shows only
     * the stop button in the footer.
     */
    private fun resetView() {
        testAccessCount = 0
        // Replaces the settings-opening listener that a failed setting check may have installed,
        // so ui_test does nothing after a reset.
        ui_test.setOnClickListener {
        }

        // The signal row is shown only on WIFI, because toCheckNetworkSetting sends CHECK_SIGNAL
        // only in that case.
        if ((application as UUSpeedApplication).getCurrentSignalData().networkName == "WIFI") {
            ui_signal_test.visibility = View.VISIBLE
        } else {
            ui_signal_test.visibility = View.GONE
        }

        network_setting_check_status.text = "未检测"
        network_setting_check_next.visibility = View.GONE

        if (UUSpeedApplication.isLightMode())
            network_setting_check_status.setTextColor(Color.parseColor("#4D000000"))
        else
            network_setting_check_status.setTextColor(Color.parseColor("#99ffffff"))
        progress_bar.progress = 0
        network_setting_check_result.text = "--"


        network_signal_check_status.text = "未检测"
        if (UUSpeedApplication.isLightMode())
            network_signal_check_status.setTextColor(Color.parseColor("#4D000000"))
        else
            network_signal_check_status.setTextColor(Color.parseColor("#99ffffff"))
        signal_progress_bar.progress = 0
        network_signal_check_result.text = "--"


        network_ping_check_status.text = "未检测"
        if (UUSpeedApplication.isLightMode())
            network_ping_check_status.setTextColor(Color.parseColor("#4D000000"))
        else
            network_ping_check_status.setTextColor(Color.parseColor("#99ffffff"))
        connected_progress_bar.progress = 0
        network_ping_check_result.text = "--"


        network_server_check_status.text = "未检测"

        if (UUSpeedApplication.isLightMode())
            network_server_check_status.setTextColor(Color.parseColor("#4D000000"))
        else
            network_server_check_status.setTextColor(Color.parseColor("#99ffffff"))
        server_progress_bar.progress = 0
        network_server_check_result.text = "--"

        recheck.visibility = View.GONE
        to_test.visibility = View.GONE
        stop_check.visibility = View.VISIBLE
    }


    private var showTips = false

    override fun start() {
        // The presenter must be attached before start_diagnose, because the chain ends in
        // toCheckTelriRex, which calls into the presenter.
        mPresenter.attachView(this)

        if (UUSpeedApplication.isLightMode()) {
            activity_network_checking_main_animation_bg.setImageResource(R.mipmap.activity_network_checking_animation_light_bg)
            activity_network_checking_main_animation.setImageResource(R.mipmap.activity_network_checking_animation_light_pointer)
        }

        start_diagnose()

    }

    /**
     * The steps run as a chain. CHECK_SETTING leads to CHECK_SIGNAL (WIFI only), then
     * CHECK_REACHABLE, then toCheckTelriRex. Each step starts the next one only after its own
     * result is shown.
     */
    private fun start_diagnose() {

        recheck.visibility = View.GONE
        to_test.visibility = View.GONE
        stop_check.visibility = View.VISIBLE

        // Clearing first makes a recheck replace the running rotation instead of starting a second
        // one.
        activity_network_checking_main_animation.clearAnimation()
        // Turns the pointer from 0 to -360 degrees around its own center, one turn per 1600 ms
        // with no end. checkFinished stops it.
        val progressAnim = RotateAnimation(0f, -360f, Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f)

        progressAnim.interpolator = LinearInterpolator()
        progressAnim.duration = 1600L
        progressAnim.repeatCount = Animation.INFINITE
        progressAnim.fillAfter = true
        progressAnim.startOffset = 10
        activity_network_checking_main_animation.animation = progressAnim

        // The setting step starts 3 * 100 = 300 ms after the animation is set up.
        handler.sendEmptyMessageDelayed(CHECK_SETTING, 3 * 100.toLong())

    }

    /**
     * The is_speed_test intent extra decides the footer: true shows to_test, false shows recheck.
     * The stop button is hidden in both cases.
     */
    fun showBottomActionView() {

        if (intent.getBooleanExtra("is_speed_test",false)) {
            recheck.visibility = View.GONE
            to_test.visibility = View.VISIBLE
        } else {

            recheck.visibility = View.VISIBLE
            to_test.visibility = View.GONE
        }
        stop_check.visibility = View.GONE

    }

    private var isStopCheck = false

    private fun toCheckNetworkSetting() {
        network_setting_check_status.text = "检测中"
        if (UUSpeedApplication.isLightMode())
            network_setting_check_status.setTextColor(Color.parseColor("#4D000000"))
        else
            network_setting_check_status.setTextColor(Color.parseColor("#99ffffff"))
        network_setting_check_result.text = "--"

        // During this step, stop only sets the flag. The flag is read in the delayed block below,
        // so the activity closes after the setting result appears instead of at once.
        stop_check.setOnClickListener {
            isStopCheck = true
        }
        // The signal data is read once here, and the delayed block uses this same snapshot even
        // though it runs 1100 ms later.
        val currentSignal = (application as UUSpeedApplication).getCurrentSignalData()

        Logger.d("Current Network:${currentSignal.networkName}")
        // "UNKNOWN" means there is neither WIFI nor mobile data. The run ends after this row's bar
        // fills, and no later step is queued.
        if (currentSignal.networkName == "UNKNOWN") {
            progressAnimation(1)

            Handler().postDelayed({
                network_setting_check_status.text = "连接异常 "
                network_setting_check_status.setTextColor(Color.parseColor("#99FC3F5F"))
                network_setting_check_result.text = "未连接WIFI或蜂窝移动网络"
                network_setting_check_next.visibility = View.VISIBLE
                // Only in this failure case does ui_test open the system settings screen;
                // resetView clears this listener again.
                ui_test.setOnClickListener {
                    val intent = Intent(android.provider.Settings.ACTION_SETTINGS)
                    startActivity(intent)
                }
                showBottomActionView()
                stop_check.visibility = View.GONE
                checkFinished()
            }, progressBarStepCost * 100 + 100)

        } else {
            progressAnimation(1)

            Handler().postDelayed({

                if (currentSignal.networkName == "WIFI") {
                    // Quotation marks and the text "UNKNOWN" are removed from the carrier, so a
                    // carrier of "\"abc\"" is shown as abc.
                    network_setting_check_result.text = getString(R.string.check_net_setting_ready_wifi) + " " + currentSignal.carrier.replace("\"", "").replace("UNKNOWN", "")
                } else {
                    // Removes the network name from the carrier text; whatever is left is the
                    // candidate prefix shown before the network name.
                    val netType = currentSignal.carrier.replace(currentSignal.networkName , "")

                    // The prefix is kept only when it contains the first special carrier name,
                    // does not contain the second, and is neither equal to the third nor
                    // "UNKNOWN". In every other case the prefix is dropped.
                    var netTypeResult = if (!netType.contains(getString(R.string.special_mobile_carriers_name1))
                            || netType.contains(getString(R.string.special_mobile_carriers_name2))
                            || netType == getString(R.string.special_mobile_carriers_name3)
                            || netType == "UNKNOWN"){

                        ""
                    } else {
                        netType
                    }

                    network_setting_check_result.text = getString(R.string.check_net_setting_ready_mobile) + " " + netTypeResult + currentSignal.networkName.replace("\"", "").replace("UNKNOWN", "")
                }

                network_setting_check_status.text = "连接正常"
                network_setting_check_next.visibility = View.GONE

                if (UUSpeedApplication.isLightMode())
                    network_setting_check_status.setTextColor(Color.parseColor("#B400CC99"))
                else
                    network_setting_check_status.setTextColor(Color.parseColor("#9900CC99"))

                // If stop was pressed during this step, the result is still shown, but the
                // activity finishes instead of queuing the next step.
                if (!isStopCheck) {
                    if (currentSignal.networkName == "WIFI") {
                        ui_signal_test.visibility = View.VISIBLE
                        // The signal step runs only on WIFI. Any other connection goes straight to
                        // the reachability step after 10 ms.
                        handler.sendEmptyMessageDelayed(CHECK_SIGNAL, 10)
                    } else {
                        ui_signal_test.visibility = View.GONE
                        handler.sendEmptyMessageDelayed(CHECK_REACHABLE, 10)
                    }

                } else {

                    toStopCheckNetworkException()
                }

            }, progressBarStepCost * 100 + 100)
        }

    }

    /**
     * Every stop path ends here, so stopping always closes the screen.
     */
    private fun toStopCheckNetworkException() {

        finish()
    }


    /**
     * Reads the level fresh from the application on every access and logs it, so each timer sample
     * reflects the current signal.
     */
    val signalLevel: Int
        get() {

            Logger.d("level:${(application as UUSpeedApplication).getCurrentSignalData().level}")

            return (application as UUSpeedApplication).getCurrentSignalData().level
        }

    val signalValue: Int
        get() {
            Logger.d("dbm:${(application as UUSpeedApplication).getCurrentSignalData().dbm}")
            return (application as UUSpeedApplication).getCurrentSignalData().dbm

        }

    /**
     * Level and dBm samples for one signal step. MyHandler clears both lists before starting the
     * timer, so averages never mix runs.
     */
    var signalCollectionList: ArrayList<Int> = ArrayList()
    var signalDbmCollectionList: ArrayList<Int> = ArrayList()

    private fun showCheckSignalView() {

        ui_signal_test.visibility = View.VISIBLE


        network_signal_check_status.text = "检测中"
        if (UUSpeedApplication.isLightMode())
            network_signal_check_status.setTextColor(Color.parseColor("#4D000000"))
        else
            network_signal_check_status.setTextColor(Color.parseColor("#99ffffff"))

        network_signal_check_result.text = "--"

        // In the signal step, stop cancels the sampling timer first, so onFinish cannot start the
        // result display after the activity begins to close.
        stop_check.setOnClickListener {
            isStopCheck = true

            signalCollectionTimer.cancel()
            toStopCheckNetworkException()
        }

    }

    /**
     * Returns the integer mean, which truncates toward zero: levels [3, 3, 2, 2] give 10 / 4 = 2,
     * and dBm values [-70, -71] give -141 / 2 = -70. An empty list returns Integer.MAX_VALUE.
     */
    private fun getCheckSignalAvg(data: List<Int>): Int {
        var sum = 0
        if (data.isEmpty())
            return Integer.MAX_VALUE
        data.forEach { it ->
            sum += it
        }

        return sum / data.size
    }

    /**
     * Set up for 3000 ms with a 1000 ms interval. It takes one sample of each kind per onTick and
     * one more in onFinish, then hands off to toCheckNetworkSignal.
     */
    var signalCollectionTimer = object : UUCountDownTimer(3000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            Logger.d("${millisUntilFinished / 1000} ${signalValue}")
            signalCollectionList.add(signalLevel)

            signalDbmCollectionList.add(signalValue)
        }

        override fun onFinish() {


            signalCollectionList.add(signalLevel)
            signalDbmCollectionList.add(signalValue)

            // runOnUiThread moves the UI work to the main thread, whichever thread onFinish runs
            // on.
            runOnUiThread {
                toCheckNetworkSignal()
            }
        }
    }

    /**
     * 检测网络信号
     */
    fun toCheckNetworkSignal() {
        ui_signal_test.visibility = View.VISIBLE
        // Fills the second bar (signal) while the averages wait for the 1100 ms delay.
        progressAnimation(2)

        Handler().postDelayed({
            val checkSignalValue = getCheckSignalAvg(signalCollectionList)
            val checkSignalDbm = getCheckSignalAvg(signalDbmCollectionList)
            // Any mean level above 0 counts as normal. The mean chooses the text: 1 uses level2, 2
            // uses level3, 3 uses level4, and 4 or more uses level5, each after the mean dBm. For
            // example, a mean of 2 with -70 gives "-70dbm" plus the level3 string.
            if (checkSignalValue > 0) {



                if (checkSignalValue <= 1) {
                    network_signal_check_result.text = "${checkSignalDbm}dbm ${getString(R.string.check_net_signal_level2)}"
                } else if (checkSignalValue <= 2) {
                    network_signal_check_result.text = "${checkSignalDbm}dbm ${getString(R.string.check_net_signal_level3)}"
                } else if (checkSignalValue <= 3) {
                    network_signal_check_result.text = "${checkSignalDbm}dbm ${getString(R.string.check_net_signal_level4)}"
                } else {
                    network_signal_check_result.text = "${checkSignalDbm}dbm ${getString(R.string.check_net_signal_level5)}"
                }

                network_signal_check_status.text = "信号正常"

                if (UUSpeedApplication.isLightMode())
                    network_signal_check_status.setTextColor(Color.parseColor("#B400CC99"))
                else
                    network_signal_check_status.setTextColor(Color.parseColor("#9900CC99"))

            } else {

                // A mean level of 0 or less shows one text when READ_PHONE_STATE is not granted,
                // and the level1 string otherwise.
                if (!EasyPermissions.hasPermissions(UUSpeedApplication.context, Manifest.permission.READ_PHONE_STATE)) {
                    network_signal_check_result.text = "尚未授权"
                } else
                    network_signal_check_result.text = getString(R.string.check_net_signal_level1)

                network_signal_check_status.text = "信号较差"
                if (UUSpeedApplication.isLightMode())
                    network_signal_check_status.setTextColor(Color.parseColor("#B400CC99"))
                else
                    network_signal_check_status.setTextColor(Color.parseColor("#9900CC99"))
            }
            // The reachability step is queued whatever the signal result, so a weak signal never
            // ends the run.
            handler.sendEmptyMessageDelayed(CHECK_REACHABLE, 10)

        }, progressBarStepCost * 100 + 100)

    }

    /**
     * Milliseconds between progress steps. Every result delay is derived from it as cost * 100 +
     * 100, which is 1100 ms at the value 10.
     */
    var progressBarStepCost: Long = 10
    var progressBars: ArrayList<ProgressBar> = ArrayList()

    /**
     * The one running progress animation. resetFlow disposes it before a new bar starts, so only
     * one bar fills at a time.
     */
    var flow: Disposable? = null

    fun resetFlow() {

        // The field is set back to null only when a live subscription is disposed; a flow that has
        // already finished stays referenced until it is replaced.
        if (flow != null && !flow!!.isDisposed) {
            flow!!.dispose()
            flow = null
        }
    }

    /**
     * showCount is a 1-based index into progressBars, with valid values 1 to 4. Values below 1 do
     * nothing, and any other value cancels the previous bar's animation first.
     */
    fun progressAnimation(showCount: Int) {

        if (showCount >= 1) {
            resetFlow()
            // Emits 0 to 100 (101 values), the first at once and then one every 10 ms, so the bar
            // reaches 100 after 1000 ms. Values are delivered on the main thread.
            flow = Flowable.intervalRange(0, 101, 0, progressBarStepCost, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        // Each value is applied as is, so the bar ends at 100.
                        progressBars[showCount - 1].progress = it.toInt()
                    }
        }
    }

    /**
     * Only stops the rotating pointer; a progress flow that is still running is left to finish.
     */
    fun checkFinished() {
        Logger.d("check finish..")
        activity_network_checking_main_animation.clearAnimation()


    }

    private var alphaAnimation: AlphaAnimation? = null

    private fun resetAlphaAnimation(view: View, time: Long) {

        alphaAnimation = AlphaAnimation(1.0f, 0.0f)
        alphaAnimation?.duration = time
        alphaAnimation?.repeatCount = Int.MAX_VALUE
        alphaAnimation?.fillAfter = true
        alphaAnimation?.startOffset = 200
        view.animation = alphaAnimation
        alphaAnimation?.start()
    }

    /**
     * Holds the activity through a WeakReference, so queued messages do not keep a destroyed
     * activity reachable. Each message code starts the matching step.
     */
    private class MyHandler (activity: DiagnoseActivity): Handler() {

        private var mActivity: WeakReference<DiagnoseActivity>? = null

        init {
            mActivity = WeakReference(activity)
        }

        /**
         * Called from onDestroy after the queue is emptied, so any message still delivered finds
         * no activity and does nothing.
         */
        fun clear() {
            mActivity = null
        }

        override fun handleMessage(msg: Message) {
            if (mActivity?.get() != null) {
                Logger.d("handle :${msg.what}")
                val activity: DiagnoseActivity? = mActivity?.get()

                val what: Int = msg.what

                if (activity != null && what == activity.CHECK_SETTING) {
                    activity.toCheckNetworkSetting()
                } else if (activity != null && what == activity.CHECK_SIGNAL) {
                    // The row is shown first and both sample lists are cleared before the timer
                    // starts, so the averages cover only this run's samples.
                    activity.showCheckSignalView()
                    activity.signalCollectionList.clear()
                    activity.signalDbmCollectionList.clear()
                    activity.signalCollectionTimer.start()
                } else if (activity != null && what == activity.CHECK_REACHABLE) {
                    // The row is set to its in-progress state before the check starts, because the
                    // result callback may arrive at any time afterwards.
                    activity.showCheckNetworkServerView()
                    activity.toCheckNetworkServer()
                } else if (activity != null && what == activity.CHECK_SERVER) {
                }
            }
        }

    }

    override fun showLoading() {
    }

    override fun showError(msg: String, errorCode: Int) {
    }

    override fun dismissLoading() {
    }

    override fun onDestroy() {
        super.onDestroy()

        // The timer is cancelled first, so onFinish cannot post signal results onto a destroyed
        // screen.
        signalCollectionTimer.cancel()

        // Detaching the listener stops a late reachability result from reaching the views.
        reachableUtils?.setOnReachableCompleteListener(null)
        handler.removeCallbacksAndMessages(null)

        handler.clear()

        mPresenter.detachView()

    }

    /**
     * Result of the last reachability check. The listener resets it to false before scanning, so a
     * null or all-unreachable result leaves it false.
     */
    var isReachable = true

    /**
     * 显示网络连通性检测中的状态
     */
    private fun showCheckNetworkServerView() {
        network_ping_check_status.text = "检测中"
        if (UUSpeedApplication.isLightMode())
            network_ping_check_status.setTextColor(Color.parseColor("#4D000000"))
        else
            network_ping_check_status.setTextColor(Color.parseColor("#99ffffff"))

        network_ping_check_result.text = "--"
    }


    private fun toCheckNetworkServer() {
        // In this step, stop detaches the listener before closing, so a result that arrives later
        // is ignored.
        stop_check.setOnClickListener {
            reachableUtils?.setOnReachableCompleteListener(null)
            toStopCheckNetworkException()
        }
        // Creates a new checker for a single host and keeps it in reachableUtils. checkIPV6
        // receives whether the application's current network type is "WIFI".
        UUReachableUtils(arrayOf("www.baidu.com"), 1500).also { reachableUtils = it }
                .checkIPV6((application as UUSpeedApplication).currentNetworktype == "WIFI")

        // The listener is registered before checkReachable is called, so the check can deliver its
        // result to it.
        reachableUtils?.setOnReachableCompleteListener(object : OnReachableCompleteListener {
            override fun onReachableCheckComplete(result: MutableList<UUReachableUtils.PingerItem>?) {
                isReachable = false
                Logger.d("reachable complete..")
                if (result != null) {
                    // the first reachable host decides the result
                    for (item in result) {
                        if (item.isReachable) {
                            isReachable = true
                            pingTime = item.time
                            break
                        }
                    }
                }

                // The result is shown on the main thread, because this callback may arrive from
                // another thread.
                runOnUiThread {
                    showCheckNetworkServerResult(isReachable, pingTime)
                }
            }

        })

        reachableUtils?.checkReachable()
    }

    /**
     * Fills the third bar (ping) in both outcomes. On success, it shows the latency after 1100 ms
     * and moves on to the server check. On failure, it ends the run with the footer buttons and
     * stops the pointer.
     */
    fun showCheckNetworkServerResult(result: Boolean, pingTime: Long) {
        if (result) {
            progressAnimation(3)
            Handler().postDelayed({
                network_ping_check_status.text = "网络正常"
                if (UUSpeedApplication.isLightMode())
                    network_ping_check_status.setTextColor(Color.parseColor("#B400CC99"))
                else
                    network_ping_check_status.setTextColor(Color.parseColor("#9900CC99"))


                // The pingTime parameter hides the field of the same name; the value shown is the
                // one passed in.
                network_ping_check_result.text = "网络时延${pingTime}ms"

                toCheckTelriRex()

            }, progressBarStepCost * 100 + 100)

        } else {

            progressAnimation(3)
            Handler().postDelayed({
                network_ping_check_status.text = "网络连接异常"
                network_ping_check_status.setTextColor(Color.parseColor("#99FC3F5F"))

                network_ping_check_result.text = "--"

                showBottomActionView()

                checkFinished()
            }, progressBarStepCost * 100 + 100)
        }

    }

    /**
     * 检测UUSense服务器
     */
    fun toCheckTelriRex() {

        // Passes the application's longitude and latitude. The presenter then drives the server
        // row through showConnectingView, showConnectReadyView or showConnectFailedView.
        mPresenter.toCheckTelriRexServer(this,(application as UUSpeedApplication).longitude,(application as UUSpeedApplication).latitude)

        // From here on, stop just closes the screen; the presenter request is not cancelled at
        // this point.
        stop_check.setOnClickListener {
            toStopCheckNetworkException()
        }
    }


}
