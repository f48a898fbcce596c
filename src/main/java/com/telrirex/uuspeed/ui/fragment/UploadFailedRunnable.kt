/*
 * When run, it shows the fragment's speed-test failure view through the action.
 */
package com.telrirex.uuspeed.ui.fragment

internal class UploadFailedRunnable (val action: UploadValueAction) : Runnable {
    override fun run() {
        action.fragment.showSpeedTestFailedView()
    }
}
