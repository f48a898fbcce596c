/*
 * Binds saved ping-test records to a ListView, one row per PingTestHistoryData. Each row shows a
 * two-line date and time, the loss percentage, the sent and received counts, the target url, and
 * the max, average and min times with an " ms" suffix. Views are recycled through a ViewHolder
 * stored in the row's tag, and the text is formatted with the Tools helpers.
 */
package com.telrirex.uuspeed.ui.activity

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.mvp.model.bean.PingTestHistoryData
import com.telrirex.uuspeed.utils.Tools

class PingHistoryListAdapter(val context: Context, var datas: List<PingTestHistoryData>) : BaseAdapter() {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        var viewHolder: ViewHolder? = null
        // A new row is inflated and its eight TextViews cached only when no recycled view is
        // offered; a recycled view supplies its holder from the tag.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.ping_history_item, null)
            viewHolder = ViewHolder(view.findViewById<View>(R.id.ping_history_time) as TextView,
                    view.findViewById<View>(R.id.ping_history_loss) as TextView,
                    view.findViewById<View>(R.id.ping_history_send) as TextView,
                    view.findViewById<View>(R.id.ping_history_recive) as TextView,
                    view.findViewById<View>(R.id.ping_history_url) as TextView,
                    view.findViewById<View>(R.id.ping_history_max) as TextView,
                    view.findViewById<View>(R.id.ping_history_avg) as TextView,
                    view.findViewById<View>(R.id.ping_history_min) as TextView)
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = view.tag as ViewHolder
        }
        val hostoryData = datas[position]
        // The date text from formatDayTime has its "-" replaced with the month character, followed
        // by the day character and a line break; for example, "03-15" becomes "03月15日". The
        // Chinese-style hour time is placed on the second line.
        viewHolder!!.time.text = Tools.getInstance().formatDayTime(hostoryData.time).replace("-", "月", false) + "日\n" + Tools.getInstance().formatChineseHourTime(hostoryData.time)
        // The guard avoids dividing by zero when nothing was sent, so the row shows "0%".
        // Otherwise loss is turned into a Double before the division, so 1 lost of 3 sent gives
        // 33.33… rather than 0, and that value goes through Tools.Number2.
        if (hostoryData.send != 0) {
            viewHolder!!.loss.text = Tools.Number2(hostoryData.loss.toDouble() * 100 / hostoryData.send).toString() + "%"
        } else {
            viewHolder!!.loss.text = "0%"
        }
        viewHolder!!.send.text = hostoryData.send.toString()
        viewHolder!!.recive.text = hostoryData.revice.toString()
        viewHolder!!.url.text = hostoryData.url
        viewHolder!!.max.text = hostoryData.max.toString() + " ms"
        viewHolder!!.avg.text = hostoryData.avg.toString() + " ms"
        viewHolder!!.min.text = hostoryData.min.toString() + " ms"
        return view
    }

    override fun getItem(position: Int): Any {
        // Unlike the permission adapter, this returns the record itself, so click handlers can
        // read it directly.
        return datas[position]
    }

    override fun getCount(): Int {
        return datas.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    inner class ViewHolder(var time: TextView, var loss: TextView, var send: TextView, var recive: TextView, var url: TextView, var max: TextView, var avg: TextView, var min: TextView)
}
