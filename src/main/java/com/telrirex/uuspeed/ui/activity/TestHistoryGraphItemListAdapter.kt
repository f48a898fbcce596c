/*
 * Draws each history entry as one bar of a graph, with a bar height proportional to the entry's
 * download or upload value against maxScale, a formatted value text and a formatted day. show_type
 * picks download (3) or upload (anything else), and tab_unit picks the unit text. selected holds
 * the last tapped position. Tapping a bar records it, rebinds every bar to update highlight colors
 * and opens the history detail screen for that entry's id. The pixel size of a bar is computed in
 * onCreateViewHolder and then read by every bind.
 */
package com.telrirex.uuspeed.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.telrirex.dashboard.DimensionUtils
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.mvp.model.bean.HistoryData
import com.telrirex.uuspeed.utils.Tools

class TestHistoryGraphItemListAdapter(val context: Context,
                                      var datas: List<HistoryData>,
                                      var maxScale: Int,
                                      var show_type: Int,
                                      var tab_unit: Int
    ):RecyclerView.Adapter<TestHistoryGraphItemListAdapter.ViewHolder>() {
    /**
     * Position of the last tapped bar; -1 means no bar is highlighted.
     */
    var selected: Int = -1
    /**
     * Bar box size in pixels, filled in onCreateViewHolder, which runs before the binds that read
     * it.
     */
    var lineGraphHeight: Int = 0
    var lineGraphWidth: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.data_graph_line_result_block, null)
        lineGraphHeight = DimensionUtils.getSizeInPixels(75F, context).toInt()
        lineGraphWidth = DimensionUtils.getSizeInPixels(33F, context).toInt()
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    companion object{
        /**
         * 0 gives MB/s, 1 gives Mbps and 2 gives KB/s; any other code falls back to Mbps.
         */
        fun getTabUnitStr(tab_unit: Int):String{
            var unit = "Mbps"
            when(tab_unit){
                0 -> unit = "MB/s"
                1 -> unit = "Mbps"
                2 -> unit = "KB/s"
            }
            return unit
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val unit = getTabUnitStr(tab_unit)
        var kbStr : String
        var kbVal = 0.toDouble()
        // show_type 3 selects the download value; every other value selects the upload value.
        if (show_type == 3){
            kbStr = Tools.formateKbpsToTarget(datas.get(position).down.toString() , unit)
            kbVal = datas.get(position).down
        }else{
            kbStr = Tools.formateKbpsToTarget(datas.get(position).up.toString() , unit)
            kbVal = datas.get(position).up
        }
        // Bar height uses the raw stored value truncated to an integer, whatever unit is chosen
        // for the text.
        val curH = kbVal.toInt()

        // In KB/s the formatted text becomes a whole number, for example 512.75 becomes 512; the
        // value is truncated, not rounded.
        if (unit.equals("KB/s")){
            kbStr = kbStr.toDouble().toInt().toString()
        }

        var tSize  = 10F
        // Shrinks the text when the scale is longer than six digits. For example, maxScale
        // 12345678 has 8 digits, so the size is 10 * 6/8 = 7.5.
        if (maxScale.toString().length>6){ //非常大的情况
           val rate: Float = 6 / maxScale.toString().length.toFloat()
            tSize = tSize * rate
        }
        holder.line_show_data_txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP , tSize )
        holder.line_show_data_txt.setText(kbStr)
        // Height is lineGraphHeight * curH / maxScale in integer arithmetic, with the
        // multiplication first so small ratios are not lost. For example, 200 px, curH 50 and
        // maxScale 100 give 100 px.
        val layoutParams = LinearLayout.LayoutParams(lineGraphWidth , lineGraphHeight*curH/maxScale)
        holder.line_show_data.setLayoutParams(layoutParams)
        holder.line_show_date.setText(Tools.getInstance().formatDayTime(datas.get(position).time))

        // Every branch sets all three colors, so a recycled holder never keeps another row's
        // highlight. In light mode the selected and unselected colors are the same; only dark mode
        // shows the selection.
        if (selected == position){
            if (show_type == 3) {
                if (UUSpeedApplication.isLightMode()) {
                    holder.line_show_data_txt.setTextColor(Color.parseColor("#B4000000"))
                    holder.line_show_date.setTextColor(Color.parseColor("#B4000000"))
                    holder.line_show_data.setBackgroundColor(Color.parseColor("#FF132E7B"))
                } else {
                    holder.line_show_data_txt.setTextColor(Color.parseColor("#FF4196F7"))
                    holder.line_show_date.setTextColor(Color.parseColor("#FF4196F7"))
                    holder.line_show_data.setBackgroundColor(Color.parseColor("#FF4196F7"))
                }
            }else{
                if (UUSpeedApplication.isLightMode()){
                    holder.line_show_data_txt.setTextColor(Color.parseColor("#B4000000"))
                    holder.line_show_date.setTextColor(Color.parseColor("#B4000000"))
                    holder.line_show_data.setBackgroundColor(Color.parseColor("#FF27D55B"))
                }else{
                    holder.line_show_data_txt.setTextColor(Color.parseColor("#FF63CDAA"))
                    holder.line_show_date.setTextColor(Color.parseColor("#FF63CDAA"))
                    holder.line_show_data.setBackgroundColor(Color.parseColor("#FF63CDAA"))
                }
            }
        }else{
            if (show_type == 3) {
                if (UUSpeedApplication.isLightMode()) {
                    holder.line_show_data_txt.setTextColor(Color.parseColor("#B4000000"))
                    holder.line_show_date.setTextColor(Color.parseColor("#B4000000"))
                    holder.line_show_data.setBackgroundColor(Color.parseColor("#FF132E7B"))
                } else {
                    holder.line_show_data_txt.setTextColor(Color.parseColor("#99ffffff"))
                    holder.line_show_date.setTextColor(Color.parseColor("#99ffffff"))
                    holder.line_show_data.setBackgroundColor(Color.parseColor("#C04196F7"))
                }
            }else{
                if (UUSpeedApplication.isLightMode()){
                    holder.line_show_data_txt.setTextColor(Color.parseColor("#B4000000"))
                    holder.line_show_date.setTextColor(Color.parseColor("#B4000000"))
                    holder.line_show_data.setBackgroundColor(Color.parseColor("#FF27D55B"))
                }else{
                    holder.line_show_data_txt.setTextColor(Color.parseColor("#99ffffff"))
                    holder.line_show_date.setTextColor(Color.parseColor("#99ffffff"))
                    holder.line_show_data.setBackgroundColor(Color.parseColor("#C063CDAA"))
                }
            }
        }
        // The listener captures the position from this bind. notifyDataSetChanged rebinds all
        // rows, so the old highlight clears and the new one applies, and the entry's id is passed
        // under the "dbId" extra.
        holder.main_data_graph_ll.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                selected = position
                notifyDataSetChanged()
                val intent = Intent(context , HistoryDetailActivity::class.java )
                intent.putExtra("dbId" , datas.get(position).id)
                context.startActivity(intent)
            }
        })
    }

    /**
     * Looks up the four child views once per inflated view; main_data_graph_ll is the tap target.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view){
        var main_data_graph_ll: LinearLayout
        var line_show_data: LinearLayout
        var line_show_data_txt: TextView
        var line_show_date :TextView
        init {
            main_data_graph_ll = view.findViewById<View>(R.id.main_data_graph_ll) as LinearLayout
            line_show_data = view.findViewById<View>(R.id.line_show_data) as LinearLayout
            line_show_data_txt = view.findViewById<View>(R.id.line_show_data_txt) as TextView
            line_show_date = view.findViewById<View>(R.id.line_show_date) as TextView
        }
    }
}
