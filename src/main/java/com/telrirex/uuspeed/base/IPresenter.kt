/*
 * Binds a presenter to its view type through attachView and detachView.
 */
package com.telrirex.uuspeed.base

interface IPresenter<V : IBaseView> {

    fun attachView(mRootView: V)

    fun detachView()
}
