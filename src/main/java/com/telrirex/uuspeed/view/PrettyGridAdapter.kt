/*
 * Feeds the tools grid, turning each ToolsGridBean in gridDataList into one cell that shows its
 * icon and title, plus a lock icon on a tinted background when that tool's lock flag is set.
 * getView inflates a cell only when no view is passed in for reuse, keeps its four child views in
 * a ViewHolder stored as the view's tag, and rebinds that holder on every call. Theme type 4 and
 * the bold flag, both read from UUSpeedApplication, decide how the icon, the text and the lock
 * styling are drawn.
 */
package com.telrirex.uuspeed.view

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.mvp.model.bean.ToolsGridBean
import com.telrirex.uuspeed.utils.DisplayManager
import com.telrirex.uuspeed.utils.Tools

/**
 * getCount, getItem and getView all index straight into gridDataList, so they depend on the same
 * list size.
 */
class PrettyGridAdapter(var context: Context, val grid: PrettyGridView, var gridDataList: ArrayList<ToolsGridBean>) : BaseAdapter() {

    /**
     * Returns the bean itself, and getView casts it back to ToolsGridBean. Any index outside 0
     * until getCount throws.
     */
    override fun getItem(position: Int): Any {
        return gridDataList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return gridDataList.size
    }


    /**
     * convertView may be a cell recycled from another item. Because of that, every branch below
     * sets the icon, typeface, lock visibility and background again instead of relying on layout
     * defaults.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView

        val holder: ViewHolder
        if (convertView == null) {
            // The cell is inflated without a parent, so the root's XML layout params are dropped.
            // The AbsListView.LayoutParams set below supply its size instead.
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_tools_grid_item, null)

            val item_iv = convertView!!.findViewById(R.id.iv_item) as ImageView
            val item_tv = convertView!!.findViewById(R.id.tv_item) as TextView
            val item_iv_lock = convertView!!.findViewById(R.id.iv_item_lock) as ImageView
            val grid_item_bg = convertView!!.findViewById(R.id.grid_item_bg) as RelativeLayout

            holder = ViewHolder(item_iv,item_tv,item_iv_lock,grid_item_bg)
            // Storing the holder as the tag lets the reuse branch skip the four findViewById
            // lookups.
            convertView!!.tag = holder
        } else {
            holder = convertView!!.getTag() as ViewHolder
        }
        // Each cell is a third of the screen width tall
        val h = DisplayManager.screenWidth!! / 3
        // The cell fills its column and has a fixed height. On a 1080 px wide screen that gives
        // 360 px cells, which matches the row spacing PrettyGridView uses for its dashed lines
        // when the grid spans the full screen width.
        convertView!!.setLayoutParams(AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h))
        val bean = getItem(position) as ToolsGridBean

        // Under theme 4, a nonzero resId gets the theme-adjusted drawable and a grey title. Any
        // other case, including resId 0, sets the raw resource as the icon's background and leaves
        // the text colour as it was.
        if (UUSpeedApplication.themeType==4&&bean.resId!=0){
            holder.item_iv.setImageDrawable(Tools.getInstance().changeThemeDrawable(context, bean.resId))
            holder.item_tv.setTextColor(ContextCompat.getColor(context,R.color.light_mode_grey_70))
        }else{
            holder.item_iv.setBackgroundResource(bean.resId)
        }

        holder.item_tv.setText(bean.title)
        // Both branches set a typeface, so a recycled cell never keeps the previous item's weight.
        if (UUSpeedApplication.is_bold==1){
            holder.item_tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
        }else{
            holder.item_tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
        }
        // Matching is on the displayed title. Three tools are compared with localized string
        // resources, and the fourth with a fixed literal, which matches only when the bean title
        // equals it exactly. Each matched tool checks its own lock flag through isLock. A locked
        // tool shows the lock icon over a tinted background, while an unlocked one hides the icon
        // and clears the background.
        when (bean.title) {
            UUSpeedApplication.context.getString(R.string.tools_ping_test) -> if (UUSpeedApplication.isLock(UUSpeedApplication.pinglock)) {
                holder.item_iv_lock.setVisibility(View.VISIBLE)
                // Under theme 4 the lock icon is set as an image drawable with one tint colour.
                // Otherwise it is set as a background resource with a different background colour.
                if (UUSpeedApplication.themeType==4){
                    holder.item_iv_lock.setImageDrawable(Tools.getInstance().changeThemeDrawable(context, R.drawable.tools_icon_lock))
                    holder.grid_item_bg.setBackgroundResource(R.color.light_mode_alpha_2)
                }else{
                    holder.item_iv_lock.setBackgroundResource(R.drawable.tools_icon_lock)
                    holder.grid_item_bg.setBackgroundResource(R.color.tools_grid_item_lock_bg)
                }


            } else {
                holder.item_iv_lock.setVisibility(View.GONE)
                holder.grid_item_bg.setBackgroundResource(android.R.color.transparent)
            }
            UUSpeedApplication.context.getString(R.string.tools_game_test) -> if (UUSpeedApplication.isLock(UUSpeedApplication.gamelock)) {
                holder.item_iv_lock.setVisibility(View.VISIBLE)
                if (UUSpeedApplication.themeType==4){
                    holder.item_iv_lock.setImageDrawable(Tools.getInstance().changeThemeDrawable(context, R.drawable.tools_icon_lock))
                    holder.grid_item_bg.setBackgroundResource(R.color.light_mode_alpha_2)
                }else{
                    holder.item_iv_lock.setBackgroundResource(R.drawable.tools_icon_lock)
                    holder.grid_item_bg.setBackgroundResource(R.color.tools_grid_item_lock_bg)
                }

            } else {
                holder.item_iv_lock.setVisibility(View.GONE)
                holder.grid_item_bg.setBackgroundResource(android.R.color.transparent)
            }
            UUSpeedApplication.context.getString(R.string.tools_vidio_test) -> if (UUSpeedApplication.isLock(UUSpeedApplication.videolock)) {
                holder.item_iv_lock.setVisibility(View.VISIBLE)
                if (UUSpeedApplication.themeType==4){
                    holder.item_iv_lock.setImageDrawable(Tools.getInstance().changeThemeDrawable(context, R.drawable.tools_icon_lock))
                    holder.grid_item_bg.setBackgroundResource(R.color.light_mode_alpha_2)
                }else{
                    holder.item_iv_lock.setBackgroundResource(R.drawable.tools_icon_lock)
                    holder.grid_item_bg.setBackgroundResource(R.color.tools_grid_item_lock_bg)
                }

            } else {
                holder.item_iv_lock.setVisibility(View.GONE)
                holder.grid_item_bg.setBackgroundResource(android.R.color.transparent)
            }
            "流量消耗" -> if (UUSpeedApplication.isLock(UUSpeedApplication.trafficlock)) {
                holder.item_iv_lock.setVisibility(View.VISIBLE)
                if (UUSpeedApplication.themeType==4){
                    holder.item_iv_lock.setImageDrawable(Tools.getInstance().changeThemeDrawable(context, R.drawable.tools_icon_lock))
                    holder.grid_item_bg.setBackgroundResource(R.color.light_mode_alpha_2)
                }else{
                    holder.item_iv_lock.setBackgroundResource(R.drawable.tools_icon_lock)
                    holder.grid_item_bg.setBackgroundResource(R.color.tools_grid_item_lock_bg)
                }

            } else {
                holder.item_iv_lock.setVisibility(View.GONE)
                holder.grid_item_bg.setBackgroundResource(android.R.color.transparent)
            }
            else -> {
                holder.item_iv_lock.setVisibility(View.GONE)
                holder.grid_item_bg.setBackgroundResource(android.R.color.transparent)
            }
        }
        return convertView
    }

    inner class ViewHolder(val item_iv: ImageView, val item_tv: TextView, val item_iv_lock: ImageView, val grid_item_bg: RelativeLayout)
}
