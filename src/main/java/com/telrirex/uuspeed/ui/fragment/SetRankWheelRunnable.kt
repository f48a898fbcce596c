/*
 * Runnable that rolls one digit wheel of the fragment to its target digit with a one-second scroll
 * and then locks that wheel.
 */
package com.telrirex.uuspeed.ui.fragment

import com.telrirex.uuspeed.view.wheel.AbstractWheel
import com.telrirex.uuspeed.view.wheel.OnWheelScrollListener

/**
 * i selects the wheel and also the digit counted from the end of the list: for nums [1, 2, 3], i 0
 * sets wheel 0 to 3. Each element must be a Number, or the cast throws.
 */
internal class SetRankWheelRunnable(private val speedTestFragment: SpeedTestFragment,private val nums:List<Any>,private val i : Int) : Runnable {
    override fun run() {
        // Digits are taken from the end of the list
        val num = (nums[nums.size - 1 - i] as Number).toInt()
        speedTestFragment.wheelVerticalViews[i].setCurrentItem(num, true, 1000)
        // A zero target is locked at once; any other wheel is locked by the listener below when
        // its scroll finishes.
        if (num == 0) {
            speedTestFragment.wheelVerticalViews[i].isScrollable(false)

        }
        speedTestFragment.wheelVerticalViews[i].addScrollingListener(object :
            OnWheelScrollListener {
            override fun onScrollingStarted(wheel: AbstractWheel) {

            }

            override fun onScrollingFinished(wheel: AbstractWheel) {
                speedTestFragment.wheelVerticalViews[i].isScrollable(false)

            }
        })

    }
}
