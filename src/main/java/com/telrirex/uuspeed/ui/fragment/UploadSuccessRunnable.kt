/*
 * When run, it shows the fragment's final result through the action.
 */
package com.telrirex.uuspeed.ui.fragment

internal class UploadSuccessRunnable (val action: UploadValueAction) : Runnable{
    override fun run() {
        action.fragment.initFinalResult()
    }

}
