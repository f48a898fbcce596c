/*
 * Stateless click listener whose onClick does nothing when invoked.
 */
package com.telrirex.uuspeed.ui.activity

import android.view.View

internal object NoOpOnClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }

}
