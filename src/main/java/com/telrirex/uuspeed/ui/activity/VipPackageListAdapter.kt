/*
 * Adapts a VIPPackageBean's data list into list rows, one per package, showing name, currency sign
 * and price. Rows reuse recycled views through a ViewHolder stored in the view tag. The row whose
 * position equals `selected` gets the focused background and checked icon, and every other row
 * gets the normal pair. The name suffix depends on userData's vip_indate as passed through
 * PackageActivity.calcVIPTime.
 */
package com.telrirex.uuspeed.ui.activity

import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.orhanobut.logger.Logger
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.mvp.model.bean.UserData
import com.telrirex.uuspeed.mvp.model.bean.VData
import com.telrirex.uuspeed.mvp.model.bean.VIPPackageBean

class VipPackageListAdapter(val context: Context, var pacakges: VIPPackageBean) : BaseAdapter() {

    /**
     * Position of the highlighted row; it starts at 0, so the first package is highlighted until
     * the caller changes it and the list rebinds.
     */
    var selected: Int = 0
    /**
     * While null, vip_indate is treated as "0" when computing the name suffix.
     */
    var userData:UserData? = null

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var convertView = convertView
        val holder:ViewHolder
        // A fresh view is inflated only when none is recycled; otherwise the holder cached in the
        // tag skips the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activiy_vip_package_item, null)
            holder =  ViewHolder(
                    vip_package_item = convertView.findViewById(R.id.vip_package_item),
                    vip_package_selected = convertView.findViewById(R.id.vip_package_selected),
                    package_item_name = convertView.findViewById(R.id.package_item_name),
                    package_item_unit = convertView.findViewById(R.id.package_item_unit),
                    package_item_price = convertView.findViewById(R.id.package_item_price),
                    pay_package_crown_t_1 = convertView.findViewById(R.id.pay_package_crown_t_1))
            convertView.tag = holder
        } else{
            holder = convertView.tag as ViewHolder
        }

        // The stroked triangle background is applied only on API 21 and above; older devices keep
        // whatever the layout defines.
        if(Build.VERSION.SDK_INT >=21 ){
            holder.pay_package_crown_t_1.setBackgroundResource(R.drawable.activity_pay_package_triangle_stroke)
        }

        val data: VData = pacakges.data[position]
        val vipdata = userData?.vip_indate ?: "0"

        val vipTime = PackageActivity.calcVIPTime(vipdata)

        val renewText = "（续费）"
        // A result of zero or more appends the renew marker, for example "Package（续费）"; a negative
        // result appends six spaces instead.
        val nameSuffix = if (vipTime >= 0) renewText else "      "
        holder.package_item_unit.text = "¥"
        holder.package_item_name.text = data.name+ nameSuffix
        holder.package_item_price.text = data.price
        Logger.d(" show p:"+ data.price)
        // Both backgrounds are reset on every bind, so a recycled view never keeps the highlight
        // of the row it last showed.
        setPackageSelected(holder,position == selected)

        return convertView
    }

    private fun setPackageSelected(holder: ViewHolder,selected :Boolean){
        if(selected) {

            holder.vip_package_item.setBackgroundResource(R.drawable.activity_pay_package_corners_stroke_focus)
            holder.vip_package_selected.setBackgroundResource(R.mipmap.pay_package_selected)
        }else{
            holder.vip_package_item.setBackgroundResource(R.drawable.activity_pay_package_corners_stroke_normal)
            holder.vip_package_selected.setBackgroundResource(R.mipmap.pay_package_unselected)
        }
    }

    override fun getItem(position: Int): Any{
        return pacakges.data[position]
    }

    override fun getItemId(position: Int): Long {
        // Row ids are just positions, so they change if the package list is reordered.
        return position.toLong()
    }

    override fun getCount(): Int {
        return pacakges.data.size
    }

    inner class ViewHolder(
            var vip_package_item: RelativeLayout,
            var vip_package_selected: ImageView,
            var package_item_name: TextView,
            var package_item_unit: TextView,
            var package_item_price: TextView,
            var pay_package_crown_t_1: LinearLayout
    )

}
