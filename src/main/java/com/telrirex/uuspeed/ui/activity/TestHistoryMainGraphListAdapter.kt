/*
 * Binds one row per history group. Each row's title and record-count labels are sized to fit a
 * fixed width. Five axis labels and an average are computed from the group's maximum and average,
 * converted into the selected unit, and a nested horizontal list is filled with the group's
 * entries. show_type picks download (3) or upload (any other value) figures and colors, and
 * tab_unit picks the unit. maxLength is written in onCreateViewHolder and read by both width
 * helpers during binding, and refreshGraph updates both settings and rebinds every row.
 */
package com.telrirex.uuspeed.ui.activity

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.text.InputFilter
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.orhanobut.logger.Logger
import com.telrirex.dashboard.DimensionUtils
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.mvp.model.bean.TestHistoryItemDataBean
import com.telrirex.uuspeed.utils.Tools

class TestHistoryMainGraphListAdapter (val context: Context,var datas: List<TestHistoryItemDataBean>, var show_type: Int, var tab_unit: Int):RecyclerView.Adapter<TestHistoryMainGraphListAdapter.ViewHolder>() {

    /**
     * Pixel budget shared by the title and the count text. It is 0 until the first
     * onCreateViewHolder, then 180 dp converted by DimensionUtils.getSizeInPixels.
     */
    var maxLength = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var v = LayoutInflater.from(context).inflate(R.layout.test_history_data_graph_item, null)
        maxLength = DimensionUtils.getSizeInPixels(180f, context).toInt()
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    // The text width is measured at currentSize; the result is the first size that fits, stepping down by 2, or the first size <= 12.
    private fun computeMaxStringWidth(testType:String, countString:String, currentSize:Float):Float{
        // The recursion stops here even if the text still overflows. From 18 it measures at 18, 16
        // and 14, then returns 12 without measuring.
        if(currentSize <= 12f){
            return currentSize
        }
        val advanceSize = currentSize
        var paint: Paint = Paint()
        // The title is measured at the full size and the count at 0.55 of it, the same ratio
        // onBindViewHolder uses for the two TextViews. Widths are summed one character at a time.
        paint.textSize = DimensionUtils.getSizeInPixels(advanceSize, context).toFloat()
        var textLength = 0f
        for(i in 0..testType.length - 1){
            val c = testType[i]
            textLength += paint.measureText(c.toString())
        }
        paint.textSize = DimensionUtils.getSizeInPixels(advanceSize * 0.55f, context).toFloat()
        for(i in 0..countString.length - 1){
            val c = countString[i]
            textLength += paint.measureText(c.toString())
        }
        if(textLength <= maxLength){
            return advanceSize
        }else{
            return computeMaxStringWidth(testType, countString, currentSize - 2f)
        }
    }

    // Number of characters of testType that fit beside countString at the smallest text size
    private fun computeSmallTextLength(testType:String, countString:String):Int{
        var result = 0
        var paint: Paint = Paint()
        // The count is measured first, so its width is reserved before any title characters are
        // counted.
        paint.textSize = DimensionUtils.getSizeInPixels(12f * 0.55f, context).toFloat()
        var totalLength = maxLength.toFloat()
        for(i in 0..countString.length - 1){
            val c = countString[i]
            totalLength -= paint.measureText(c.toString())
        }
        paint.textSize = DimensionUtils.getSizeInPixels(12f, context).toFloat()
        for(i in 0..testType.length - 1){
            val c = testType[i]
            totalLength -= paint.measureText(c.toString())
            // A character that drives the remainder to zero or below is not counted. For example,
            // with a budget of 500, a count of 100 and 40 per character, nine characters fit and
            // the tenth returns 9.
            if(totalLength <= 0){
                return result
            }
            result += 1
        }
        return result
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The count text is a space, the group size, then the suffix, and it is measured together
        // with the tag.
        var countTypeStr = " " + datas[position].size().toString() + "条记录"
        // Sizing starts at 18 dip and steps down by 2 until the text fits.
        val dataGrapType = computeMaxStringWidth(datas[position].tag, countTypeStr, 18f)
        holder.data_graph_type.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dataGrapType)
        // Text can still overflow only at the 12 floor, so the tag is then cut to the characters
        // that fit. Both branches reset the filters because recycled holders would otherwise keep
        // an earlier short limit, and the filter must be set before the text below.
        if(dataGrapType <= 12f){
            holder.data_graph_type.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(computeSmallTextLength(datas[position].tag, countTypeStr)))
        }else{
            holder.data_graph_type.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(200))
        }
        holder.data_graph_type.text = datas[position].tag
        holder.data_graph_record_num.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dataGrapType * 0.55f)
        holder.data_graph_record_num.text = countTypeStr

        var computeDecimalAvgScale = 0.0
        var precision = 0
        val finalTabUnit = TestHistoryGraphItemListAdapter.getTabUnitStr(tab_unit)
        // precision is the ceiling of the maximum converted into the target unit and becomes the
        // top axis label. The value returned here stays unconverted and goes to the child adapter.
        val maxDownScale = when(show_type){
            3->{
                precision = Math.ceil(Tools.formateKbpsToTarget(
                    datas[position].maxDownScale.toString(),
                    finalTabUnit
                ).toDouble()).toInt()
                computeDecimalAvgScale = Tools.formateKbpsToTarget(
                    datas[position].downAvg().toString(),
                    finalTabUnit
                ).toDouble()
                datas[position].maxDownScale
            }
            else->{
                precision = Math.ceil(Tools.formateKbpsToTarget(
                    datas[position].maxUpScale.toString(),
                    finalTabUnit
                ).toDouble()).toInt()
                computeDecimalAvgScale = Tools.formateKbpsToTarget(
                    datas[position].upAvg().toString(),
                    finalTabUnit
                ).toDouble()
                datas[position].maxUpScale
            }
        }
        // Example: a precision of 1234567 has 7 digits, so the ratio is 5/7 and the labels shrink
        // to about 7.14 dip.
        var sizeRatio = 1f
        var maxScaleLevelLength = 10.0f
        // Shrink the scale labels when the top value has more than 5 digits
        if(precision.toString().length > 5){
            sizeRatio = 5f/precision.toString().length
        }
        maxScaleLevelLength *= sizeRatio
        holder.data_graph_scale_1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, maxScaleLevelLength)
        holder.data_graph_scale_2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, maxScaleLevelLength)
        holder.data_graph_scale_3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, maxScaleLevelLength)
        holder.data_graph_scale_4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, maxScaleLevelLength)
        holder.data_graph_scale_5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, maxScaleLevelLength)

        // The labels are 100, 80, 60, 40 and 20 percent of precision, truncated toward zero. A
        // precision of 37 gives 37, 29, 22, 14 and 7.
        holder.data_graph_scale_1.text = (precision).toString()
        holder.data_graph_scale_2.text = (precision * 0.8).toInt().toString()
        holder.data_graph_scale_3.text = (precision * 0.6).toInt().toString()
        holder.data_graph_scale_4.text = (precision * 0.4).toInt().toString()
        holder.data_graph_scale_5.text = (precision * 0.2).toInt().toString()
        // The average color depends on direction and on light or dark mode.
        if(show_type == 3){
            if(UUSpeedApplication.isLightMode()){
                holder.data_graph_avg.setTextColor(Color.parseColor("#FF132E7B"))
            }else{
                holder.data_graph_avg.setTextColor(Color.parseColor("#FF4196F7"))
            }

        }else{
            if(UUSpeedApplication.isLightMode()){
                holder.data_graph_avg.setTextColor(Color.parseColor("#FF27D55B"))
            }else{
                holder.data_graph_avg.setTextColor(Color.parseColor("#FF63CDAA"))

            }
        }

        // Under KB/s the average is truncated to an integer, so 12.7 shows as 12. Other units show
        // the full double, 12.7.
        if(finalTabUnit == "KB/s"){
            holder.data_graph_avg.text = computeDecimalAvgScale.toInt().toString()
        }else{
            holder.data_graph_avg.text = computeDecimalAvgScale.toString()
        }

        // Each bind builds a new layout manager and child adapter, so the nested list is rebuilt
        // from the group's entries with the current show_type and tab_unit.
        var linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        holder.data_detail_recyclerview.layoutManager = linearLayoutManager
        holder.data_detail_recyclerview.adapter = TestHistoryGraphItemListAdapter(context, datas[position].datas, maxDownScale, show_type, tab_unit)
    }

    /**
     * Looks up the row's views once, when the holder is created. Each cast throws if the layout
     * gives an id a different view type.
     */
    inner class ViewHolder(view: View):RecyclerView.ViewHolder(view){
        var data_graph_type: TextView
        var data_graph_record_num: TextView
        var data_graph_avg: TextView
        var data_graph_scale_1: TextView
        var data_graph_scale_2: TextView
        var data_graph_scale_3: TextView
        var data_graph_scale_4: TextView
        var data_graph_scale_5: TextView
        var data_detail_recyclerview: RecyclerView

        init {
            data_graph_type = view.findViewById<View>(R.id.data_graph_type) as TextView
            data_graph_record_num = view.findViewById<View>(R.id.data_graph_record_num) as TextView
            data_graph_avg = view.findViewById<View>(R.id.data_graph_avg) as TextView
            data_graph_scale_1 = view.findViewById<View>(R.id.data_graph_scale_1) as TextView
            data_graph_scale_2 = view.findViewById<View>(R.id.data_graph_scale_2) as TextView
            data_graph_scale_3 = view.findViewById<View>(R.id.data_graph_scale_3) as TextView
            data_graph_scale_4 = view.findViewById<View>(R.id.data_graph_scale_4) as TextView
            data_graph_scale_5 = view.findViewById<View>(R.id.data_graph_scale_5) as TextView
            data_detail_recyclerview = view.findViewById<View>(R.id.data_detail_recyclerview) as RecyclerView
        }
    }

    /**
     * notifyDataSetChanged rebinds all rows with the new direction and unit. Assigning datas on
     * its own sends no notification.
     */
    fun refreshGraph(show_type: Int, tab_unit: Int){
        this.show_type = show_type
        this.tab_unit = tab_unit
        Logger.d("${show_type} ${tab_unit}")
        notifyDataSetChanged()
    }
}
