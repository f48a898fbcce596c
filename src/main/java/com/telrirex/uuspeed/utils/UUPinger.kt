package com.telrirex.uuspeed.utils

/**
 * Ping callbacks; SpeedTestPresenter takes the finished series through PingFinishListener.
 */
class UUPinger {

    interface PingFinishListener {
        /**
         * result holds one round-trip time in ms per reply, or is null when no ping ran.
         */
        fun onFinish(result: MutableList<Long>?)
    }
}
