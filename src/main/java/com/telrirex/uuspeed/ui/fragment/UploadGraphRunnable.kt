/*
 * Posted 1500 ms after the upload result is shown, it hides the testing tips and stores the
 * rounded upload speed in historyData.up. It then passes that value, converted to Mbps, to the
 * upload line graph, resets the dashboard, stops the upload animations and shows the upload value
 * as text.
 */
package com.telrirex.uuspeed.ui.fragment

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.orhanobut.logger.Logger
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.utils.Tools
import com.telrirex.uuspeed.view.LineGraphicView

internal class UploadGraphRunnable(val action: UploadValueAction, val formateUploadSpeed: Float) : Runnable {
    override fun run() {

        action.fragment.rootView?.findViewById<RelativeLayout>(R.id.activity_speed_test_tips)?.visibility = View.GONE
        action.fragment.rootView?.findViewById<TextView>(R.id.testing_tips)?.clearAnimation()
        action.fragment.historyData.up = Tools.Number2(formateUploadSpeed)
        // The graph always gets Mbps, while the text below uses the fragment's app_unit.
        val upload_graph_value = Tools.formateKbpsToTarget(action.fragment.historyData.up.toString(), "Mbps").toDouble()
        action.fragment.updateLineGraphicView(upload_graph_value)
        val lineGraphicView = action.fragment.rootView?.findViewById<LineGraphicView>(R.id.line_chart_up)
        val yRawData = lineGraphicView?.yRawData
        val size = yRawData?.size?:0
        // If the chart has fewer than 13 raw points, the same value goes to updateLineGraphicView
        // a second time. A missing chart view or null data counts as 0 points.
        if (size < 13) {
            action.fragment.updateLineGraphicView(upload_graph_value)
        }

        action.fragment.resetDashBoard(true)
        action.fragment.rootView?.findViewById<ImageView>(R.id.upload_speed_arrow)?.clearAnimation()
        action.fragment.rootView?.findViewById<LinearLayout>(R.id.upload_animation_view)?.visibility = View.GONE
        action.fragment.rootView?.findViewById<ImageView>(R.id.download_speed_progress)?.clearAnimation()
        action.fragment.rootView?.findViewById<TextView>(R.id.content_up_text)?.visibility = View.VISIBLE
        // Zero or a negative speed shows a literal "0" rather than a converted value.
        if (action.fragment.historyData.up <= 0) {
            action.fragment.rootView?.findViewById<TextView>(R.id.content_up_text)?.text = "0"
        } else {
            action.fragment.rootView?.findViewById<TextView>(R.id.content_up_text)?.text = Tools.formateKbpsToTarget(action.fragment.historyData.up.toString(), action.fragment.app_unit)
        }
        Logger.d("" + action.totalSpeed + " formate:" + formateUploadSpeed)
    }

}
