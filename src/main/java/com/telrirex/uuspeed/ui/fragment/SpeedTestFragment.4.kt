package com.telrirex.uuspeed.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.orhanobut.logger.Logger
import com.telrirex.dashboard.UUDashPointer
import com.telrirex.dashboard.UUDashboard
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.base.BaseFragment
import com.telrirex.uuspeed.mvp.contract.SpeedTestContract
import com.telrirex.uuspeed.mvp.model.bean.HistoryData
import com.telrirex.uuspeed.ui.activity.MainActivity
import com.telrirex.uuspeed.utils.Tools
import com.telrirex.uuspeed.view.HoloCircularProgressBar
import com.telrirex.uuspeed.view.LineGraphicView
import com.telrirex.uuspeed.view.StartBtnView
import org.jetbrains.anko.runOnUiThread
import pub.devrel.easypermissions.EasyPermissions

class SpeedTestFragment : BaseFragment(),
        SpeedTestContract.View,
        EasyPermissions.PermissionCallbacks,
        StartBtnView.StartBtnClick {

    private var historyData = HistoryData()

    private var pingResult: Long = -1

    private var isGetPingResult : Boolean = false

    private var diagnosis: View.OnClickListener? = null

    //counts the samples whose weighted value does not rise above the previous one
    private fun calcLoss(data: MutableList<Double>): Int {
        var loss: Int = 0
        var tmp = 0.0
        var position = 0
        for (item in data) {
            val diff: Double = position.toDouble() * item
            val compare = if (position - 1 >= 0) {
                data[position - 1]
            } else {
                data[0]
            }
            Logger.d(" tmp " + tmp + " - " + diff + " compare " + item + " " + compare)
            if (tmp >= diff) {
                loss++
                Logger.d(" loss " + tmp + " " + diff + " " + data.indexOf(item) + " " + item)
            }
            position++
            tmp = diff
        }

        return loss

    }

    var yRaw = ArrayList<Double>()

    override fun showDashBoard(value: Float, type: String) {
        // For the download types this stays the raw value. Only the upload types replace it with
        // the uglyFormateUpload result before it reaches the pointer.
        var formateData = value
        UUSpeedApplication.context.runOnUiThread {
            when(type) {
                "download_final" -> {
                    (context as MainActivity).goneTitleBarDeleteAll()

                    val formate = Tools.formateKbpsToTarget(value.toString(), "Mbps")
                    updateLineGraphicView(formate.toDouble())
                }
                "download" -> {


                    (context as MainActivity).showTitleBarStopTest()

                    val formate = Tools.formateKbpsToTarget(value.toString(), "Mbps")
                    updateLineGraphicView(formate.toDouble())
                }
                "upload" -> {


                    (context as MainActivity).showTitleBarStopTest()


                    formateData = uglyFormateUpload(value)
                    Logger.d(value.toString() + " formate:" + formateData)

                    val formate = Tools.formateKbpsToTarget(formateData.toString(), "Mbps")
                    updateLineGraphicView(formate.toDouble())
                }
                "upload_final" -> {


                    (context as MainActivity).goneTitleBarDeleteAll()

                    formateData = uglyFormateUpload(value)
                    Logger.d(value.toString() + " formate:" + formateData)
                    val formate = Tools.formateKbpsToTarget(formateData.toString(), "Mbps")
                    updateLineGraphicView(formate.toDouble())

                    // The loss is read from the line_chart_down view even in the upload phase.
                    val line_chart_up = rootView?.findViewById<LineGraphicView>(R.id.line_chart_down)
                    var loss = calcLoss(line_chart_up?.getYRawData()?: ArrayList<Double>())

                    // The first two counted samples are dropped before scoring. A count of 4
                    // becomes 2, and 2 becomes 100 - 2 * 5 = 90.
                    loss -= 2

                    // Anything at or below zero is clamped and then reported as -1, which shows as
                    // "-".
                    if (loss <= 0) {
                        loss = 0
                    }

                    Logger.d(" loss down:" + loss)
                    if (loss > 0) {
                        updateLossAndSignal(100 - loss * 5)
                    }else {
                        updateLossAndSignal(-1)
                    }
                }
            }

            // This runs for every type, including types the when does not match.
            rootView?.findViewById<UUDashPointer>(R.id.dash_pointer)?.
                    update(formateData, app_unit, true)
        }
    }

    open fun updateLineGraphicView(newValue: Double) {
        // Seeds a 0.0 so the series starts from zero. The first call after a clear therefore adds
        // two entries.
        if (yRaw.size == 0) {
            yRaw.add(0.0)
        }

        yRaw.add(newValue)


    }

    private fun cleanLineGraphicView() {
        yRaw.clear()
    }


    fun resetAppUnit() {
        rootView?.findViewById<TextView>(R.id.content_download_text)?.
                text = Tools.formateKbpsToTarget(historyData.down.toString(), app_unit)

        rootView?.findViewById<TextView>(R.id.content_download_speed_unit)?.
                text = app_unit

        rootView?.findViewById<TextView>(R.id.content_up_text)?.
                text = Tools.formateKbpsToTarget(historyData.up.toString(), app_unit)

        rootView?.findViewById<TextView>(R.id.content_upload_speed_unit)?.
                text = app_unit

        rootView?.findViewById<UUDashboard>(R.id.dash_board)?.setDashScale(app_unit)
    }

    override fun showDownloadValue(totalSpeed: Float) {
        UUSpeedApplication.context.runOnUiThread {
            val formateData = uglyFormateUpload(totalSpeed)
            Logger.d(totalSpeed.toString() + " formate:" + formateData)
            val formate = Tools.formateKbpsToTarget(formateData.toString(), "Mbps")
            updateLineGraphicView(formate.toDouble())

            rootView?.findViewById<UUDashPointer>(R.id.dash_pointer)?.
                    update(formateData, app_unit, true)
        }
    }

    override fun showUploadValue(totalSpeed: Float) {
        UUSpeedApplication.context.runOnUiThread {
            var formateData = uglyFormateUpload(totalSpeed)
            Logger.d(totalSpeed.toString() + " formate:" + formateData)
            // Unlike showDownloadValue, the pointer here receives the value already converted to
            // Mbps.
            formateData = Tools.formateKbpsToTarget(formateData.toString(), "Mbps").toFloat()
            updateLineGraphicView(formateData.toDouble())

            rootView?.findViewById<UUDashPointer>(R.id.dash_pointer)?.
                    update(formateData, app_unit, true)
        }
    }

    override fun saveDownloadSeverStatus(arr_conn_total: IntArray, arr_conn_elapsed: IntArray) {
        var serverStatus = ""

        // The loop length comes from the server IDs, so both arrays need at least that many
        // entries. Shorter arrays throw. With no IDs the status is an empty string.
        val length = mPresenter.registerModel.downloadServerIDs.size

        for (i in 0 until length) {
            Logger.d("$i :"
                    + mPresenter.registerModel.downloadServerIDs[i]
                    + "|" + arr_conn_total[i] * 8
                    + "|" + arr_conn_elapsed[i] * 8)
            // Each entry is "id|total*8|elapsed*8", and entries are joined by "/". For example,
            // IDs [a, b], totals [10, 20] and elapsed [1, 2] give "a|80|8/b|160|16".
            serverStatus = serverStatus + mPresenter.registerModel.downloadServerIDs[i] + "|" + arr_conn_total[i] * 8 + "|" + arr_conn_elapsed[i] * 8

            // The separator test uses the totals array size, not the ID count.
            if (i < arr_conn_total.size - 1) {
                serverStatus =serverStatus + "/"
            }

        }

        Logger.d("download serverStatus:$serverStatus")
        historyData.server_status = serverStatus
    }

    override fun saveUploadSeverStatus(arr_conn_total: IntArray, arr_conn_elapsed: IntArray) {
        var serverStatus = ""
        val length = mPresenter.registerModel.uploadServerIDs.size

        for (i in 0 until length) {
            Logger.d("$i :"
                    + mPresenter.registerModel.uploadServerIDs[i]
                    + "|" + arr_conn_total[i] * 8
                    + "|" + arr_conn_elapsed[i] * 8)
            // This string is only logged. historyData.server_status keeps what the download pass
            // wrote.
            serverStatus = serverStatus + mPresenter.registerModel.uploadServerIDs[i] + "|" + arr_conn_total[i] * 8 + "|" + arr_conn_elapsed[i] * 8

            if (i < arr_conn_total.size - 1) {
                serverStatus =serverStatus + "/"
            }

        }

        Logger.d("upload serverStatus:$serverStatus")
    }

    override fun resetDashBoard(isPage: Boolean) {
        rootView?.findViewById<UUDashPointer>(R.id.dash_pointer)?.reset(isPage)
    }

    override fun showPingView() {
        showWorkLayout("speed_test_ping_layout")

        rootView?.findViewById<RelativeLayout>(R.id.activity_speed_test_tips)?.visibility = View.GONE

        rootView?.findViewById<TextView>(R.id.testing_tips)?.clearAnimation()
        // The percent text is cleared and hidden until the 500 ms init animation finishes, and is
        // cleared again in the listener.
        rootView?.findViewById<TextView>(R.id.text_ping_percent)?.text = ""
        rootView?.findViewById<TextView>(R.id.text_ping_percent)?.visibility = View.GONE
        rootView?.findViewById<TextView>(R.id.text_ping_show)?.visibility = View.GONE

        when(UUSpeedApplication.themeType) {
            // Theme 4 takes its colour from resources. Every other theme uses a fixed blue.
            4 -> {
                rootView?.findViewById<HoloCircularProgressBar>(R.id.holo_circular_progressbar)?.
                        setProgressColor(ContextCompat.getColor(requireContext(), R.color.light_mode_blue))
            }
            else -> {
                rootView?.findViewById<HoloCircularProgressBar>(R.id.holo_circular_progressbar)?.
                        setProgressColor(Color.parseColor("#FF4c95d8"))
            }
        }

        rootView?.findViewById<HoloCircularProgressBar>(R.id.holo_circular_progressbar)
                ?.initAnimation(500, object :HoloCircularProgressBar.onInitFinishListener {
            override fun onInitFinished() {
                rootView?.findViewById<TextView>(R.id.text_ping_percent)?.text = ""
                rootView?.findViewById<TextView>(R.id.text_ping_percent)?.visibility = View.VISIBLE
                rootView?.findViewById<TextView>(R.id.text_ping_show)?.visibility = View.VISIBLE
                resetAlphaAnimation(rootView?.findViewById<TextView>(R.id.testing_tips), 1000)
                // Drives the bar to full over 6000 ms after the init animation completes.
                animate(rootView?.findViewById<HoloCircularProgressBar>(R.id.holo_circular_progressbar), null,1.0f, 6000)
            }

        })
    }

    override fun updatePingResult(result: Long, tik: Float) {
        isGetPingResult = true
        this.pingResult = result

        // pingResult keeps its initial -1 until a result arrives, and isGetPingResult marks that
        // one has arrived.
        historyData.ping = pingResult
        historyData.tik = Tools.getInstance().toScaleBitDouble(tik.toDouble(), 2)
        Logger.d( " [[new ping result:" + pingResult + " " + historyData.ping + " " + historyData.tik)
    }

    override fun pingFailed(currentPingIndex:Int) {
        // The non-null cast throws if the progress bar is absent from the layout.
        val holoView = rootView?.findViewById<HoloCircularProgressBar>(R.id.holo_circular_progressbar) as HoloCircularProgressBar

        // Moves to the next ping URL only once the bar has started and a further URL exists. A
        // failure on the last URL starts nothing.
        if (holoView.progress > 0f) {
            if (currentPingIndex < mPresenter.registerModel.pingUrls.size - 1) {
                mPresenter.startPingTest(currentPingIndex + 1, true)
            }
        }
    }

    fun updateLossAndSignal(loss: Int) {

        if (loss > 0) {
            rootView?.findViewById<TextView>(R.id.testing_tips_server_loss)?.text = "丢包:" + loss + "%"
        }else {
            rootView?.findViewById<TextView>(R.id.testing_tips_server_loss)?.text = "丢包:" + "-" + "%"
        }
        // Stores the value as given, including -1 when no loss was measured.
        historyData.loss = loss
    }

    override fun showPingFailedView() {
        showTestContent(getString(R.string.speed_test_ping_timeout))

        rootView?.findViewById<TextView>(R.id.testing_tips)?.clearAnimation()

        rootView?.findViewById<RelativeLayout>(R.id.activity_speed_test_tips)?.visibility = View.GONE

        rootView?.findViewById<TextView>(R.id.testing_tips)?.clearAnimation()

        // diagnosis may still be null here, in which case no listener is attached.
        showBottomAction(
                getString(R.string.speed_test_failed),
                getString(R.string.speed_test_diganose),
                R.mipmap.fragment_test_bottom_action_diagnosis,
                diagnosis
        )
    }

    companion object {
        fun getInstance(title: String): SpeedTestFragment {
            val speedTestFragment = SpeedTestFragment()
            // An empty bundle is attached so that arguments is never null for this fragment.
            val bundle = Bundle()
            speedTestFragment.arguments = bundle
            speedTestFragment.setMTitle(title)
            return speedTestFragment
        }
    }


}
