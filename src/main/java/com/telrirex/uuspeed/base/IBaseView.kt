/*
 * Callbacks every screen view implements: show or hide loading, report errors.
 */
package com.telrirex.uuspeed.base

interface IBaseView {
    /**
     * 显示加载
     */
    fun showLoading()

    /**
     * 隐藏加载
     */
    fun dismissLoading()

    fun showError(msg: String, errorCode: Int)
}
