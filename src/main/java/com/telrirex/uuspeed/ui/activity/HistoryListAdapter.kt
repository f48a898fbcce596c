/*
 * Adapts a mutable list of HistoryData into rows of the history_item layout. sort reorders that
 * same list in place and refreshes the view. getView reads each row's time, network label and two
 * speed values from that list, and shows the speeds in the unit held by the app_unit preference
 * property.
 */
package com.telrirex.uuspeed.ui.activity

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.mvp.model.bean.HistoryData
import com.telrirex.uuspeed.utils.HistoryComparator
import com.telrirex.uuspeed.utils.Preference
import com.telrirex.uuspeed.utils.Tools

import java.util.Collections

/**
 * 测速历史记录列表适配器
 *
 */
class HistoryListAdapter(val context: Context, var historyDatas: MutableList<HistoryData>) : BaseAdapter() {

    var app_unit by Preference("app_unit", "Mbps")  // 默认单位为 Mbps

    /**
     * Holds the comparator that sort applied most recently.
     */
    var comparator = HistoryComparator(1, true)

    fun sort(comparator: HistoryComparator) {
        // Sorts the caller's list object itself, so any other holder of historyDatas sees the new
        // order; notifyDataSetChanged then redraws the rows.
        Collections.sort(historyDatas, comparator)
        this.comparator = comparator
        notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: ViewHolder

        // A recycled row is reused when one is given. Only newly inflated rows get a ViewHolder
        // stored in their tag, so the tag cast below holds for every recycled row.
        view = convertView ?: LayoutInflater.from(context).inflate(R.layout.history_item, null)

        if (convertView == null) {

            holder = ViewHolder(
                    view.findViewById(R.id.historyTime1) as TextView,
                    view.findViewById(R.id.historyNetText) as TextView,
                    view.findViewById(R.id.historyDown) as TextView,
                    view.findViewById(R.id.historyUp) as TextView
            )
            view.tag = holder
        } else {
            holder = view.tag as ViewHolder
        }

        val data = historyDatas[position]

        // Each '-' in the day text becomes 月, then 日 and a newline follow, so a day text a-b shows
        // as a月b日 above the hour text.
        holder.time.text = Tools.getInstance().formatDayTime(data.time).replace("-", "月") + "日\n" + Tools.getInstance().formatChineseHourTime(data
                .time)
        if (data.netType != "WIFI") {
            holder.nettype.text = HistoryComparator.getNetString(data)
        } else {
            holder.nettype.text = data.operator + HistoryComparator.getNetString(data)
        }

        holder.down.text = Tools.formateKbpsToTarget(data.down.toString(), app_unit)
        holder.up.text = Tools.formateKbpsToTarget(data.up.toString(), app_unit)


        return view
    }

    override fun getCount(): Int {
        return historyDatas.size
    }

    override fun getItem(position: Int): Any {
        return historyDatas[position].id
    }

    /**
     * Ids are positions, so an item's id changes after each sort.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


    fun update(data: HistoryData) {
    }

    inner class ViewHolder(var time: TextView, var nettype: TextView, var down: TextView, var up: TextView)

}
