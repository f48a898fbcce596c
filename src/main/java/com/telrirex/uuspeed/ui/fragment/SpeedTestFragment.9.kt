package com.telrirex.uuspeed.ui.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.TextView
import com.orhanobut.logger.Logger
import com.talrivo.htloading.view.HTLoading
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.base.BaseFragment
import com.telrirex.uuspeed.mvp.contract.SpeedTestContract
import com.telrirex.uuspeed.mvp.model.bean.UserData
import com.telrirex.uuspeed.mvp.presenter.SpeedTestPresenter
import com.telrirex.uuspeed.view.StartBtnView
import pub.devrel.easypermissions.EasyPermissions

class SpeedTestFragment : BaseFragment(),
        SpeedTestContract.View,
        EasyPermissions.PermissionCallbacks,
        StartBtnView.StartBtnClick {

    override fun getLayoutId(): Int {
        return R.layout.fragment_speed_test
    }

    override fun lazyLoad() {
  }

    private var loading: HTLoading? = null

    override fun showLoading() {
    }
    override fun showLoading(string:String) {
        loading?.setLoadingText(string)
        loading?.show()
    }
    override fun showFailed(string:String) {
        loading?.setFailedText(string)
        loading?.showFailed(800)
    }
    override fun dismissLoading() {
    }

    override fun showError(msg: String, errorCode: Int) {
    }

    override fun showConnectErrorView() {
    }

    override fun showTestingUpload(time: Int) {
    }

    override fun showTestingDownload(time: Int) {
    }

    private var speed_test_action: Int by speedTestActionDelegate
    private var speed_retest_action: Int by speedRetestActionDelegate
    private var speed_diagnose_action: Int by speedDiagnoseActionDelegate
    private var speed_detail_action: Int by speedDetailActionDelegate
    private var ads_icon_action: Int by adsIconActionDelegate
    internal var app_unit: String by appUnitDelegate
        private set
    var iconAdsConfig: String by iconAdsConfigDelegate
    var thirdIconAdsConfig: String by thirdIconAdsConfigDelegate
    private var last_5G_tag: String by last5GTagDelegate
    internal val mPresenter: SpeedTestPresenter by mPresenterDelegate
    var ping_type: String by pingTypeDelegate

    private var requestPermissionsCount: Int = 0
    override fun onPermissionsDenied(requestCode: Int, p: MutableList<String>) {
        Logger.d("onPermissionsDenied:" + requestCode + ":" + p.size)
        Logger.d(" denied:" + p)
        // Adds the full perms count, not p.size, however many were actually denied.
        requestPermissionsCount += UUSpeedApplication.perms.size
    }

    override fun onPermissionsGranted(requestCode: Int, p: MutableList<String>) {
        Logger.d("onPermissionsGranted:" + requestCode + ":" + p.size)
        Logger.d(" granted:" + p)
        // Same increment as the denied path; only the granted path sets up AMap.
        requestPermissionsCount += UUSpeedApplication.perms.size
        (UUSpeedApplication.context as UUSpeedApplication).setupAMap()
    }
    internal fun uglyFormateUpload(totalSpeed: Float): Float {
        return totalSpeed
    }

    override fun onClickStart(view: View) {
        // Counted before the permission checks, so a click that ends in the permission dialog
        // still increments this.
        speed_test_action += 1
        // Permissions are only checked once app_secret_showed is set; before that the test starts
        // without any permission check.
        if (UUSpeedApplication.app_secret_showed) {
            if (!UUSpeedApplication.isPermsGranted()) {

                // When showPermissionTips() returns true the test goes ahead even with permissions
                // missing; only on false does the click end at the dialog.
                if (showPermissionTips()) {

                } else {
                    showPermissionDialog()
                    return
                }
            }
        }
        startSpeedTest()
    }

    companion object {
        var OP_SEND_MSG_SUCCESS = 1
            private set
        var OP_SEND_MSG_FAILED = 2
            private set

        /**
         * Arguments are an empty Bundle; the title is passed through setMTitle instead.
         */
        fun getInstance(title: String): SpeedTestFragment {
            val fragment = SpeedTestFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            fragment.setMTitle(title)
            return fragment
        }
    }
    /**
     * Handler() binds to the looper of the thread that constructs it, so messages are handled on
     * that thread.
     */
    inner class MyHandler : Handler() {
        override // 从 Handler 类中获得消息
        fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == OP_SEND_MSG_SUCCESS) {
                rootView?.findViewById<TextView>(R.id.testing_tips_net_op)?.visibility = View.VISIBLE
                // A message with OP_SEND_MSG_SUCCESS must carry a String in obj, or this cast
                // throws.
                var op = msg.obj as String
                if (op == "UNKNOWN") {
                    op = "未知"
                }
                rootView?.findViewById<TextView>(R.id.testing_tips_net_op)?.setText("运营商:" + op)
            } else if (msg.what == OP_SEND_MSG_FAILED) {
                rootView?.findViewById<TextView>(R.id.testing_tips_net_op)?.visibility = View.VISIBLE
                rootView?.findViewById<TextView>(R.id.testing_tips_net_op)?.setText("运营商:未知")
            }
        }
    }
    override fun deleteLocalUserData() {
        Logger.d("Logout")
        var userBox = context?.let { UUSpeedApplication.getObjectBox(it) }?.boxFor(UserData::class.java)
        Logger.d("Logout find all:" + userBox?.all?.size)
        // If context is null, userBox is null and stored rows are kept, but the fields below are
        // still cleared.
        userBox?.removeAll()
        Logger.d("Logout find all:" + userBox?.all?.size)
        UUSpeedApplication.token = ""
        UUSpeedApplication.ident = ""
        UUSpeedApplication.medalresult = ""
        UUSpeedApplication.lastRewardMedal = ""
    }
}
