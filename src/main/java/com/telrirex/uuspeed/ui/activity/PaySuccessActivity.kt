/*
 * Shows the payment-success result screen, with a titled toolbar and a back button that closes it.
 * Unlike the failure screen, it reads no application state, and its start and initView hooks are
 * empty.
 */
package com.telrirex.uuspeed.ui.activity

import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.base.BaseActivity

/**
 * 支付成功
 */
class PaySuccessActivity : BaseActivity() {

    override fun layoutId(): Int = R.layout.activity_pay_success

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

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back finishes the activity, and the key event is still passed to the superclass
        // afterward.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }


}
