/*
 * Binds a list of PermissionBean rows to a ListView, each row showing a title, a subtitle and a
 * status text. Rows are recycled through a ViewHolder kept in the view's tag. The status is looked
 * up live through EasyPermissions on every bind, so re-rendering the list shows the current grant
 * state without the beans storing it.
 */
package com.telrirex.uuspeed.ui.activity

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.mvp.model.bean.PermissionBean

import pub.devrel.easypermissions.EasyPermissions

/**
 * mDatas is a var; if it is replaced, the list shows the new data only after the adapter is told
 * its data changed.
 */
class PermissionListAdapter(val context: Context, var mDatas: List<PermissionBean>) : BaseAdapter() {


    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        var viewHolder: ViewHolder? = null
        // A fresh row is inflated only when no recycled view is offered; its three TextViews are
        // found once and cached in the tag.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.permission_item, null)

            val tvTitle = view
                    .findViewById<View>(R.id.permission_title) as TextView
            val tvSubTitle = view
                    .findViewById<View>(R.id.permission_subtitle) as TextView
            val tvStatus = view
                    .findViewById<View>(R.id.permission_status) as TextView
            viewHolder = ViewHolder(tvTitle, tvSubTitle, tvStatus)
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = view.tag as ViewHolder
        }
        val bean = mDatas[position]
        viewHolder.title.text = bean.title
        viewHolder.subtitle.text = bean.subTitle
        // A granted permission gets the allowed label in base_blue; otherwise the row shows the
        // settings label in white.
        if (EasyPermissions.hasPermissions(context, bean.permission)) {
            viewHolder.status.text = "已允许"
            viewHolder.status.setTextColor(ContextCompat.getColor(context, R.color.base_blue))
        } else {
            viewHolder.status.text = "权限设置"
            viewHolder.status.setTextColor(ContextCompat.getColor(context, R.color.white))
        }

        return view
    }

    override fun getItem(position: Int): Any {
        // This returns the position itself, not the bean, so callers must index mDatas themselves.
        return position
    }

    override fun getCount(): Int {
        return mDatas.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


    inner class ViewHolder(var title: TextView, var subtitle: TextView, var status: TextView)
}
