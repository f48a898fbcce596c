/*
 * Animation listener that only writes a debug log line when the animation ends; its start and
 * repeat callbacks do nothing.
 */
package com.telrirex.uuspeed.ui.fragment

import android.view.animation.Animation
import com.orhanobut.logger.Logger

class CloseRatingAnimationListener : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {

    }

    override fun onAnimationEnd(animation: Animation?) {
        Logger.d(" alpha onAnimationEnd")
    }

    override fun onAnimationRepeat(animation: Animation?) {

    }

}
