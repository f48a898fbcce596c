/*
 * Shows the devices found on the current Wi-Fi network, handed in through intent extras: the
 * network name, the local address and a serialized list of IpMessage entries. initView sorts the
 * list numerically by address, puts the local device first labelled as "me", shows the count and
 * binds a DeviceListAdapter. A WifiReceiver is created and registered in initView and unregistered
 * in onDestroy. If Wi-Fi is switched off while the screen is open, a dialog closes it with
 * RESULT_CANCELED; both back paths close it with RESULT_OK.
 */
package com.telrirex.uuspeed.ui.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.view.KeyEvent
import android.view.View

import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.base.BaseActivity
import com.telrirex.uuspeed.mvp.model.bean.IpMessage

import kotlinx.android.synthetic.main.activity_wifi_device.*

import java.util.ArrayList
import java.util.Comparator

class WifiDecicesActivity : BaseActivity() {


    /**
     * Stays null until initView creates it, so registering or unregistering before then does
     * nothing.
     */
    var wifiReceiver: WifiReceiver? = null

    override fun start() {

    }

    override fun initData() {
        activity_main_toolbar_title.text = getString(R.string.wifi_devices_titile)
        activity_main_toolbar_back.visibility = View.VISIBLE
        activity_main_toolbar_back.setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }

        if (UUSpeedApplication.isLightMode()) {
            wifi_diagnose_main_main_iocn_iv.setImageResource(R.drawable.wifi_diagnose_main_main_iocn_light)
        }

    }

    fun registerWifiBroadcast() {
        //注册wifi广播
        val intentFilter = IntentFilter()
        //监听wifi是开关变化的状态

        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)

        //注册wifi开关变化的监听
        wifiReceiver?.let { registerReceiver(it, intentFilter) }
    }

    fun unregisterWifiBroadcast() {
        // A no-op if initView never ran and no receiver was created.
        wifiReceiver?.run { unregisterReceiver(wifiReceiver) }
    }

    override fun layoutId(): Int {

        return R.layout.activity_wifi_device
    }

    override fun initView() {

        val wifi = intent.getStringExtra("wifi")
        val local = intent.getStringExtra("local")
        // The "ips" extra must hold an ArrayList of IpMessage; the cast is unchecked, so any other
        // serializable type fails later, when elements are used.
        val list = intent.getSerializableExtra("ips") as ArrayList<IpMessage>
        // Sort devices by IP address, octet by octet
        list.sortWith(Comparator { o1, o2 ->
            val ip1 = o1.ip.split(".")
            val ip2 = o2.ip.split(".")

            var result = 0
            val len = ip1.size - 1
            if(len >= 0){
                for(i in 0..len){
                    val num1 = ip1[i].toInt()
                    val num2 = ip2[i].toInt()
                    val rs = num1.compareTo(num2)
                    if(rs != 0){
                        result = rs
                        break
                    }else{
                        // Reached only when every segment matched, leaving the two addresses
                        // ordered as equal.
                        if(i == len){
                            result = 0
                        }
                    }
                }
            }
            return@Comparator result
        })



        // The local device is inserted after sorting, so it stays at the top regardless of its
        // address.
        list.add(0, IpMessage(local, getString(R.string.wifi_devices_me)))
        activity_device_wifi_name.text = wifi
        // The count includes the local device added just above.
        activity_device_number.text = list.size.toString()

        wifiReceiver = WifiReceiver()
        // WIFI_STATE_CHANGED_ACTION is a sticky broadcast, so registering can deliver the current
        // state at once and show the dialog immediately if Wi-Fi is already off.
        registerWifiBroadcast()

        device_list.adapter = DeviceListAdapter(this, list)

    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterWifiBroadcast()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Mirrors the toolbar back button, so both ways out report RESULT_OK.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            setResult(Activity.RESULT_OK)
            finish()
            return true
        } else {
            return super.onKeyDown(keyCode, event)
        }

    }

    inner class WifiReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (WifiManager.WIFI_STATE_CHANGED_ACTION == action) {
                val wifi_state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)
                // Only the disabled state reacts; enabling, disabling and unknown states are
                // ignored.
                if (wifi_state == WifiManager.WIFI_STATE_DISABLED) {
                    val builder = AlertDialog.Builder(this@WifiDecicesActivity)
                    builder.setTitle(getString(R.string.wifi_diagnose_dialog_title))
                            .setMessage(getString(R.string.wifi_diagnose_dialog_msg))
                            .setPositiveButton(R.string.wifi_diagnose_dialog_yes
                            ) { dialog, which ->
                                dialog.dismiss()
                                // Confirming the dialog reports RESULT_CANCELED, which lets the
                                // caller tell a Wi-Fi loss apart from a normal back exit.
                                setResult(Activity.RESULT_CANCELED)
                                finish()
                            }

                    builder.create().show()

                }
            }

        }

    }
}
