package com.telrirex.uuspeed.base

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Holds the attached view and the requests started for it. detachView drops the view and
 * disposes every request still running, so no answer reaches a closed screen; the presenter can
 * be attached again afterwards.
 */
open class BasePresenter<T : IBaseView> : IPresenter<T> {

    var mRootView: T? = null
        private set

    private val compositeDisposable = CompositeDisposable()

    override fun attachView(mRootView: T) {
        this.mRootView = mRootView
    }

    override fun detachView() {
        mRootView = null
        compositeDisposable.clear()
    }

    /**
     * Throws MvpViewNotAttachedException when no view is attached.
     */
    fun checkViewAttached() {
        if (mRootView == null) throw MvpViewNotAttachedException()
    }

    fun addSubscription(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    class MvpViewNotAttachedException :
        RuntimeException("Please call IPresenter.attachView(IBaseView) before requesting data to the IPresenter")
}
