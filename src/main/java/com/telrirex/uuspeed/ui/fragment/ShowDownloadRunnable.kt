/*
 * Runs after a download measurement completes. It stores the rounded speed in the fragment's
 * history record and settles the network label. It then moves the screen from the download phase
 * to the upload phase. The fragment and the raw total speed come from the DownloadValueAction it
 * wraps. The stored value feeds the line graph and the result text before the dashboard is reset,
 * the download animation is hidden and the upload animation is shown.
 */
package com.telrirex.uuspeed.ui.fragment

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.orhanobut.logger.Logger
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.utils.Tools

internal class ShowDownloadRunnable(private val outer: DownloadValueAction):Runnable{
    override fun run() {
        // Stored first because every later conversion reads down from historyData, not from the
        // raw total.
        outer.speedTestFragment.historyData.down = Tools.Number2(outer.totalSpeed)
        Logger.d("Down:" + outer.speedTestFragment.historyData.down)
        // A WIFI label is left unchanged; any other type rewrites the label, and LTE is first
        // split into 5G or 4G.
        if (outer.speedTestFragment.historyData.netType != "WIFI") {
            val down_mb =
                Tools.formateKbpsToTarget(outer.speedTestFragment.historyData.down.toString(), outer.speedTestFragment.app_unit)
            // LTE faster than 150 Mbps is reported as 5G
            if (outer.speedTestFragment.historyData.netType == "LTE") {
                // Compared in Mbps whatever the display unit: 200 Mbps turns LTE into 5G, while
                // exactly 150 stays 4G because the test is strictly greater.
                if (Tools.formateKbpsToTarget(
                        outer.speedTestFragment.historyData.down.toString(),
                        "Mbps"
                    ).toDouble() > 150
                ) {
                    outer.speedTestFragment.historyData.netType = "5G"
                    outer.speedTestFragment.rootView?.findViewById<TextView>(R.id.testing_tips_net_name)?.let {
                        it.text = outer.speedTestFragment.historyData.netType
                    }

                } else {
                    outer.speedTestFragment.historyData.netType = "4G"
                    outer.speedTestFragment.rootView?.findViewById<TextView>(R.id.testing_tips_net_name)?.let {
                        it.text = outer.speedTestFragment.historyData.netType
                    }

                }
            } else
                outer.speedTestFragment.rootView?.findViewById<TextView>(R.id.testing_tips_net_name)?.let {
                    it.text = outer.speedTestFragment.historyData.netType
                }

        }
        // The graph always receives Mbps, so it does not depend on app_unit.
        outer.speedTestFragment.updateLineGraphicView(
            Tools.formateKbpsToTarget(
                outer.speedTestFragment.historyData.down.toString(),
                "Mbps"
            ).toDouble()
        )
        outer.speedTestFragment.resetDashBoard(true) //reset
        outer.speedTestFragment.rootView?.findViewById<ImageView>(R.id.download_speed_arrow)?.let {
            it.clearAnimation()
        }

        outer.speedTestFragment.rootView?.findViewById<LinearLayout>(R.id.download_animation_view)?.let {
            it.visibility = View.GONE
        }
        outer.speedTestFragment.rootView?.findViewById<ImageView>(R.id.download_speed_progress)?.let {
            it.visibility = View.VISIBLE
        }
        outer.speedTestFragment.rootView?.findViewById<ImageView>(R.id.download_speed_progress)?.let {
            it.clearAnimation()
        }
        outer.speedTestFragment.rootView?.findViewById<TextView>(R.id.content_download_text)?.let {
            it.visibility = View.VISIBLE
        }
        // A zero or negative raw total shows a plain "0" instead of a formatted value in app_unit.
        if (outer.totalSpeed <= 0) {
            outer.speedTestFragment.rootView?.findViewById<TextView>(R.id.content_download_text)?.let {
                it.text = "0"
            }

        } else {
            outer.speedTestFragment.rootView?.findViewById<TextView>(R.id.content_download_text)?.let {
                it.text =  Tools.formateKbpsToTarget(
                    outer.speedTestFragment.historyData.down.toString(),
                    outer.speedTestFragment.app_unit
                )
            }

        }
        // Shows the upload animation and hides the upload result text for the upload phase.
        outer.speedTestFragment.rootView?.findViewById<LinearLayout>(R.id.upload_animation_view)?.let {
            it.visibility =  View.VISIBLE
        }
        outer.speedTestFragment.rootView?.findViewById<TextView>(R.id.content_up_text)?.let {
            it.visibility =  View.GONE
        }

    }

}
