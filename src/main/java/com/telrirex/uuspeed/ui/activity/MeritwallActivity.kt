/*
 * Shows the medal wall. initData reads the award list passed in the intent, sorts it by priority
 * and writes a count line with the number enlarged and bold. It then hands the list to a
 * GridViewAdapter. A null extra skips the count text, but null is still passed to the adapter.
 */
package com.telrirex.uuspeed.ui.activity

import android.graphics.Typeface
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.TextView

import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.base.BaseActivity
import com.telrirex.uuspeed.mvp.model.bean.AchievementDetailBean

import java.util.ArrayList
import java.util.Collections

/**
 * 奖章墙页面
 *
 */
class MeritwallActivity : BaseActivity() {

    override fun initView() {

    }

    override fun layoutId(): Int {
        return R.layout.activity_meritwall
    }

    override fun initData() {
        val mTitle = findViewById(R.id.activity_main_toolbar_title) as TextView
        mTitle.text = getString(R.string.achievement_activity_list)
        (findViewById(R.id.activity_main_toolbar_back) as LinearLayout).visibility = View.VISIBLE
        findViewById<View>(R.id.activity_main_toolbar_back).setOnClickListener { finish() }

        val allAwardList = intent.getSerializableExtra("allAwardList") as ArrayList<AchievementDetailBean>?
        val mAwardList = listSorting(allAwardList) as ArrayList<AchievementDetailBean>?

        if (mAwardList != null) {
            // Both spans run from just after 得 up to 枚, which covers the number and its spaces.
            // For 12 medals the text is 共获得 12 枚勋章, and the range is 3 to 7.
            val tvText = "共获得 ${mAwardList.size} 枚勋章"
            val spanText = SpannableString(tvText).apply {
                setSpan(RelativeSizeSpan(1.4f), tvText.indexOf("得") + 1, tvText.indexOf("枚"), 0)
                setSpan(StyleSpan(Typeface.BOLD), tvText.indexOf("得") + 1, tvText.indexOf("枚"), 0)
            }
            (findViewById(R.id.tv_meritwall_count) as TextView).text = spanText
        }

        (findViewById(R.id.gv_meritwall) as GridView).adapter = GridViewAdapter(this@MeritwallActivity, 0, mAwardList, arrayListOf())

    }

    /**
     * 注释：按 priority 升序排列
     */
    fun listSorting(listInAppxList: List<AchievementDetailBean>?): List<AchievementDetailBean>? {

        // Sorts the passed list in place and returns that same object. Each priority is turned
        // into an Int for the comparison, so equal priorities compare as 0 and, because
        // Collections.sort is stable, keep their relative order.
        Collections.sort(listInAppxList) { o1, o2 ->
            if (o1.priority!!.toInt() > o2.priority!!.toInt()) {
                1
            } else if (o1.priority!!.toInt() < o2.priority!!.toInt()) {
                -1
            } else {
                0
            }
        }
        return listInAppxList
    }

    override fun start() {

    }

}
