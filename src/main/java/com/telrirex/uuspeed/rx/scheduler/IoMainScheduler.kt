/*
 * Runs upstream work on the io scheduler and delivers on Android's main thread.
 */
package com.telrirex.uuspeed.rx.scheduler

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class IoMainScheduler<T> : BaseScheduler<T>(Schedulers.io(), AndroidSchedulers.mainThread())
