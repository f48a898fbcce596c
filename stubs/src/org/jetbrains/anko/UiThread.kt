// Stand-in for Anko's Context.runOnUiThread (anko-commons is not served here): runs f on the main
// thread, at once when already on it, else posted to the main looper.
package org.jetbrains.anko

import android.content.Context
import android.os.Handler
import android.os.Looper

fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        f()
    } else {
        Handler(Looper.getMainLooper()).post { f() }
    }
}
