/*
 * Shows a live Wi-Fi signal-strength gauge and records one RSSI reading per second while a test
 * runs. initData builds and registers a receiver that watches for Wi-Fi being turned off, and
 * initView wires the start and cancel buttons. Starting a test bumps a persisted counter, clears
 * the reading list and starts a countdown timer. Each tick reads the RSSI, stores it and redraws
 * the dashboard on the UI thread through showDashboard. A reading of -120 means no Wi-Fi and stops
 * the timer, while -80 from a non-tick caller redraws the idle dashboard.
 */
package com.telrirex.uuspeed.ui.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.view.KeyEvent
import android.view.View

import com.orhanobut.logger.Logger
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.base.BaseActivity
import com.telrirex.uuspeed.utils.Preference
import com.telrirex.uuspeed.utils.Tools
import com.telrirex.uuspeed.utils.UUCountDownTimer
import kotlinx.android.synthetic.main.activity_signal_test_dashboard.*

class SignalTestActivity : BaseActivity() {

    // Created in initData and registered there, then unregistered in onDestroy; both helpers skip
    // their work while this is null.
    var wifiReceiver: WifiReceiver? = null

    // Persisted int stored under the string form of 10018, defaulting to 0; it goes up by one on
    // each started test.
    private var signal_wifi_start_aciton by Preference(10018.toString(), 0)
    // Gets one reading per tick plus one in onFinish, and is cleared at each start so it holds
    // only the current run.
    var signalCollectionList = ArrayList<Int>()
    var mSignalValue = -120

    // Int.MAX_VALUE ms is about 24.8 days, so a test runs until it is cancelled or the connection
    // is lost. This property and interval must stay declared above signalCollectionTimer, whose
    // initializer reads them in declaration order.
    var maxTestTime = Int.MAX_VALUE.toLong()
    var interval = 1000.toLong()//1000ms

    override fun layoutId() = R.layout.activity_signal_test_dashboard

    override fun initData() {
        activity_main_toolbar_title.text = getString(R.string.signal_wifi_title)
        activity_main_toolbar_back.visibility = View.VISIBLE
        activity_main_toolbar_back.setOnClickListener { finish() }

        // Must be assigned before registerWifiBroadcast, which registers nothing while the
        // receiver is null.
        wifiReceiver = WifiReceiver()
        //注册广播
        registerWifiBroadcast()

        if (UUSpeedApplication.isLightMode()) {
            signal_dash.setLightMode(true)
            signal_pointer.setLightMode(true)
        } else {
            signal_dash.setLightMode(false)
            signal_pointer.setLightMode(false)
        }

    }

    fun registerWifiBroadcast() {
        var filter = IntentFilter()
        // The Wi-Fi state broadcast is sticky, so registering delivers the current state at once;
        // WifiReceiver filters that replay out.
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        wifiReceiver?.let {
            registerReceiver(wifiReceiver, filter)
        }
    }

    fun unregisterWifiBroadcast() {
        wifiReceiver?.let {
            unregisterReceiver(wifiReceiver)
        }
    }

    inner class WifiReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == WifiManager.WIFI_STATE_CHANGED_ACTION
            ) {  //wifi状态变化广播

                val wifiState = intent.getIntExtra(
                        WifiManager.EXTRA_WIFI_STATE,
                        WifiManager.WIFI_STATE_UNKNOWN
                )
                // isInitialStickyBroadcast drops the replay delivered at registration, so only a
                // later switch to disabled opens the dialog; Wi-Fi that is already off at launch
                // is caught in initView.
                if (wifiState == WifiManager.WIFI_STATE_DISABLED && !isInitialStickyBroadcast) {
                    showTipsDialog()
                }
            }
        }
    }


    private fun showTipsDialog() {
        val builder = AlertDialog.Builder(this)
        // Both the OK button and any other dismissal reach the dismiss listener, so closing the
        // dialog always ends this screen.
        builder.setTitle(this.getString(R.string.wifi_diagnose_dialog_title))
                .setMessage(this.getString(R.string.wifi_diagnose_dialog_msg))
                .setPositiveButton(this.getString(R.string.wifi_diagnose_dialog_yes),
                        DialogInterface.OnClickListener { dialog, id -> dialog.dismiss() })
                .setOnDismissListener { finish() }
        val dialog = builder.create()
        // Touching outside the dialog does not dismiss it.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    // Returns the Wi-Fi RSSI, or -120 when there is no Wi-Fi connection
    fun getSignalValue(): Int {
        // Every type other than "WIFI" falls through to -120, the value showDashboard treats as
        // lost connection.
        var netWorkType = Tools.getInstance().getNetWorkType(this)
        if (netWorkType == "UNKNOWN") {
            return -120
        }

        if (netWorkType == "WIFI") {
            var wifiManager = getApplication().getSystemService(Context.WIFI_SERVICE) as WifiManager
            // RSSI of the current Wi-Fi connection in dBm, a negative value such as -65.
            return wifiManager.connectionInfo.getRssi()
        }

        return -120
    }

    private fun getCurrentWifi(): String {
        var app = UUSpeedApplication.context as UUSpeedApplication
        // Returns the carrier field only when the application's current network is named "WIFI",
        // otherwise an empty string.
        var networkData = app.getCurrentSignalData()
        var carrier = ""

        if (networkData.networkName == "WIFI") {
            carrier = networkData.carrier
        } else {
            carrier = ""
        }
        return carrier
    }

    override fun initView() {
        var netWorkType = Tools.getInstance().getNetWorkType(this)
        var connected = netWorkType == "WIFI"

        // If the screen opens without Wi-Fi, the dialog appears and dismissing it closes the
        // activity.
        if (!connected) {
            showTipsDialog()
        }

        activity_signal_start_test.visibility = View.VISIBLE
        activity_signal_cancel_test.visibility = View.GONE

        var wifiCarrier = getCurrentWifi()
        // For example, a carrier of "Home" shows "WIFI-Home", and an empty carrier shows plain
        // "WIFI".
        if (wifiCarrier.length > 0) {
            signal_show_wifi_name.text = "WIFI-" + wifiCarrier
        } else {
            signal_show_wifi_name.text = "WIFI"
        }

        activity_signal_start_test.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Connectivity is checked again at click time; without Wi-Fi the click does
                // nothing and the counter is not touched.
                var netWorkType = Tools.getInstance().getNetWorkType(this@SignalTestActivity)
                var connected = netWorkType == "WIFI"
                if (!connected) {
                    return
                }
                signal_wifi_start_aciton = signal_wifi_start_aciton + 1
                signalCollectionList.clear()
                signalCollectionTimer.start()
                activity_signal_start_test.visibility = View.GONE
                activity_signal_cancel_test.visibility = View.VISIBLE
            }
        })

        activity_signal_cancel_test.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Returns the gauge to its idle state in the same way as the -120 branch of
                // showDashboard.
                signalCollectionTimer.cancel()
                signal_pointer.update(-80, true)
                signal_value_text.setText("0")
                signal_show_test_time.setText("")
                signal_show_text.setText(getString(R.string.signal_wifi_default_txt))
                signal_value_negative_text.visibility = View.GONE

                activity_signal_start_test.visibility = View.VISIBLE
                activity_signal_cancel_test.visibility = View.GONE
            }
        })
    }

    // Elapsed time is maxTestTime minus millisUntilFinished; after three one-second ticks that is
    // about 3000 ms, which formatMinSecondTime renders.
    var signalCollectionTimer = object : UUCountDownTimer(maxTestTime, interval) {
        override fun onTick(millisUntilFinished: Long) {
            val signal = getSignalValue()
            Logger.d((millisUntilFinished / 1000).toString() + " " + signal)

            signalCollectionList.add(signal)

            runOnUiThread(object : Runnable {
                override fun run() {
                    signal_show_test_time.text = Tools.getInstance().formatMinSecondTime(maxTestTime - millisUntilFinished)
                    // fromTick is true so that a real -80 reading is shown as a value rather than
                    // taking the idle-reset branch.
                    showDashboard(signal, fromTick = true)
                }
            })
        }

        // Reached only after the full maxTestTime; it stores a final reading and then redraws the
        // idle dashboard by passing -80.
        override fun onFinish() {
            val signalValue = getSignalValue()
            signalCollectionList.add(signalValue)

            runOnUiThread(object : Runnable {
                override fun run() {
                    showDashboard(-80)
                    signal_show_test_time.text = ""
                    activity_signal_start_test.visibility = View.VISIBLE
                }
            })
        }
    }

    // -120 means no connection and stops the test; -80 resets the dashboard
    fun showDashboard(signalValue: Int, fromTick: Boolean = false) {
        // Cancels the timer from inside its own tick, resets the pointer to -80 and returns early,
        // which skips the pointer update at the end.
        if (signalValue == -120) {
            signalCollectionTimer.cancel()
            signal_pointer.update(-80, true)
            signal_value_text.setText("0")
            signal_value_negative_text.visibility = View.GONE
            signal_show_text.setText(getString(R.string.signal_wifi_default_txt))
            activity_signal_start_test.visibility = View.VISIBLE
            activity_signal_cancel_test.visibility = View.GONE
            return
        }
        // A value of exactly -80 from anything other than a tick takes this branch; it is the
        // value the reset paths pass in.
        if (signalValue == -80 && !fromTick) {
            signal_value_text.setText("0")
            signal_value_negative_text.visibility = View.GONE
            signal_show_text.setText(getString(R.string.signal_wifi_default_txt))
            activity_signal_start_test.visibility = View.VISIBLE
            activity_signal_cancel_test.visibility = View.GONE
        } else {
            // The digits are shown without the sign and the separate minus view is made visible,
            // so -65 appears as "65".
            signal_value_text.setText("" + Math.abs(signalValue))
            signal_value_negative_text.visibility = View.VISIBLE
            // Buckets the RSSI into four levels, 0 to 3, with weaker signals giving lower levels;
            // any other result shows the unknown text.
            var signalLevel = WifiManager.calculateSignalLevel(signalValue, 4)
            var level = when (signalLevel) {
                0 -> getString(R.string.signal_wifi_level1)
                1 -> getString(R.string.signal_wifi_level2)
                2 -> getString(R.string.signal_wifi_level3)
                3 -> getString(R.string.signal_wifi_level4)
                else -> getString(R.string.signal_wifi_unknown)
            }
            signal_show_text.setText(String.format(getString(R.string.signal_wifi_value_show), level))
        }
        // Runs for both the idle branch and the value branch, so an idle reset also moves the
        // pointer to -80.
        signal_pointer.update(signalValue, true)
    }

    override fun start() {

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sends RESULT_OK to the caller and consumes the key instead of using the default
            // back handling.
            setResult(Activity.RESULT_OK)
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        // The timer is cancelled first so that no later tick touches views after teardown.
        signalCollectionTimer.cancel()
        super.onDestroy()
        //取消广播
        unregisterWifiBroadcast()
    }
}
