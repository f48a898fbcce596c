/*
 * Click listener that cancels the given AlertDialog, whatever view was clicked.
 */
package com.telrirex.uuspeed.ui.fragment

import android.app.AlertDialog
import android.view.View

internal class RedPacketCloseListener(private val dlg: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        dlg.cancel()
    }
}
