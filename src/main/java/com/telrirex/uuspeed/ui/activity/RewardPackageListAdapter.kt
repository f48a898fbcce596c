/*
 * Feeds a two-column grid of reward packages, where each list row covers two consecutive entries
 * of pacakges.data. getCount halves the data size, rounding up, and getView maps row position to
 * indices position*2 and position*2+1. Tapping a visible cell stores its data index in selected,
 * and asks the contract view to order only while clickable is true.
 */
package com.telrirex.uuspeed.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.RelativeLayout
import android.widget.TextView

import com.orhanobut.logger.Logger
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.mvp.contract.RewardPackageContract
import com.telrirex.uuspeed.mvp.model.bean.RewardPackageBean
import com.telrirex.uuspeed.mvp.model.bean.UserData

class RewardPackageListAdapter(val context: Context, var pacakges: RewardPackageBean, var root: RewardPackageContract.View) : BaseAdapter() {
    var userData: UserData? = null
    /**
     * Index into pacakges.data of the last tapped package, not a row position; it starts at 0, so
     * the first package counts as selected before any tap.
     */
    var selected: Int = 0
    /**
     * Taps update selected even while this is false, but root.order() runs only when it is true.
     */
    var clickable: Boolean = false

    // Each row shows two packages side by side
    @SuppressLint("ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val itemView: View
        val holder: ViewHolder
        // Recycled rows reuse the holder stored in the view's tag, so findViewById runs only for
        // newly inflated rows.
        if (convertView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.activity_reward_package_item, null)
            holder = ViewHolder(
                    itemView.findViewById(R.id.package_item_1) as RelativeLayout,
                    itemView.findViewById(R.id.package_item_2) as RelativeLayout,
                    itemView.findViewById(R.id.package_item_price_1) as TextView,
                    itemView.findViewById(R.id.package_item_price_2) as TextView
            )
            itemView.tag = holder
        } else {
            itemView = convertView
            holder = convertView.tag as ViewHolder
        }

        val data1 = pacakges.data[position * 2]
        // The second slot is empty on the last row of an odd-sized list: with 5 packages, row 2
        // reads index 4, and index 5 exceeds 4, so data2 is null.
        val data2 = if ((position * 2 + 1) > pacakges.data.size - 1) null else pacakges.data[position * 2 + 1]

        if (data1 != null) {
            holder.reward_package_item_1.visibility = View.VISIBLE
            // Removes every ".00" for display, so "30.00" becomes "30" while "9.90" stays
            // unchanged.
            holder.reward_package_price_1.text = data1.price.replace(".00", "")
            // The listener is reassigned on every bind so a recycled view captures this row's
            // position rather than an old one.
            holder.reward_package_item_1.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    selected = position * 2
                    if (clickable) {
                        Logger.d(selected)
                        root.order()
                    }
                }
            })

        } else {
            holder.reward_package_item_1.visibility = View.INVISIBLE
        }

        if (data2 != null) {
            holder.reward_package_item_2.visibility = View.VISIBLE
            holder.reward_package_price_2.text = data2.price.replace(".00", "")
            holder.reward_package_item_2.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    selected = position * 2 + 1
                    if (clickable) {
                        Logger.d(selected)
                        root?.order()
                    }
                }
            })
        } else {
            // INVISIBLE rather than GONE keeps the empty cell's space, so the remaining cell stays
            // in its left column.
            holder.reward_package_item_2.visibility = View.INVISIBLE
        }
        return itemView
    }

    public inner class ViewHolder(
            var reward_package_item_1: RelativeLayout,
            var reward_package_item_2: RelativeLayout,
            var reward_package_price_1: TextView,
            var reward_package_price_2: TextView
    )

    /**
     * Returns only the first package of the row; its partner at position*2+1 is not returned here.
     */
    override fun getItem(position: Int): Any {
        return pacakges.data[position * 2]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        // Rounds up: 5 packages give 3 rows, 4 give 2, and an empty list gives 0.
        return if (pacakges.data.size % 2 == 0) (pacakges.data.size / 2) else (pacakges.data.size / 2 + 1)
    }
}
