/*
 * Runs upstream work on the trampoline scheduler, then delivers results on Android's main thread.
 */
package com.telrirex.uuspeed.rx.scheduler

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class TrampolineMainScheduler<T> private constructor() : BaseScheduler<T>(Schedulers.trampoline(), AndroidSchedulers.mainThread())
