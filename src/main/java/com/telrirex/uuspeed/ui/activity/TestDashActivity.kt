/*
 * Activity that only supplies the dashboard layout; its init and start hooks do nothing.
 */
package com.telrirex.uuspeed.ui.activity

import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.base.BaseActivity

class TestDashActivity : BaseActivity(){
    override fun layoutId(): Int {
        return R.layout.fragment_speed_test_dashboard
    }

    override fun initView() {
    }

    override fun initData() {
    }

    override fun start() {
    }
}
