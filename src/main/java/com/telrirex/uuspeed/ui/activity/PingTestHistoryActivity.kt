/*
 * Lists saved ping test records from an ObjectBox store, newest first, and lets the user delete
 * one record with a long press or all records with the toolbar delete button. initData sets up the
 * toolbar and hides every content view. start opens the box, reads and sorts the records into
 * data, and calls loadAndShowList, which shows either the list or the empty view. Each delete
 * re-reads the box, re-sorts it and calls loadAndShowList again, so data must already be set
 * before that method runs.
 */
package com.telrirex.uuspeed.ui.activity

import android.app.AlertDialog
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.orhanobut.logger.Logger
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.base.BaseActivity
import com.telrirex.uuspeed.mvp.model.bean.PingTestHistoryData

import io.objectbox.Box


class PingTestHistoryActivity : BaseActivity() {
    /**
     * Sorted snapshot of the box that the list shows; null until start reads the box.
     */
    var data: List<PingTestHistoryData>? = null
    var box: Box<PingTestHistoryData>? = null

    override fun layoutId(): Int {
        return R.layout.activity_ping_test_history
    }

    override fun initData() {
        findViewById<TextView>(R.id.activity_main_toolbar_title).text = "Ping历史记录"
        findViewById<LinearLayout>(R.id.activity_main_toolbar_back).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.activity_main_toolbar_back).setOnClickListener {
            finish()
        }

        // The share slot is reused as the delete button; it stays hidden until loadAndShowList
        // finds at least one record.
        findViewById<LinearLayout>(R.id.activity_main_toolbar_share).visibility = View.GONE
        findViewById<ImageView>(R.id.activity_main_toolbar_share_bg).setBackgroundResource(R.mipmap.title_bar_delete)
        findViewById<LinearLayout>(R.id.activity_main_toolbar_share).setOnClickListener {
            val normalDialog = AlertDialog.Builder(this@PingTestHistoryActivity)
            //设置对话框标题
            normalDialog.setTitle(getString(R.string.delete_history_dailog_title))
            //设置对话框消息
            normalDialog.setMessage(getString(R.string.delete_history_dailog_msg))
            //添加确定按钮
            normalDialog.setPositiveButton(getString(R.string.delete_history_dailog_yes), { dialog, which ->
                //确定按钮事件
                box?.removeAll()

                // After removeAll this reads an empty list, so loadAndShowList switches to the
                // empty view and hides the delete button.
                data = box?.all?.sortedBy { -it.time }
                loadAndShowList()
            })
            //添加返回按钮
            normalDialog.setNegativeButton(getString(R.string.delete_history_dailog_cancel), { dialog, which ->
                dialog.dismiss()
            })
            //显示
            normalDialog.create().show()

        }

        // All content views start hidden; loadAndShowList later picks which ones to show.
        findViewById<LinearLayout>(R.id.ping_result_null).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ping_r_main_t).visibility = View.GONE
        findViewById<ListView>(R.id.show_ping_result_lv).visibility = View.GONE

    }

    override fun initView() {

        if (UUSpeedApplication.isLightMode()) {
            // In light mode a light icon is set as the image, drawn over the background set in
            // initData.
            findViewById<ImageView>(R.id.activity_main_toolbar_share_bg).setImageResource(R.mipmap.title_bar_delete_light)
        }
    }

    override fun start() {
        box = UUSpeedApplication.getObjectBox(this)?.boxFor(PingTestHistoryData::class.java)

        // Sorting by negated time gives descending order: times 100, 300, 200 become 300, 200,
        // 100.
        data = box?.all?.sortedBy { -it.time }

        Logger.d(" save ping:" + data)

        loadAndShowList()

        findViewById<ListView>(R.id.show_ping_result_lv).setOnItemLongClickListener { parent, _, position, _ ->

            val normalDialog = AlertDialog.Builder(this@PingTestHistoryActivity)
            //设置对话框标题
            normalDialog.setTitle(getString(R.string.delete_history_dailog_title))
            //设置对话框消息
            normalDialog.setMessage("是否删除此项数据")
            //添加确定按钮
            normalDialog.setPositiveButton(getString(R.string.delete_history_dailog_yes), { dialog, which ->
                //确定按钮事件
                box?.let {
                    // The record comes from the adapter at the pressed position and is deleted
                    // from the box by its id, not by its position.
                    val pingHistoryData : PingTestHistoryData = (parent.getItemAtPosition(position)) as PingTestHistoryData
                    it.remove(pingHistoryData.id)
                }

                data = box?.all?.sortedBy { -it.time }
                loadAndShowList()
            })
            //添加返回按钮
            normalDialog.setNegativeButton(getString(R.string.delete_history_dailog_cancel), { dialog, which ->
                dialog.dismiss()
            })
            //显示
            normalDialog.create().show()
            // Returning true consumes the long press.
            true
        }


    }

    fun loadAndShowList() {

        // data must not be null here; start and both delete handlers assign it just before calling
        // this method.
        if (data!!.isNotEmpty()) {
            findViewById<LinearLayout>(R.id.activity_main_toolbar_share).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ping_result_null).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ping_r_main_t).visibility = View.VISIBLE
            findViewById<ListView>(R.id.show_ping_result_lv).visibility = View.VISIBLE

            // Each refresh builds a new adapter from the current snapshot rather than updating the
            // old one.
            findViewById<ListView>(R.id.show_ping_result_lv).adapter = PingHistoryListAdapter(this, data!!)
        } else {
            findViewById<LinearLayout>(R.id.activity_main_toolbar_share).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ping_result_null).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ping_r_main_t).visibility = View.GONE
            findViewById<ListView>(R.id.show_ping_result_lv).visibility = View.GONE
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back finishes the activity, and the key is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }
}
