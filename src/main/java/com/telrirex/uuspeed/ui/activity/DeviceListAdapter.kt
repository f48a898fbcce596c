/*
 * Binds a list of IpMessage entries to list rows that each show the entry's ip and name. getView
 * inflates devices_item only when no recycled view is passed in, and keeps the row's two TextViews
 * in a ViewHolder so that later calls can skip the lookups.
 */
package com.telrirex.uuspeed.ui.activity

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.mvp.model.bean.IpMessage

/**
 *  设备列表展示的适配器
 */
class DeviceListAdapter(val context: Context, var deviceDatas: List<IpMessage>) : BaseAdapter() {

    /**
     * The row count follows deviceDatas, so assigning a new list changes what the next layout pass
     * shows.
     */
    override fun getCount(): Int = deviceDatas.size

    override fun getItem(position: Int): Any = ""

    /**
     * The row id is the position itself, so row 3 has id 3.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: ViewHolder
        val view: View = if (convertView == null) {
            val contentView = LayoutInflater.from(context).inflate(R.layout.devices_item, null)
            holder = ViewHolder(
                contentView.findViewById(R.id.device_item_ip),
                contentView.findViewById(R.id.device_item_name)
            )
            // The holder is stored as the tag so that a recycled row can reach its TextViews
            // without findViewById. The cast on the recycled path depends on every row having been
            // built here.
            contentView.tag = holder
            contentView
        } else {
            holder = convertView.tag as ViewHolder
            convertView
        }
        val device = deviceDatas[position]
        holder.ip.text = device.ip
        holder.name.text = device.name
        return view
    }

    inner class ViewHolder(var ip: TextView, var name: TextView)
}
