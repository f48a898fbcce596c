/*
 * Runs upstream work on the shared single-thread scheduler and delivers on Android's main thread.
 */
package com.telrirex.uuspeed.rx.scheduler

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SingleMainScheduler<T> private constructor() : BaseScheduler<T>(Schedulers.single(), AndroidSchedulers.mainThread())
