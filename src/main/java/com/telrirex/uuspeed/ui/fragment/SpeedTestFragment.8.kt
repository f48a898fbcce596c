package com.telrirex.uuspeed.ui.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.google.gson.Gson
import com.orhanobut.logger.Logger
import com.telrirex.dashboard.UUDashPointer
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.base.BaseFragment
import com.telrirex.uuspeed.mvp.contract.SpeedTestContract
import com.telrirex.uuspeed.mvp.model.bean.HistoryData
import com.telrirex.uuspeed.mvp.model.bean.IPBean
import com.telrirex.uuspeed.ui.activity.MainActivity
import com.telrirex.uuspeed.utils.ExtraWifiBean
import com.telrirex.uuspeed.utils.ExtraWifiUtils
import com.telrirex.uuspeed.utils.RetrofitManager
import com.telrirex.uuspeed.utils.SpeedTestService
import com.telrirex.uuspeed.utils.ToastUtils
import com.telrirex.uuspeed.utils.Tools
import com.telrirex.uuspeed.view.StartBtnView

import okhttp3.Request

import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest

class SpeedTestFragment : BaseFragment(), SpeedTestContract.View, EasyPermissions.PermissionCallbacks, StartBtnView.StartBtnClick {

    lateinit var handler: MyHandler

    companion object {

        /**
         * These are handler message codes posted by getNetOp; obj carries the ISP string only on
         * success.
         */
        val OP_SEND_MSG_SUCCESS = 0X01
        val OP_SEND_MSG_FAILED = 0x02


        @JvmStatic
        fun getInstance(title: String): SpeedTestFragment {
            val args = Bundle()
            val fragment = SpeedTestFragment()
            fragment.arguments = args
            fragment.mTitle = title
            return fragment
        }


    }


    private var isGetPingResult = false

    var PERMS_REQUEST_MAX_COUNT = 0
    var requestPermissionsCount = 0
    private var historyData = HistoryData()
    private lateinit var extraWifiBean: ExtraWifiBean

    /**
     * The presenter posts through the fragment's handler, which must already be assigned.
     */
    override fun sendHandler(msg: Message) {
        handler.sendMessage(msg)
    }

    fun startSpeedTest() {

        rootView?.findViewById<TextView>(R.id.score_rank_tips)?.let {
            it.animation = null
        }

        rootView?.findViewById<TextView>(R.id.score_rank_tips)?.let {
            it.visibility = View.GONE
        }

        rootView?.findViewById<LinearLayout>(R.id.score_layout)?.let {
            it.animation = null
        }

        rootView?.findViewById<LinearLayout>(R.id.score_layout)?.let {
            it.visibility = View.GONE
        }
        // A fresh record per run keeps the previous run's id and results from carrying over; id 0
        // marks it as not yet stored.
        historyData = HistoryData()
        isGetPingResult = false
        (context as MainActivity).goneTitleBarDeleteAll()

        /**Init history data and the lineGraphicView*/
        cleanLineGraphicView()


        //自定义的历史数据

        val contextApp = UUSpeedApplication.context as UUSpeedApplication
        val currentSignalData = contextApp.currentSignalData
        historyData.netSignal = currentSignalData.dbm
        historyData.netType = currentSignalData.networkName

        if ("WIFI" == historyData.netType) {
            try {
                // Double quotes are stripped so the Wi-Fi name shows bare.
                historyData.netName = currentSignalData.carrier.replace("\"", "")

                rootView?.findViewById<UUDashPointer>(R.id.dash_pointer)?.setNetMessage(historyData.netType, historyData.netName)
                rootView?.findViewById<TextView>(R.id.testing_tips_net_name)?.visibility = View.VISIBLE
                // This is true when netName is null or empty; only the network type is shown then.
                if (historyData.netName?.isEmpty() != false) {
                    rootView?.findViewById<TextView>(R.id.testing_tips_net_name)?.text = historyData.netType
                } else if (historyData.netName == "请开启定位,测试结果会更准确") {
                    rootView?.findViewById<TextView>(R.id.testing_tips_net_name)?.text = historyData.netName
                } else {
                    rootView?.findViewById<TextView>(R.id.testing_tips_net_name)?.text = historyData.netType + "-" + historyData.netName
                }

                rootView?.findViewById<TextView>(R.id.testing_tips_net_op)?.visibility = View.INVISIBLE
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            Logger.d("net Data:" + currentSignalData.carrier)
            // The network name is removed from the carrier text, leaving the operator. For
            // example, carrier "4GXYZ" with network "4G" gives "XYZ".
            var netOp = currentSignalData.carrier.replace(currentSignalData.networkName, "")
            // These carrier strings are cleared, so the operator line falls back to "未知".
            if (netOp.contains(getString(R.string.special_mobile_carriers_name2)) || netOp == getString(R.string.special_mobile_carriers_name3)) netOp = ""
            rootView?.findViewById<UUDashPointer>(R.id.dash_pointer)?.setNetMessage(historyData.netType, netOp)
            rootView?.findViewById<TextView>(R.id.testing_tips_net_name)?.visibility = View.VISIBLE
            rootView?.findViewById<TextView>(R.id.testing_tips_net_name)?.text = historyData.netType

            rootView?.findViewById<TextView>(R.id.testing_tips_net_op)?.visibility = View.VISIBLE
            if (netOp.isNotEmpty() && netOp != "UNKNOWN") {
                rootView?.findViewById<TextView>(R.id.testing_tips_net_op)?.text = "运营商:$netOp"
            } else {
                rootView?.findViewById<TextView>(R.id.testing_tips_net_op)?.text = "运营商:未知"
            }
        }

        mPresenter.iprequest(requireContext())

        //Get Inner ip

        Thread {
            historyData.inner_ip = Tools.getInstance().getLocalIpAddress(UUSpeedApplication.context)
        }.start()

        // extraWifiBean is lateinit, so reading it before this thread assigns it throws
        // UninitializedPropertyAccessException.
        Thread {
            extraWifiBean = ExtraWifiUtils.getCurrentChannel(UUSpeedApplication.context)
            Logger.d(extraWifiBean.toString())
        }.start()

        // The listener is registered before the ping starts so that the first results reach this
        // fragment.
        SpeedTestService.getInstance().setListener(this)

        mPresenter.startPingTest(0, false)


    }

    override fun showToast(msg: String) {
        ToastUtils.showToast(UUSpeedApplication.context, msg)
    }

    override fun showRedPacketDailog(token: String) {
        Logger.d("used token received")

        val redPacketDialog = android.app.AlertDialog.Builder(requireContext(), R.style.custom_dialog).create()

        redPacketDialog.setCanceledOnTouchOutside(true)

        redPacketDialog.show()

        val window = redPacketDialog.window
        // Content is set after show(), because show() runs the dialog's onCreate, which installs
        // the default AlertDialog layout; setting it before would be overwritten.
        window!!.setContentView(R.layout.fragment_speed_test_red_packet)

        window.setWindowAnimations(R.style.red_packet_animation)

        val red_packet_close = window.findViewById<View>(R.id.red_packet_close) as ImageView

        red_packet_close.setOnClickListener {
            redPacketDialog.dismiss()
        }

    }

    fun stopSpeedTest() {
        (context as MainActivity).goneTitleBarDeleteAll()

        SpeedTestService.getInstance().export_speed_uninit()
        resetDashBoard(true)
        // The ready view appears 1600 ms after the dashboard reset starts. Handler() binds to the
        // calling thread's Looper, so this must be called on the main thread.
        Handler().postDelayed({
            showConnectReadyView(false)
        }, 1600)
    }

    fun dismissDashBoard() {
        // An id of 0 means the record was never stored, so there is nothing to check.
        if (historyData.id != 0L) {
            val records = UUSpeedApplication.getObjectBox(UUSpeedApplication.context)
                    ?.boxFor(HistoryData::class.java)
                    ?.get(historyData.id)
            // The stored record no longer exists in the box, so the stale copy is dropped and the
            // ready view is restored.
            if (records == null) {
                historyData = HistoryData()
                showConnectReadyView(false)
            }
        }

    }

    override
    fun onDestroy() {
        super.onDestroy()
        Logger.d("Speed Test Detach")
        mPresenter?.detachView()
    }

    fun showPermissionDialog() {
        var dialog = AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.guide_request_permission_title))
                .setMessage("亲，匹配附近服务器，可以测试更准确哦！\n请允许打开位置权限吧！")
                .setPositiveButton("确定") { dialog, which ->
                    val request = PermissionRequest.Builder(this, 10096, *UUSpeedApplication.perms).build()
                    // The request goes out directly because this dialog already serves as the
                    // rationale. Results for 10096 reach EasyPermissions through
                    // onRequestPermissionsResult.
                    request.helper.directRequestPermissions(10096, *UUSpeedApplication.perms)
                }
        dialog.setNegativeButton(if (UUSpeedApplication.app_perms_request_count < PERMS_REQUEST_MAX_COUNT - 1) "取消" else "不再提示") { dialog, which ->
            startSpeedTest()
        }
        dialog.setCancelable(false)
        dialog.show()
        // Both flags are updated when the dialog is shown, whatever the user then picks.
        UUSpeedApplication.app_perms_requested = true
        UUSpeedApplication.app_perms_request_count++
    }

    fun getNetOp() {
        rootView?.findViewById<TextView>(R.id.testing_tips_net_op)?.visibility = View.GONE
        // Network I/O runs on a worker thread, and every path posts exactly one message to
        // handler, success or failure.
        Thread(Runnable {
            try {
                val request = Request.Builder()
                        .url("http://ip.taobao.com/service/getIpInfo.php?ip=myip")
                        .header("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/73.0.3683.86 Safari/537.36")
                        .build()
                val response = RetrofitManager.getClient()!!.newCall(request).execute()
                if (response.isSuccessful) {
                    val string = response.body?.string()
                    // A null body makes fromJson return null, so reading ipBean.data throws and
                    // the catch below sends OP_SEND_MSG_FAILED.
                    val ipBean = Gson().fromJson(string, IPBean::class.java)
                    Logger.d(" 运营：" + ipBean.data.isp)
                    val msg = Message.obtain()
                    msg.what = OP_SEND_MSG_SUCCESS
                    msg.obj = ipBean.data.isp
                    handler.sendMessage(msg)
                    return@Runnable
                } else {
                    val msg = Message.obtain()
                    msg.what = OP_SEND_MSG_FAILED
                    handler.sendMessage(msg)
                    return@Runnable
                }


            } catch (e: Exception) {
                Logger.d(e)
                val msg = Message.obtain()
                msg.what = OP_SEND_MSG_FAILED
                handler.sendMessage(msg)
            }
        }).start()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    fun showPermissionTips(): Boolean {
        // False only when both permissions are permanently denied and the request limit is not yet reached
        if ((!EasyPermissions.permissionPermanentlyDenied(this, UUSpeedApplication.perms.get(0))
                        || !EasyPermissions.permissionPermanentlyDenied(this, UUSpeedApplication.perms.get(1)))
                || UUSpeedApplication.app_perms_request_count >= PERMS_REQUEST_MAX_COUNT) {
            return true
        }
        return false
    }

}
