package com.telrirex.uuspeed.ui.fragment

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.view.View
import android.view.animation.AnticipateOvershootInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.orhanobut.logger.Logger
import com.telrirex.dashboard.UUDashPointer
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.base.BaseFragment
import com.telrirex.uuspeed.mvp.contract.SpeedTestContract
import com.telrirex.uuspeed.ui.activity.HistoryDetailActivity
import com.telrirex.uuspeed.ui.activity.MainActivity
import com.telrirex.uuspeed.utils.DisplayManager
import com.telrirex.uuspeed.utils.URatingBar
import com.telrirex.uuspeed.view.StartBtnView
import com.telrirex.uuspeed.view.wheel.WheelVerticalView
import com.telrirex.uuspeed.view.wheel.adapters.NumericWheelAdapter
import com.telrirex.uuspeed.view.wheel.adapters.WheelViewAdapter
import kotlin.random.Random
import pub.devrel.easypermissions.EasyPermissions

// This file holds one section of the speed test screen. It covers the final
// result display, the failure views, and the animated rank score digits.
// Members of the class declared elsewhere that this section uses:
//   private fun stopAnimationList(view: View?)
//   fun showBottomAction(tips: String, btnText: String, resId: Int, listener: View.OnClickListener)
//   private var speed_detail_action: Int
public class SpeedTestFragment : BaseFragment(), SpeedTestContract.View,
        EasyPermissions.PermissionCallbacks, StartBtnView.StartBtnClick {

    private var wheelVerticalViews: ArrayList<WheelVerticalView>
    val rate1: Array<String?>
    val rate2: Array<String?>
    val rate3: Array<String?>
    val rate4: Array<String?>
    val rate5: Array<String?>
    var diagnosis: View.OnClickListener
    override fun showFinalResult(rank: Long, dbId: Long) {
        // Later steps cast activity to MainActivity and force-unwrap it, so a detached fragment
        // returns here before any view is touched.
        if (getActivity() == null) return
        (activity as MainActivity?)!!.refreshHistoryList()
        rootView?.let { view->
            var view = view?.findViewById<UUDashPointer>(R.id.dash_pointer)
            if (null != view) view.cleanDigital()
        }
        rootView?.let { view->
            var view = view?.findViewById<UUDashPointer>(R.id.dash_pointer)
            if (null != view) view.reset(false)
        }
        rootView?.let { view->
            var view =
                view?.findViewById<ImageView>(R.id.loading_progressbar)
            if (null != view) view.visibility = View.GONE
        }
        stopAnimationList(rootView?.findViewById<ImageView>(R.id.loading_progressbar))

        rootView?.let { view->
            var view = view?.findViewById<LinearLayout>(R.id.final_rank_result)
            if (null != view) view.visibility = View.VISIBLE
        }
        rootView?.let { view->
            view?.findViewById<TextView>(R.id.score_rank_tips)
        }?.clearAnimation()
        rootView?.let { view->
            var view = view?.findViewById<TextView>(R.id.score_rank_tips)
            if (null != view) view.visibility = View.VISIBLE
        }
        rootView?.let { view->
            view?.findViewById<LinearLayout>(R.id.score_layout)
        }?.clearAnimation()
        rootView?.let { view->
            var view = view?.findViewById<LinearLayout>(R.id.score_layout)
            if (null != view) view.visibility = View.VISIBLE
        }
        rootView?.let { view->
            view?.findViewById<LinearLayout>(R.id.testing_tips_main)
        }?.clearAnimation()
        rootView?.let { view->
            view?.findViewById<LinearLayout>(R.id.total_ratingbar_ll)
        }?.clearAnimation()
        rootView?.let { view->
            var view = view?.findViewById<LinearLayout>(R.id.total_ratingbar_ll)
            if (null != view) view.visibility = View.GONE
        }
        rootView?.let { view->
            view?.findViewById<TextView>(R.id.rating_tips)
        }?.clearAnimation()
        rootView?.let { view->
            var view = view?.findViewById<TextView>(R.id.rating_tips)
            if (null != view) view.visibility = View.GONE
        }
        rootView?.let { view->
            view?.findViewById<URatingBar>(R.id.ratingBar)
        }?.clearAnimation()
        rootView?.let { view->
            var view = view?.findViewById<URatingBar>(R.id.ratingBar)
            if (null != view) view.visibility = View.GONE
        }
        // The rating views hidden just above are shown again by setRankAnimation for only some
        // runs, after a delay.
        setRankAnimation(rank)

        rootView?.let { view->
            var view =
                view?.findViewById<LinearLayout>(R.id.final_result_speed_test_animation)
            if (null != view) view.visibility = View.GONE
        }
        rootView?.let { view->
            var view = view?.findViewById<LinearLayout>(R.id.final_result_speed_test_animation_show)
            if (null != view) view.visibility = View.VISIBLE
        }
        // The result views are already switched above, so a zero or negative rank or dbId still
        // shows the score and only skips the detail action.
        if (rank <= 0 || dbId <= 0) {
            return
        }
        val string: String = getString(R.string.speed_test_more_detail)

        showBottomAction("", string, R.mipmap.fragment_test_bottom_action_more,
                object: View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Counts every tap on the detail action.
                        speed_detail_action++
                        val id = dbId
                        val intent = Intent(UUSpeedApplication.context, HistoryDetailActivity::class.java)
                        // The row id is passed under the key "dbId".
                        intent.putExtra("dbId", dbId)
                        (activity as MainActivity?)!!.fadeAwayBottomBarTo(intent)
                    }
                })
    }

    override fun showRankLoadingFailedView() {
        rootView?.let { view->
            var view = view?.findViewById<ImageView>(R.id.loading_progressbar)
            if (null != view) view.visibility = View.GONE
        }
        val s: String = getString(R.string.speed_test_rank_failed_tips)

        val string: String = getString(R.string.speed_test_diganose)

        showBottomAction(s, string, R.mipmap.fragment_test_bottom_action_diagnosis,
                diagnosis)
    }

    fun showSpeedTestFailedView() {
        rootView?.let { view->
            var view = view?.findViewById<RelativeLayout>(R.id.activity_speed_test_final_result)
            if (null != view) view.visibility = View.GONE

        }
        // 测速中
        rootView?.let { view->
            view?.findViewById<TextView>(R.id.testing_tips)
        }?.clearAnimation()
        rootView?.let { view->
            var view = view?.findViewById<RelativeLayout>(R.id.activity_speed_test_tips)
            if (null != view) view.visibility = View.GONE
        }
        rootView?.let { view->
            view?.findViewById<TextView>(R.id.testing_tips)
        }?.clearAnimation()

        rootView?.let { view->
            var view =
                view?.findViewById<ImageView>(R.id.loading_progressbar)
            if (null != view) view.visibility = View.GONE
        }
        val string: String = getString(R.string.speed_test_failed_tips)

        val s: String = getString(R.string.speed_test_diganose)

        showBottomAction(string, s, R.mipmap.fragment_test_bottom_action_diagnosis,
                diagnosis)
    }

    /**
     * 获取index依次排序的数字列表
     */
    private fun getNumsList(score: Long): List<Int> {
        // Digits come back least significant first: 1234 gives [4, 3, 2, 1], and 0 gives [0].
        val list = ArrayList<Int>()
        try {
            val s = score.toString()
            var k = s.length
            // Walks the decimal string from its last character back to its first.
            while (--k >= 0) {
                list.add(s.substring(k, k + 1).toInt())
            }
        } catch (e: Exception) {
            // A negative score makes "-" fail toInt, and the loop below adds nothing for a score
            // at or below zero, so the result is then empty.
            list.clear()
            var tmp = score
            // Produces the same least-significant-first order as the string path.
            while (tmp > 0) {
                list.add((tmp % 10).toInt())
                tmp /= 10
            }
        }
        return list
    }

    fun setRankAnimation(score: Long) {
        rootView?.let { view->
            var view = view?.findViewById<LinearLayout>(R.id.score_layout)
            // Clears the wheels of an earlier result so a repeated call does not append new digits
            // to old ones.
            if (null != view) view.removeAllViewsInLayout()
        }
        val idList: List<Int> = getNumsList(score)
        wheelVerticalViews.clear()
        // 更新布局
        val param = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // Every wheel shares this one LayoutParams instance, giving 1 dp of margin on each side.
        param.setMargins(DisplayManager.dip2px(1f)!!, 0, DisplayManager.dip2px(1f)!!, 0)
        // 逐一初始化WheelView
        for (id in idList.indices) {
            val wheelView = WheelVerticalView(UUSpeedApplication.context)
            // Each wheel is one digit, 0 to 9, cyclic, with a single visible row.
            val adapter: WheelViewAdapter = NumericWheelAdapter(UUSpeedApplication.context, 0, 9)
            (adapter as NumericWheelAdapter).setTextSize(22)
            if (UUSpeedApplication.isLightMode) {
                adapter.setTextColor(Color.parseColor("#FF000000"))
            } else {
                adapter.setTextColor(Color.parseColor("#DEFFFFFF"))
            }
            adapter.setTextTypeface(Typeface.create("宋体", Typeface.BOLD))
            wheelView.viewAdapter = adapter
            wheelView.currentItem = 0
            wheelView.visibleItems = 1
            wheelView.setBackgroundResource(android.R.color.transparent)
            wheelView.layoutParams = param
            wheelView.isCyclic = true
            wheelView.isClickable = false
            wheelView.setInterpolator(AnticipateOvershootInterpolator())
            rootView?.let { view->
                view?.findViewById<LinearLayout>(R.id.score_layout)
            }?.addView(wheelView)
            wheelVerticalViews.add(wheelView)
        }
        // The wheels stay on 0 if the fragment was detached while they were built.
        if (getActivity() == null) {
            return
        }
        // Only when mIndex is 0 do the wheels scroll with animation; otherwise they jump straight
        // to their digits.
        if ((activity as MainActivity?)!!.mIndex != 0) {
            for (id in idList.indices) {
                // Wheel index runs left to right while idList is reversed, so for 1234 wheel 0
                // gets 1 and wheel 3 gets 4.
                val minus = idList[idList.size - 1 - id]
                wheelVerticalViews[id].setCurrentItem(minus, false, 1000)
            }
        } else {
            for (id in idList.indices) {
                // 滚动到对应数字
                Handler().postDelayed({
                    wheelVerticalViews[id].setCurrentItem(idList[idList.size - 1 - id], true, 1000)
                }, 400L)
            }
        }
        // Random.nextInt(0, 100) gives 0 to 99, so the check below passes in about one run in
        // five.
        val show = Random.nextInt(0, 100)
        Logger.d(" show?:$show")
        // 随机概率为5比星出现
        if (show < 20) {
            if (UUSpeedApplication.isLightMode) {
                rootView?.let { view->
                    var view = view?.findViewById<URatingBar>(R.id.ratingBar)
                    if (null != view) view.setStateResID(5, 1)
                }
            } else {
                rootView?.let { view->
                    var view = view?.findViewById<URatingBar>(R.id.ratingBar)
                    if (null != view) view.setStateResID(5, -1)
                }
            }
            // 显示评分
            Handler().postDelayed({
                rootView?.let { view->
                    view?.findViewById<LinearLayout>(R.id.total_ratingbar_ll)
                }?.visibility = View.VISIBLE
                rootView?.let { view->
                    view?.findViewById<TextView>(R.id.rating_tips)
                }?.visibility = View.VISIBLE
                rootView?.let { view->
                    view?.findViewById<URatingBar>(R.id.ratingBar)
                }?.visibility = View.VISIBLE
            }, 2200L)
        }
    }
}
