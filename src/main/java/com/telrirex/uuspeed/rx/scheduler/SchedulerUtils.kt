package com.telrirex.uuspeed.rx.scheduler

object SchedulerUtils {

    /**
     * Subscribes on the io scheduler and delivers events on the main thread.
     */
    fun <T> ioToMain(): IoMainScheduler<T> {
        // Returns a new instance on each call; it holds only its two schedulers.
        return IoMainScheduler<T>()
    }

}
