/*
 * Shows speed-test traffic history in an expandable list with one group per formatted day. The
 * constructor groups the records by day into childData, and the init block orders the day keys
 * newest first in expandableListTitle. The group and child callbacks index records by their
 * position in expandableListTitle. Views are recycled through holder objects kept in each view's
 * tag.
 */
package com.telrirex.uuspeed.ui.activity

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView

import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.mvp.model.bean.TrafficTestHistoryData
import com.telrirex.uuspeed.utils.Tools

class TrafficHistoryListAdapter(val context: Context,var datas: List<TrafficTestHistoryData>) :BaseExpandableListAdapter(){

    /**
     * Built once at construction from the datas passed in, so assigning datas later leaves the
     * groups unchanged.
     */
    var childData= convertChildData(datas )
    /**
     * HashMap keys come out in no fixed order, which is why init sorts this list.
     */
    var expandableListTitle = ArrayList(childData.keys)

    /**
     * Walks the records once and buckets each under the string that Tools.formatYearDayTime makes
     * from its time, so records sharing a key keep their input order within the bucket.
     */
    private fun convertChildData(datas:List<TrafficTestHistoryData>):HashMap<String,List<TrafficTestHistoryData>>{
        var convertData = HashMap<String,List<TrafficTestHistoryData>>()
        for (data:TrafficTestHistoryData in datas){
            val time = data.time
            val formatYearDayTime =Tools.getInstance().formatYearDayTime(time)
            if(convertData.containsKey(formatYearDayTime)){
                (convertData.get(formatYearDayTime) as ArrayList).add(data)
            }else{
                var item = ArrayList<TrafficTestHistoryData>()
                item.add(data)
                convertData.put(formatYearDayTime,item)
            }
        }
        return convertData
    }

    init {
        // Most recent day first
        if(expandableListTitle!!.size > 1) {
            // Sorts on the long that Tools.formatYearDayLong derives from each key, because plain
            // string order of the keys need not match time order.
            expandableListTitle!!.sortByDescending { Tools.getInstance().formatYearDayLong(it) }
        }
    }

    override fun getGroupCount(): Int {
        return expandableListTitle.size
    }
    override fun getChildrenCount(groupPosition: Int): Int {
        // Every title came from childData's keys, so this lookup always finds a bucket.
        return childData.get(expandableListTitle.get(groupPosition) )!!.size
    }
    override fun getGroup(groupPosition: Int): String {
        return expandableListTitle.get(groupPosition)
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return childData.get(expandableListTitle.get(groupPosition))!!.get(childPosition)
    }

    /**
     * Ids are plain positions and hasStableIds returns false, so an id follows the position rather
     * than the record.
     */
    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        val holder : ViewHolderParents
        // A new row is inflated only when no recycled view is offered, and its holder is stored in
        // the tag for later reuse.
        if(convertView == null){
            convertView = View.inflate(context, R.layout.traffic_parents_item, null)
            holder = ViewHolderParents(convertView.findViewById(R.id.tv_traffic_history_title))
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolderParents
        }

        holder.title.text = getParenetsTitlsText(getGroup(groupPosition))
        return convertView!!
    }

    private fun getParenetsTitlsText(group:String):String{
        var subData = childData.get(group)
        if(subData == null){
            return ""
        }
        var kbtotal = 0.0
        for (item :TrafficTestHistoryData in subData!!.iterator()){
            kbtotal += item.totalTraffic
        }
        return "${group}  共消耗了  ${Tools.formatDouble(kbtotal/1024/1024,2)}  MB"
    }

    override fun getChildView(listPosition: Int, expandedListPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        val holder : ViewHolder
        // Reuses the recycled view and its tagged holder when one is given, so findViewById runs
        // only for newly inflated rows.
        var convertView: View = if(convertView == null) {
            val inflater = LayoutInflater.from(context)
            val newView = inflater.inflate(R.layout.traffic_history_item, null)
            holder = ViewHolder(
                    newView.findViewById(R.id.ping_history_time),
                    newView.findViewById(R.id.traffic_history_ip_value),
                    newView.findViewById(R.id.traffic_history_isp_value),
                    newView.findViewById(R.id.traffic_history_time_count),
                    newView.findViewById(R.id.traffic_history_total),
                    newView.findViewById(R.id.traffic_history_speed)
            )
            newView.tag = holder

            newView
        } else {
            holder = convertView.tag as ViewHolder
            convertView
        }


        val your_array_list = getChild(listPosition, expandedListPosition) as TrafficTestHistoryData
        holder.time.text =  Tools.getInstance().formatHourTime(your_array_list.time)
        holder.ip.text = your_array_list.ip
        holder.isp.text = your_array_list.isp
        holder.time_count.text = Tools.getInstance().getTimeFormat(your_array_list.countTime)
        var totalSpannable =   SpannableString( Tools.getInstance().getTrafficFormat(your_array_list.totalTraffic))
        // Shrinks the last two characters of the formatted traffic text to 30 percent size.
        totalSpannable.setSpan(
                RelativeSizeSpan(0.3f), totalSpannable.length - 2, totalSpannable.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        holder.totalTraffic.text = totalSpannable

        var txt2 = your_array_list.speed.toString()
        val spanAble2 = SpannableString(txt2)
        // Only speed strings ending in "B/s" get a span, which shrinks the last four characters to
        // 80 percent. For "12.5KB/s" the span runs from 4 to 8 and covers "KB/s".
        if (txt2.endsWith("B/s")) {
            spanAble2.setSpan(
                    RelativeSizeSpan(0.8f), spanAble2.length - 4, spanAble2.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }
        holder.speed.text = spanAble2

        return convertView
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    /**
     * Caches the group row's title view so recycled rows skip the view lookup.
     */
    inner class ViewHolderParents ( var title: TextView)
    inner class ViewHolder(var time: TextView,var ip:TextView,var isp: TextView,
                                   var time_count: TextView,var totalTraffic:TextView,
                                   var speed: TextView)
}
