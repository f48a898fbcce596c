/*
 * Shows the operator rating prompt and the rating bar, then handles the user's single rating. The
 * run method reads the operator label from the fragment's root view and chooses the prompt text.
 * It then sets a change listener on the rating bar. On a rating, the listener locks the bar's
 * children and shows a random reply for that score. It also sends the rating with the stored test
 * results through the fragment's presenter, and asks the fragment to close the rating view one
 * second later. Each view lookup goes through the nullable root view, so a step is skipped when
 * the view is gone.
 */
package com.telrirex.uuspeed.ui.fragment

import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.example.xlhratingbar_lib.XLHRatingBar
import com.orhanobut.logger.Logger
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.utils.Tools
import com.telrirex.uuspeed.utils.URatingBar
import kotlin.random.Random

/**
 * Keeps no state of its own; the fragment supplies the views, the five reply arrays, the
 * presenter, the user data and the history record of the finished test.
 */
internal class SetRankTipsRunnable(private val speedTestFragment: SpeedTestFragment) : Runnable {


    override fun run() {
        // Becomes an empty string when the root view or the label is missing, and an empty value
        // falls through to the prompt without an operator name.
        var netOp = speedTestFragment.rootView?.findViewById<TextView>(R.id.testing_tips_net_op)?.text ?: ""
        netOp = netOp.toString().replace("运营商:", "")
        speedTestFragment.rootView?.findViewById<TextView>(R.id.rating_tips)?.let {
            it.visibility = View.VISIBLE
        }
        speedTestFragment.rootView?.findViewById<URatingBar>(R.id.ratingBar)?.let {
            it.visibility = View.VISIBLE
        }
        // An empty value and the unknown value get the same prompt without a name; any other
        // value, such as an operator label "运营商:X", is stripped to X and placed before the
        // operator word.
        if (netOp.isNotEmpty()) {
            // The prefix was stripped above, so an unknown operator shows as "未知"
            if (netOp == "未知") {
                speedTestFragment.rootView?.findViewById<TextView>(R.id.rating_tips)?.let {
                    it.text = "给您的运营商评分吧"
                }
            } else {
                speedTestFragment.rootView?.findViewById<TextView>(R.id.rating_tips)
                    ?.let { it.text = "给您的" + netOp + "运营商评分吧" }
            }
        } else {
            speedTestFragment.rootView?.findViewById<TextView>(R.id.rating_tips)
                ?.let { it.text = "给您的运营商评分吧" }
        }
        speedTestFragment.rootView?.findViewById<URatingBar>(R.id.ratingBar)?.let {
            it.setOnRatingChangeListener(object : XLHRatingBar.OnRatingChangeListener {
                override fun onChange(selected: Int) {
                    Logger.d(" ratingBar selected :" + selected)
                    // Disables child indexes 0 through 5 so the rating cannot be changed again; an
                    // index past the last child returns null, and the safe call skips it.
                    for (i in 0..5) {
                        speedTestFragment.rootView?.findViewById<URatingBar>(R.id.ratingBar)?.let {
                            it.getChildAt(i)?.isEnabled = false
                        }
                    }
                    // The upper bound is exclusive, so the index runs from 0 to 4, and each rate
                    // array must hold at least five entries.
                    val randomInt = Random.nextInt(0, 5)
                    // A selection outside 1 to 5, such as 0, restores the prompt without a name,
                    // and it is still submitted below.
                    when (selected) {
                        1 -> {
                            speedTestFragment.rootView?.findViewById<TextView>(R.id.rating_tips)?.let {
                                it.text = speedTestFragment.rate1[randomInt]
                            }
                        }
                        2 -> {
                            speedTestFragment.rootView?.findViewById<TextView>(R.id.rating_tips)?.let {
                                it.text = speedTestFragment.rate2[randomInt]
                            }
                        }
                        3 -> {
                            speedTestFragment.rootView?.findViewById<TextView>(R.id.rating_tips)?.let {
                                it.text = speedTestFragment.rate3[randomInt]
                            }
                        }
                        4 -> {
                            speedTestFragment.rootView?.findViewById<TextView>(R.id.rating_tips)?.let {
                                it.text = speedTestFragment.rate4[randomInt]
                            }
                        }
                        5 -> {
                            speedTestFragment.rootView?.findViewById<TextView>(R.id.rating_tips)?.let {
                                it.text = speedTestFragment.rate5[randomInt]
                            }
                        }
                        else -> {
                            speedTestFragment.rootView?.findViewById<TextView>(R.id.rating_tips)?.let {
                                it.text = "给您的运营商评分吧"
                            }
                        }
                    }
                    // Sends the selected score with the download, upload, ping and signal values
                    // already stored in historyData; a missing user mobile is sent as an empty
                    // string.
                    speedTestFragment.mPresenter.comment(
                        speedTestFragment.requireContext(),
                        speedTestFragment.historyData.netType,
                        Tools.getInstance().deviceModel,
                        speedTestFragment.historyData!!.down.toString(),
                        speedTestFragment.loadUserData()?.mobile ?: "",
                        speedTestFragment.historyData!!.ping.toString(),
                        speedTestFragment.historyData!!.netSignal.toString(),
                        selected.toString(),
                        speedTestFragment.historyData.addr,
                        speedTestFragment.historyData?.up!!.toString()
                    )
                    // Leaves the reply on screen for one second before the fragment runs its close
                    // animation.
                    Handler().postDelayed({
                        speedTestFragment.closeRatingAniamtion()
                    }, 1000)

                }

            })
        }

        // Hides the total rating row and clears its animation first, so the show animation starts
        // from a cleared state.
        speedTestFragment.rootView?.findViewById<LinearLayout>(R.id.total_ratingbar_ll)?.let {
            it.visibility = View.GONE
        }
        speedTestFragment.rootView?.findViewById<LinearLayout>(R.id.total_ratingbar_ll)?.let {
            it.clearAnimation()
        }
        speedTestFragment.showRatingAnimation()

    }
}
