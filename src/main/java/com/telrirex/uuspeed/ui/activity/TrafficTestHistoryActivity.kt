/*
 * Shows stored traffic test history records from an ObjectBox box in an expandable list, newest
 * first, and lets the user delete one record or all of them. Whenever the box changes, `data` is
 * re-queried and re-sorted, and then `loadAndShowList` rebuilds the adapter and toggles the list,
 * the empty view and the delete button. `start` must set `box` before any delete dialog can work,
 * because both dialogs only act through that field.
 */
package com.telrirex.uuspeed.ui.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View

import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.base.BaseActivity
import com.telrirex.uuspeed.mvp.model.bean.TrafficTestHistoryData

import io.objectbox.Box

import kotlinx.android.synthetic.main.activity_traffic_test_history.*

public class TrafficTestHistoryActivity : BaseActivity() {

    // The current snapshot sorted newest first. `loadAndShowList` dereferences it with `!!`, so it
    // must be assigned before that call.
    var data: List<TrafficTestHistoryData>? = null
    var box: Box<TrafficTestHistoryData>? = null

    override fun layoutId(): Int {
        return R.layout.activity_traffic_test_history
    }

    override fun initData() {
        activity_main_toolbar_title.text = "流量消耗历史"
        activity_main_toolbar_back.visibility = View.VISIBLE
        activity_main_toolbar_back.setOnClickListener {
            finish()
        }
        // The delete-all button starts hidden and becomes visible only in `loadAndShowList` once
        // at least one record exists. This keeps the dialog out of reach on an empty history.
        activity_main_toolbar_share.visibility = View.GONE
        activity_main_toolbar_share_bg.setBackgroundResource(R.mipmap.title_bar_delete)
        activity_main_toolbar_share.setOnClickListener {
            val builder = AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.delete_history_dailog_title)).setMessage(getString(R.string.delete_history_dailog_msg))
                    .setPositiveButton(getString(R.string.delete_history_dailog_yes)) { dialog: DialogInterface, which: Int ->
                        box?.removeAll()
                        // Re-reads the box instead of clearing `data` locally, so the list always
                        // mirrors stored state.
                        data = box?.all?.sortedBy { -it.time }
                        loadAndShowList()
                    }
                    .setNegativeButton(getString(R.string.delete_history_dailog_cancel)) { dialog: DialogInterface, which: Int ->
                        dialog.dismiss()
                    }
            builder.create().show()
        }
        // Both views start hidden until `start` loads data and `loadAndShowList` picks which one
        // to show.
        traffic_result_null.visibility = View.GONE
        show_traffic_result_lv.visibility = View.GONE
    }

    override fun initView() {
        if(UUSpeedApplication.isLightMode()){
            activity_main_toolbar_share_bg.setImageResource(R.mipmap.title_bar_delete_light)
        }
    }

    override fun start() {
        box = UUSpeedApplication.getObjectBox(this)?.boxFor(TrafficTestHistoryData::class.java)
        // Negating `time` sorts in descending order. For example, times 100, 300 and 200 come out
        // as 300, 200, 100.
        data = box?.all?.sortedBy { -it.time }
        loadAndShowList()

        // Returning true consumes group clicks, so the groups expanded in `loadAndShowList` cannot
        // be collapsed by tapping.
        show_traffic_result_lv.setOnGroupClickListener { parent, _, _, _ -> true }
        show_traffic_result_lv.setOnItemLongClickListener { parent, view, position, id ->
            val builder = AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.delete_history_dailog_title)).setMessage("是否删除此项数据")
                    .setPositiveButton(getString(R.string.delete_history_dailog_yes)) { dialog: DialogInterface, which: Int ->
                        box?.remove((parent.getItemAtPosition(position) as TrafficTestHistoryData).id)
                        data = box?.all?.sortedBy { -it.time }
                        loadAndShowList()
                    }
                    .setNegativeButton(getString(R.string.delete_history_dailog_cancel)) { dialog: DialogInterface, which: Int ->
                        dialog.dismiss()
                    }
            builder.create().show()
            // Returning true marks the long press as handled.
            true
        }
    }

    fun loadAndShowList() {
        if (data!!.isNotEmpty()) {
            activity_main_toolbar_share.visibility = View.VISIBLE
            traffic_result_null.visibility = View.GONE
            show_traffic_result_lv.visibility = View.VISIBLE
            // A fresh adapter is built on every reload, which drops any previous expansion state.
            show_traffic_result_lv.setAdapter(TrafficHistoryListAdapter(this, data!!))
            show_traffic_result_lv.setGroupIndicator(null)
            // The count is read before any group is expanded, while every group is still
            // collapsed. At that point the flat count equals the number of groups.
            val count = show_traffic_result_lv.getAdapter().getCount();
            for (i in 0 until count) {
                show_traffic_result_lv.expandGroup(i);
            }
        } else {
            activity_main_toolbar_share.visibility = View.GONE
            traffic_result_null.visibility = View.VISIBLE
            show_traffic_result_lv.visibility = View.GONE
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The activity finishes on Back, and the event is still passed to the superclass
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }
}
