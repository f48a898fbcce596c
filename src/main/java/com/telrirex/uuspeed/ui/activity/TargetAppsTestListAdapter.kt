/*
 * Supplies an AdapterView with one row per target app's latency result. Each row shows a
 * round-cornered icon, the title, the millisecond value, a colored rating label, and an open
 * button for rows that carry a package name. calcPingLevel maps a millisecond value to one of four
 * levels, and getView turns that level into a background and a label. sort regroups and reorders
 * the datas array, and refreshDatas patches one result by index and title and then redraws.
 * Because refreshDatas looks items up by index, indices refer to the order left by the latest
 * sort.
 */
package com.telrirex.uuspeed.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.core.graphics.drawable.RoundedBitmapDrawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory

import com.telrirex.dashboard.DimensionUtils
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.mvp.model.bean.TargetTestBean

/**
 * Adapter showing the latency test result of each target app.
 */
class TargetAppsTestListAdapter(val context: Context, var datas: Array<TargetTestBean>) : BaseAdapter() {

    /**
     * These are the level codes returned by calcPingLevel; getView styles PING_BAD and PING_FAILED
     * alike.
     */
    companion object{
        const val PING_GREAT = 0 //..70ms
        const val PING_GOOD = 1 //70..150ms
        const val PING_BAD = 2 //150ms..
        const val PING_FAILED = 3 //unknown

        /**
         * Non-positive values count as failed. 70 still counts as great, 71 to 149 as good, and
         * 150 and up as bad. For example, 150 gives PING_BAD and 0 gives PING_FAILED.
         */
        fun calcPingLevel(ms: Int): Int{
            return if(ms > 0){
                if(ms <= 70){
                    PING_GREAT
                }else if(ms < 150){
                    PING_GOOD
                }else{
                    PING_BAD
                }
            }else{
                PING_FAILED
            }
        }
    }

    /**
     * Rebuilds datas with apps that have a package name first, then those without, each group
     * ascending by result. Items with an empty package name whose title equals the inner literal
     * are dropped, so getCount can shrink. It does not call notifyDataSetChanged itself. Example:
     * results app 40, app 20, no-package 10 become 20, 40, 10.
     */
    fun sort(){
        val ts : ArrayList<TargetTestBean> = ArrayList()
        val gs : ArrayList<TargetTestBean> = ArrayList()
        val bs : ArrayList<TargetTestBean> = ArrayList()
        //分两组分别排序后合并
        for (item in datas){
            if (item.packageName == ""){
                if (item.title != "百度地址"){
                    bs.add(item)
                }
            }else{
                gs.add(item)
            }
        }
        // sortBy is stable, so equal results keep their previous relative order.
        gs.sortBy{ it.result }
        bs.sortBy{ it.result }
        ts.addAll(gs)
        ts.addAll(bs)
        datas = ts.toTypedArray()
    }

    /**
     * Updates only if idx is in range and the item there still has the given title, so a stale
     * index after a reorder changes nothing. Any other call is silently ignored.
     */
    fun refreshDatas(idx : Int ,title:String , result: Int){
        if (idx < 0 || idx >= datas.size) return
        if (datas[idx].title == title) {
            datas[idx].result = result
            notifyDataSetChanged()
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: ViewHolder
        var vv: View
        // Uses the holder pattern: on first use it inflates the row and caches the child views in
        // the tag, and it reuses them when a recycled row comes back.
        if (convertView == null) {
            vv = LayoutInflater.from(context).inflate(R.layout.target_apps_test_item, null)
            holder = ViewHolder(
                vv.findViewById(R.id.target_app_icon),
                vv.findViewById(R.id.target_app_title),
                vv.findViewById(R.id.target_app_result),
                vv.findViewById(R.id.target_app_stats),
                vv.findViewById(R.id.target_app_open))
            vv.tag = holder
        } else {
            vv = convertView
            holder = vv.tag as ViewHolder
        }
        val bean = datas[position]
        // Decodes the bitmap from bean.resId on every bind and wraps it with corners rounded by a
        // 15-unit size converted to pixels.
        val roundedBitmapDrawable : RoundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.resources, BitmapFactory.decodeResource(context.resources,bean.resId))
        roundedBitmapDrawable.setCornerRadius(DimensionUtils.getSizeInPixels(15F, context).toFloat())
        roundedBitmapDrawable.setAntiAlias(true)
        holder.icon.setImageDrawable(roundedBitmapDrawable)
        holder.titile.setText(bean.title)
        // Only values from 1 to 999 are shown as they are; 0, negatives and anything above 999 all
        // display the 999 cap.
        if (bean.result <= 999 && bean.result >0){
            holder.result.setText(bean.result.toString() + "ms" )
        }else{
            holder.result.setText("999" + "ms" )
        }
        // A recycled row may still hold another row's launcher, so this case swaps in the no-op
        // listener as well as hiding the button.
        if (bean.packageName == ""){
            holder.open.visibility = View.GONE
            holder.open.setOnClickListener(NoOpOnClickListener)
        }else{
            holder.open.visibility = View.VISIBLE
            holder.open.setOnClickListener (object:View.OnClickListener{
                override fun onClick(view: View?) {
                    // The launch intent is looked up at click time; if the package has no
                    // launchable activity, the lookup yields null and the click does nothing.
                    val launchIntent: Intent? =
                        context.getPackageManager().getLaunchIntentForPackage(bean.packageName)
                    if (launchIntent != null) {
                        context.startActivity(launchIntent)
                    }
                }
            })
        }
        // The rating comes from the raw result, not the capped text. For example, 1200 shows 999ms
        // with the PING_BAD style, and -1 shows 999ms with the PING_FAILED style.
        when (calcPingLevel(bean.result)) {
            PING_GREAT -> {
                //green
                holder.stats.setBackgroundResource(R.drawable.target_apps_test_item_corners_stroke_green)
                holder.stats.setText("极好")
            }
            PING_GOOD -> {
                //yellow
                holder.stats.setBackgroundResource(R.drawable.target_apps_test_item_corners_stroke_yellow)
                holder.stats.setText("良好")
            }
            PING_BAD, PING_FAILED -> {
                //red
                holder.stats.setBackgroundResource(R.drawable.target_apps_test_item_corners_stroke_red)
                holder.stats.setText("较差")
            }
        }
        return vv
    }

    override fun getItem(position: Int): Any {
        return datas[position]
    }

    /**
     * The id is the position, so ids change when sort reorders the items.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return datas.size
    }

    inner class ViewHolder(var icon: ImageView , var titile: TextView , var result: TextView , var stats: TextView , var open: TextView)
}
