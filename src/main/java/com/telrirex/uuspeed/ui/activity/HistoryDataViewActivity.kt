/*
 * Shows stored speed-test results as graphs grouped by network, with a toolbar toggle between
 * download and upload and three tabs for the speed unit. initData loads every HistoryData record,
 * groups them under a network label, and passes the groups with the current data type and unit tab
 * to the list adapter. initView picks the starting tab from the saved unit preference and plays a
 * near-instant cursor animation whose end applies that tab. The tab click handlers in start slide
 * the cursor between slots and refresh the adapter. data_type and tab_selected are the shared
 * state read on every refresh.
 */
package com.telrirex.uuspeed.ui.activity

import android.graphics.Color
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation

import androidx.recyclerview.widget.LinearLayoutManager

import com.orhanobut.logger.Logger
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.base.BaseActivity
import com.telrirex.uuspeed.mvp.model.bean.HistoryData
import com.telrirex.uuspeed.mvp.model.bean.TestHistoryItemDataBean
import com.telrirex.uuspeed.utils.Preference
import kotlinx.android.synthetic.main.activity_history_data_view.*

class HistoryDataViewActivity : BaseActivity() {
    // Every stored record, replaced in initData by whatever the object box returns.
    var datas: MutableList<HistoryData> = mutableListOf()
    private var app_unit by Preference("app_unit", "Mbps")
    // Holds one of TAB_MBS, TAB_MBPS or TAB_KBS; the default is replaced in initView from the
    // saved unit.
    private var tab_selected = 1//数据单位选择 1 Mbps 0 MB/s 2  KB/s
    // Only ever 3 or -3 (DATA_DOWNBLOAD or DATA_UPLOAD), because the toggle negates it.
    private var data_type = 3 //数据类型 up and down  默认为 down
    override fun layoutId() = R.layout.activity_history_data_view

    override fun initData() {//初始化数据
        activity_main_toolbar_title.text = "历史记录图表"
        activity_main_toolbar_back.visibility = View.VISIBLE
        activity_main_toolbar_back.setOnClickListener {
            finish()
        }
        activity_main_toolbar_share_tv.visibility = View.GONE
        // Sets the label before any data exists; false means no refresh, since the adapter is not
        // attached yet.
        showDataTypeTV(false)
        activity_main_toolbar_share_tv.setOnClickListener {
            // 0 - 3 = -3 and 0 - (-3) = 3, so each tap flips between download and upload.
            data_type = 0 - data_type
            showDataTypeTV(true)
        }
        datas = UUSpeedApplication.getObjectBox(this)?.boxFor(HistoryData::class.java)?.all as MutableList<HistoryData>
        Logger.d(" data:" + datas.size)
        val datalist = mutableListOf<TestHistoryItemDataBean>()
        if (datas.isNotEmpty()) {
            // Records are visited in reverse of the order the box returns them, so groups are
            // created in that reversed order and each group is filled in it too.
            for (d in datas.reversed()) {
                val cur_type = getHistoryType(d)
                // A record with an empty label joins no group and is never shown.
                if (cur_type.isNotEmpty()) {
                    // Looks for an existing group with this label; a label seen for the first time
                    // starts a new group appended to the end of datalist.
                    val item_data_bean = getHistoryItemDataBean(cur_type, datalist)
                    if (item_data_bean != null) { //如果有添加数据
                        item_data_bean.add(d)
                    } else {
                        val item = TestHistoryItemDataBean()
                        item.tag = cur_type
                        item.add(d)
                        datalist.add(item)
                    }
                }
            }
            // The adapter receives the current data_type and tab_selected; later changes reach it
            // only through refreshGraph.
            val mAdapter1 = TestHistoryMainGraphListAdapter(this, datalist, data_type, tab_selected)
            val ms2 = LinearLayoutManager(this)
            ms2.orientation = LinearLayoutManager.VERTICAL
            main_test_history_list.layoutManager = ms2
            main_test_history_list.adapter = mAdapter1
            activity_main_toolbar_share_tv.visibility = View.VISIBLE


        }
    }

    // Linear search returning the first group whose tag equals key, or null if none does.
    private fun getHistoryItemDataBean(key: String, source: List<TestHistoryItemDataBean>): TestHistoryItemDataBean? {
        for (itemBean in source) {
            if (itemBean.tag == key) {
                return itemBean
            }
        }
        return null
    }

    // Builds the grouping label: "WIFI" with name "Home" gives "WIFI - Home"; any other non-empty
    // type such as "4G" with operator "X" gives "4G - X"; an empty result means the record is
    // skipped.
    private fun getHistoryType(d: HistoryData): String {
        return when (d.netType) {
            "" -> {
                ""
            }
            "UNKNOWN" -> {
                ""
            }
            "WIFI" -> {
                // A WiFi record whose name is empty or equals this prompt text gets no label.
                if (!d.netName.isNullOrEmpty() && d.netName != "请开启定位,测试结果会更准确") {
                    "${d.netType} - ${d.netName}"
                } else {
                    ""
                }
            }
            else -> {
                // For non-WiFi types the operator must be non-empty to form a label.
                if (d.operator != "") {
                    "${d.netType} - ${d.operator}"
                } else {
                    ""
                }
            }
        }
    }

    // Colors the toggle by direction, with darker shades when themeType is 4; select_change true
    // also redraws the graph with the new direction.
    private fun showDataTypeTV(select_change: Boolean) {//设置数据显示上传下载文字
        if (data_type == 3) {//down
            if (UUSpeedApplication.themeType == 4) {
                activity_main_toolbar_share_tv.setTextColor(Color.parseColor("#FF132E7B"))
            } else {
                activity_main_toolbar_share_tv.setTextColor(Color.parseColor("#FF4196F7"))
            }
            activity_main_toolbar_share_tv.text = "下载"
        } else {//up
            if (UUSpeedApplication.themeType == 4) {
                activity_main_toolbar_share_tv.setTextColor(Color.parseColor("#FF27D55B"))
            } else {
                activity_main_toolbar_share_tv.setTextColor(Color.parseColor("#FF63CDAA"))
            }
            activity_main_toolbar_share_tv.text = "上传"
        }
        // Only the toggle passes true, because the first call in initData runs before any adapter
        // exists.
        if (select_change) {
            (main_test_history_list.adapter as TestHistoryMainGraphListAdapter).refreshGraph(data_type, tab_selected)
        }
    }

    // Unit tab ids match tab_selected values; the two data types are negatives of each other so
    // negation switches them.
    companion object {
        const val TAB_MBS = 0//数据单位选择
        const val TAB_MBPS = 1//数据单位选择
        const val TAB_KBS = 2//数据单位选择
        const val DATA_DOWNBLOAD = 3//数据类型 up and down
        const val DATA_UPLOAD = -3//数据类型 up and down
    }

    override fun initView() {
        // Zero offset is kept if the saved unit matches none of the three strings.
        var anim = TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f
        );
        // X offsets are multiples of the cursor's own width: MB/s is slot 0, Mbps slot 1, KB/s
        // slot 2, so the target slot number is the toXDelta.
        if (app_unit == "Mbps") {
            tab_selected = TAB_MBPS
            anim = TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1.00f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f
            )
        } else if (app_unit == "MB/s") {
            tab_selected = TAB_MBS
            anim = TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f
            )
        } else if (app_unit == "KB/s") {
            tab_selected = TAB_KBS
            anim = TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 2.00f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f
            )
        }

        // Without fillAfter the cursor would snap back to slot 0 once the animation ends.
        anim.fillAfter = true //设置为true，动画转化结束后被应用
        // 10 ms makes the move to the starting slot look like a jump.
        anim.duration = 10 //设置动画时间
        anim!!.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {

                // The cursor was hidden before starting, so it appears only once it sits in the
                // right slot.
                this@HistoryDataViewActivity.cursor.visibility = View.VISIBLE
                // Applies the preference tab to the graph and tab colors, whether or not the
                // adapter was built with this tab.
                changeTabToType(tab_selected)
            }

            override fun onAnimationRepeat(animation: Animation) {

            }

        })
        // Hidden so the cursor is not seen at slot 0 during the jump.
        this.cursor.visibility = View.INVISIBLE
        cursor.startAnimation(anim)
    }

    // Each handler ignores a click on the current tab; otherwise it animates the cursor from the
    // old slot to the new one over 300 ms, then stores the new tab and refreshes.
    override fun start() {
        tab_mbs.setOnClickListener {
            if (tab_selected != TAB_MBS) {
                // From KB/s (slot 2) to MB/s (slot 0) the cursor slides from 2.00 to 0; from Mbps
                // it slides from 1.00.
                if (tab_selected == TAB_KBS) {
                    //初始化动画条
                    val anim = TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 2.00f,
                            Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 0f
                    );
                    anim.fillAfter = true //设置为true，动画转化结束后被应用
                    anim.duration = 300 //设置动画时间
                    cursor.startAnimation(anim) //开始动画
                } else {
                    //初始化动画条
                    val anim = TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 1.00f,
                            Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 0f
                    );
                    anim.fillAfter = true //设置为true，动画转化结束后被应用
                    anim.duration = 300 //设置动画时间
                    cursor.startAnimation(anim) //开始动画
                }
                // Updated after the animation is built, because the starting slot is chosen from
                // the old value.
                tab_selected = TAB_MBS
                changeTabToType(tab_selected)
            }
        }
        tab_kbs.setOnClickListener {
            if (tab_selected != TAB_KBS) {
                // To KB/s (slot 2): from slot 0 or from slot 1.
                if (tab_selected == TAB_MBS) {
                    //初始化动画条
                    val anim = TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 2.00f,
                            Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 0f
                    );
                    anim.fillAfter = true //设置为true，动画转化结束后被应用
                    anim.duration = 300 //设置动画时间
                    cursor.startAnimation(anim) //开始动画
                } else {
                    //初始化动画条
                    val anim = TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 1.00f,
                            Animation.RELATIVE_TO_SELF, 2.00f,
                            Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 0f
                    );
                    anim.fillAfter = true //设置为true，动画转化结束后被应用
                    anim.duration = 300 //设置动画时间
                    cursor.startAnimation(anim) //开始动画
                }
                tab_selected = TAB_KBS
                changeTabToType(tab_selected)
            }

        }
        tab_mbps.setOnClickListener {
            if (tab_selected != TAB_MBPS) {
                // To Mbps (slot 1): from slot 0 or from slot 2.
                if (tab_selected == TAB_MBS) {
                    //初始化动画条
                    val anim = TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 1.00f,
                            Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 0f
                    );
                    anim.fillAfter = true //设置为true，动画转化结束后被应用
                    anim.duration = 300 //设置动画时间
                    cursor.startAnimation(anim) //开始动画
                } else {
                    //初始化动画条
                    val anim = TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 2.00f,
                            Animation.RELATIVE_TO_SELF, 1.00f,
                            Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 0f
                    );
                    anim.fillAfter = true //设置为true，动画转化结束后被应用
                    anim.duration = 300 //设置动画时间
                    cursor.startAnimation(anim) //开始动画
                }
                tab_selected = TAB_MBPS
                changeTabToType(tab_selected)
            }
        }
    }

    // Shared by the startup animation end and every tab click: redraws the graph with the current
    // direction and unit, then recolors the tabs.
    private fun changeTabToType(type_id: Int) {
        // With no stored result there is no adapter; the cursor's first animation still ends here.
        (main_test_history_list.adapter as? TestHistoryMainGraphListAdapter)?.refreshGraph(data_type, tab_selected)
        changeTabColor(type_id)
    }

    // The selected tab's text gets the opaque color and the other two the translucent one, with
    // separate shades for light and dark modes.
    private fun changeTabColor(type_id: Int) {
        if (type_id == TAB_MBS) {
            if (UUSpeedApplication.isLightMode()) {
                tab_mbs_tx.setTextColor(Color.parseColor("#FF132E7B"))
            } else {
                tab_mbs_tx.setTextColor(Color.parseColor("#deffffff"))
            }
        } else {
            if (UUSpeedApplication.isLightMode()) {
                tab_mbs_tx.setTextColor(Color.parseColor("#80132E7B"))
            } else {
                tab_mbs_tx.setTextColor(Color.parseColor("#99ffffff"))
            }
        }
        if (type_id == TAB_MBPS) {
            if (UUSpeedApplication.isLightMode()) {
                tab_mbps_tx.setTextColor(Color.parseColor("#FF132E7B"))
            } else {
                tab_mbps_tx.setTextColor(Color.parseColor("#deffffff"))
            }
        } else {
            if (UUSpeedApplication.isLightMode()) {
                tab_mbps_tx.setTextColor(Color.parseColor("#80132E7B"))
            } else {
                tab_mbps_tx.setTextColor(Color.parseColor("#99ffffff"))
            }
        }
        if (type_id == TAB_KBS) {
            if (UUSpeedApplication.isLightMode()) {
                tab_kbs_tx.setTextColor(Color.parseColor("#FF132E7B"))

            } else {
                tab_kbs_tx.setTextColor(Color.parseColor("#deffffff"))
            }
        } else {
            if (UUSpeedApplication.isLightMode()) {
                tab_kbs_tx.setTextColor(Color.parseColor("#80132E7B"))

            } else {
                tab_kbs_tx.setTextColor(Color.parseColor("#99ffffff"))
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Key code 4 is KeyEvent.KEYCODE_BACK; the event still goes on to the superclass after
        // finish.
        if (keyCode == 4) {
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }
}
