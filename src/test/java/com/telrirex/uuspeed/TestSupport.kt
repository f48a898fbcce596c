package com.telrirex.uuspeed

import android.os.Looper
import com.telrirex.uuspeed.utils.RetrofitManager
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.server.StubServer

/** Runs the main looper until [done] holds (work on other threads posts back to it), or fails. */
fun waitFor(timeoutMs: Long = 15000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "condition not met within $timeoutMs ms" }
        Thread.sleep(20)
    }
}

/**
 * The app's server stand-in on a free port of this machine, the app pointed at it through its setting;
 * after each test the store that UUSpeedApplication opened is closed again.
 */
class AppRule : ExternalResource() {
    val server = StubServer()

    override fun before() {
        server.start(0)
        System.setProperty(RetrofitManager.SERVER_PROPERTY, server.baseUrl)
    }

    override fun after() {
        server.stop()
        UUSpeedApplication.getObjectBox(RuntimeEnvironment.getApplication())?.close()
    }
}
