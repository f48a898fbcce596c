/*
 * Function object that builds a new SpeedTestPresenter on every call.
 */
package com.telrirex.uuspeed.ui.fragment

import com.telrirex.uuspeed.mvp.presenter.SpeedTestPresenter

internal object SpeedTestPresenterFactory: () -> SpeedTestPresenter{
    override fun invoke(): SpeedTestPresenter = SpeedTestPresenter()
}
