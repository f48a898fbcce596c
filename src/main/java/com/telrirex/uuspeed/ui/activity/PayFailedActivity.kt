/*
 * Shows the payment-failed result screen: it fills the shared toolbar with a title and a back
 * button that closes the screen. The hint text is chosen from the application's current signal
 * data, so a network hint appears only when the network name reads "UNKNOWN". The hooks here are
 * overrides of BaseActivity, and back presses also finish the activity.
 */
package com.telrirex.uuspeed.ui.activity

import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.base.BaseActivity

/**
 * 支付失败
 */
class PayFailedActivity : BaseActivity() {

    override fun layoutId(): Int = R.layout.activity_pay_failed

    override fun initData() {
        (findViewById<View>(R.id.activity_main_toolbar_title) as TextView).text = "支付结果"
        (findViewById<View>(R.id.activity_main_toolbar_back) as LinearLayout).visibility = View.VISIBLE
        (findViewById<View>(R.id.activity_main_toolbar_back) as LinearLayout).setOnClickListener {
            finish()
        }
    }

    override fun start() {

    }

    override fun initView() {
        val app = application as UUSpeedApplication
        // The hint is cleared rather than left at its layout default, so the message shows only
        // while the network name is "UNKNOWN".
        if (app.getCurrentSignalData().networkName == "UNKNOWN") {
            (findViewById<View>(R.id.pay_failed_tips) as TextView).text = "请检查网络!"
        } else {
            (findViewById<View>(R.id.pay_failed_tips) as TextView).text = ""
        }

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the back key finishes here; every key, including back, still goes on to the
        // superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }


}
