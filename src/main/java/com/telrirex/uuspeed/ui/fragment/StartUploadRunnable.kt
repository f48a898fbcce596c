/*
 * Runnable that starts the upload through the fragment's presenter and then shows the upload
 * progress.
 */
package com.telrirex.uuspeed.ui.fragment

internal class StartUploadRunnable(private val outer: DownloadValueAction) : Runnable {
    override fun run() {
        outer.speedTestFragment.let {
            it.mPresenter.startUpload()
            it.showUploadProgress()
        }

    }

}
