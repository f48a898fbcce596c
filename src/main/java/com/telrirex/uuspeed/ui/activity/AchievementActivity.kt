/*
 * Shows the achievement list in an expandable list whose groups are all expanded and cannot be
 * collapsed, and the toolbar's right button opens MeritwallActivity with the adapter's full award
 * list. When the starting intent carries a JSON list of newly earned medals, initData matches each
 * medal level against the adapter's awards, orders the matches by numeric priority and, 800 ms
 * later, opens a dialog for the first one. The dialog reports taps back through clickDailog, which
 * either opens the detail screen at that award's position or just cancels the dialog. initData
 * must run before initView, since it creates the adapter that initView attaches and counts.
 */
package com.telrirex.uuspeed.ui.activity

import android.content.Intent
import android.os.Handler
import android.view.View
import android.widget.ExpandableListView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.base.BaseActivity
import com.telrirex.uuspeed.mvp.model.bean.AchievementDetailBean
import com.telrirex.uuspeed.mvp.model.bean.MedalListBean
import com.telrirex.uuspeed.view.NewAchievementDailog

import java.io.Serializable
import java.util.Collections

class AchievementActivity : BaseActivity(), NewAchievementDailog.NewAchievementDailogClick {
    var parentList: ArrayList<String> = ArrayList()
    private var mAchievementAdapter: AchievementAdapter? = null
    /**
     * Holds the dialog opened by showNewAchievementDailog so clickDailog can cancel it;
     * clickDailog assumes it has been set.
     */
    private var bottomDialog: NewAchievementDailog? = null

    override fun initData() {
        mAchievementAdapter = AchievementAdapter(this, null, null)
        val title = findViewById<TextView>(R.id.activity_main_toolbar_title)
        title.text = getString(R.string.achievement_activity_title)
        findViewById<LinearLayout>(R.id.activity_main_toolbar_back).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.activity_main_toolbar_back).setOnClickListener({
            finish()
        })
        findViewById<TextView>(R.id.activity_achevement_right).text = getString(R.string.achievement_activity_list)
        findViewById<TextView>(R.id.activity_achevement_right).visibility = View.VISIBLE
        findViewById<TextView>(R.id.activity_achevement_right).setOnClickListener({
            val intent = Intent(this, MeritwallActivity::class.java)
            // The adapter's whole award list is cast to Serializable so it can travel as an intent
            // extra.
            intent.putExtra("allAwardList", mAchievementAdapter!!.allWards as Serializable)
            startActivity(intent)
        })
        // The extra must be present; an empty string skips the new-medal popup entirely.
        val lastRewardMedal = intent.getStringExtra("lastRewardMedal")!!
        if (lastRewardMedal.isNotEmpty()) {
            val gson = Gson()
            val userDetailList: List<MedalListBean.Data.MedalInfo.MedalRow>? = gson.fromJson(lastRewardMedal, object : TypeToken<List<MedalListBean.Data.MedalInfo.MedalRow>>() {}.type)
            if (userDetailList != null && userDetailList.isNotEmpty()) {
                val lastAchievementDetailBean = ArrayList<AchievementDetailBean>()
                // Every award whose achievementid equals a row's medal_lev is collected, so two
                // rows with the same level add the same award twice, and rows with no match add
                // nothing.
                for (row in userDetailList) {
                    for (bean in mAchievementAdapter?.allWards!!) {
                        if (row.medal_lev.equals(bean.achievementid)) {
                            lastAchievementDetailBean.add(bean)
                        }
                    }
                }
                // Ascending by numeric priority
                val comparator = Comparator<AchievementDetailBean?> { details1, details2 ->
                    if (details1!!.priority.toInt() > details2!!.priority.toInt()) {
                        1
                    } else if (details1.priority.toInt() < details2.priority.toInt()) {
                        -1
                    } else {
                        0
                    }
                }
                // Priorities are parsed as integers, so "3" sorts before "10", where a text
                // comparison would put "10" first; a priority that isn't a number makes toInt
                // throw during the sort.
                Collections.sort(lastAchievementDetailBean, comparator)
                // The Handler posts to the looper of the thread running initData, and only the
                // first award after sorting, the one with the lowest priority number, is shown
                // after 800 ms.
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        // Covers the case where rows were parsed but none matched an award.
                        if (lastAchievementDetailBean.isNotEmpty()) {
                            showNewAchievementDailog(lastAchievementDetailBean[0])
                        }
                    }

                }, 800)
            }
        }
    }

    private fun showNewAchievementDailog(detailBean: AchievementDetailBean) {
        bottomDialog = NewAchievementDailog(this, detailBean)
        bottomDialog!!.setmNewAchievementDailogClick(this)
        bottomDialog!!.show()
    }

    override fun initView() {
        findViewById<ExpandableListView>(R.id.elv_achievement).setAdapter(mAchievementAdapter)
        findViewById<ExpandableListView>(R.id.elv_achievement).setGroupIndicator(null)
        // The count comes from the adapter just attached, and each group is expanded once during
        // setup.
        val count = findViewById<ExpandableListView>(R.id.elv_achievement).adapter.count
        for (i in 0 until count) {
            findViewById<ExpandableListView>(R.id.elv_achievement).expandGroup(i)
        }
        findViewById<ExpandableListView>(R.id.elv_achievement).setOnGroupClickListener(object : ExpandableListView.OnGroupClickListener {
            override fun onGroupClick(parent: ExpandableListView?, v: View?, groupPosition: Int, id: Long): Boolean {
                // Returning true marks every group click as handled, so the list never collapses
                // or toggles a group.
                return true
            }
        })
    }


    override fun start() {

    }

    override fun layoutId(): Int {
        return R.layout.activity_achievement
    }

    override fun clickDailog(v: View?, achieveId: String) {
        when (v?.id) {
            R.id.tv_achievement_go_detail -> {
                val intent = (Intent(this, AchievementDetailActivity::class.java))
                intent.putExtra("allDatas", mAchievementAdapter!!.allDatas as Serializable)
                // The position is looked up in allDatas, the same list passed as the extra, by the
                // award id the dialog reports.
                intent.putExtra("currentItem", getIndex(mAchievementAdapter!!.allDatas, achieveId))
                startActivity(intent)
                bottomDialog!!.cancel()
            }
            R.id.iv_close_newachievement -> {
                bottomDialog!!.cancel()
            }
        }
    }

    /**
     * Linear search for the first position whose achievementid equals achieveid; with no match, or
     * an empty list, it returns 0, so the detail screen opens at the first item.
     */
    private fun getIndex(allDatas: ArrayList<AchievementDetailBean>, achieveid: String): Int {
        val size = allDatas.size
        for (i in 0..(size - 1)) {
            if (allDatas[i].achievementid.equals(achieveid)) {
                return i
            }
        }
        return 0
    }
}
