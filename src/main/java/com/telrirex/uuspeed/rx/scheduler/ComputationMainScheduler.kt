/*
 * Runs upstream work on the computation scheduler and delivers results on Android's main thread.
 */
package com.telrirex.uuspeed.rx.scheduler

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ComputationMainScheduler<T> private constructor() : BaseScheduler<T>(Schedulers.computation(), AndroidSchedulers.mainThread())
