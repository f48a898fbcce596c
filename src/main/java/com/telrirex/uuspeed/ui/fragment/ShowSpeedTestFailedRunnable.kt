/*
 * Runnable that asks the wrapped action's fragment to show its speed-test failure view.
 */
package com.telrirex.uuspeed.ui.fragment

internal class ShowSpeedTestFailedRunnable(val outer: DownloadValueAction) : Runnable {
    override fun run() {
        outer.speedTestFragment.showSpeedTestFailedView()
    }
}
