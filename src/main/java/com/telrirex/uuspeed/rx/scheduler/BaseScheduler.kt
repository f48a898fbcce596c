/*
 * Moves stream work onto one scheduler and delivery onto another for every RxJava 2 stream type.
 * Subclasses pass the two schedulers to the constructor, and callers hand an instance to compose.
 * Each apply overload chains subscribeOn and observeOn in the same order.
 */
package com.telrirex.uuspeed.rx.scheduler

import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.CompletableTransformer
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.MaybeTransformer
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer

import org.reactivestreams.Publisher

/**
 * Implementing all five transformer interfaces lets a single instance serve Observable, Single,
 * Maybe, Flowable and Completable alike; the Completable overload does not use T.
 */
abstract class BaseScheduler<T> protected constructor(
    private val subscribeOnScheduler: Scheduler,
    private val observeOnScheduler: Scheduler
) : ObservableTransformer<T, T>, SingleTransformer<T, T>, MaybeTransformer<T, T>,
    CompletableTransformer, FlowableTransformer<T, T> {

    /**
     * subscribeOn sets the thread where the upstream work starts, and observeOn moves only what
     * comes after this point.
     */
    override fun apply(upstream: Completable): CompletableSource {
        return upstream
            .subscribeOn(subscribeOnScheduler)
            .observeOn(observeOnScheduler)

    }

    override fun apply(upstream: Flowable<T>): Publisher<T> {
        return upstream
            .subscribeOn(subscribeOnScheduler)
            .observeOn(observeOnScheduler)

    }

    override fun apply(upstream: Maybe<T>): MaybeSource<T> {
        return upstream
            .subscribeOn(subscribeOnScheduler)
            .observeOn(observeOnScheduler)
    }

    override fun apply(upstream: Observable<T>): ObservableSource<T> {
        return upstream
            .subscribeOn(subscribeOnScheduler)
            .observeOn(observeOnScheduler)
    }

    override fun apply(upstream: Single<T>): SingleSource<T> {
        return upstream
            .subscribeOn(subscribeOnScheduler)
            .observeOn(observeOnScheduler)
    }


}
