package com.telrirex.uuspeed

import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.core.content.FileProvider
import com.telrirex.uuspeed.utils.RetrofitManager
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import stub.server.StubServer
import java.security.Permission
import java.time.Duration

/**
 * Runs the main looper, its clock following the real one, until [done] holds (work on other threads
 * posts back to it), or fails. With AppRule the choreographer is paused, so a repeating animation
 * draws one frame per step instead of looping within one idle().
 */
fun waitFor(timeoutMs: Long = 15000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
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

    private var crashHandler: Thread.UncaughtExceptionHandler? = null

    override fun before() {
        ShadowChoreographer.setPaused(true)
        crashHandler = Thread.getDefaultUncaughtExceptionHandler()
        server.start(0)
        System.setProperty(RetrofitManager.SERVER_PROPERTY, server.baseUrl)
    }

    override fun after() {
        server.stop()
        UUSpeedApplication.getObjectBox(RuntimeEnvironment.getApplication())?.close()
        // LocalBroadcastManager is one instance per JVM: drop it, so that no receiver of this test's
        // screens (LoginActivity, UserDetailActivity, PackageActivity ...) hears the next test's broadcasts
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        // Bugly (initConfig in full mode) takes over uncaught exceptions and ends the process after
        // its report: it must not outlive the test that started it
        Thread.setDefaultUncaughtExceptionHandler(crashHandler)
        // FileProvider keeps the roots of the first context it served; each test has its own folders
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }
}

/** Thrown by System.exit while a [JvmGuard] is on, in place of ending the test JVM. */
class ExitRequested(val status: Int) : SecurityException("System.exit($status)")

/**
 * For the length of a test, a security manager (Java 17 still lets a program set one) that turns
 * System.exit into [ExitRequested], so the app's exits run to their end, and refuses every
 * connection and name look-up outside this machine's loopback (Bugly, which initConfig starts in
 * full mode, posts to its own host at once).
 */
class JvmGuard : ExternalResource() {
    private var previous: SecurityManager? = null

    private val guard = object : SecurityManager() {
        override fun checkPermission(perm: Permission) {}

        override fun checkPermission(perm: Permission, context: Any?) {}

        override fun checkExit(status: Int) {
            throw ExitRequested(status)
        }

        override fun checkConnect(host: String, port: Int) {
            val name = host.removePrefix("[").removeSuffix("]")
            if (name != "localhost" && !name.startsWith("127.") && name != "::1" && name != "0:0:0:0:0:0:0:1") {
                throw SecurityException("no host outside this machine in a test: $host")
            }
        }

        override fun checkConnect(host: String, port: Int, context: Any?) = checkConnect(host, port)
    }

    override fun before() {
        previous = System.getSecurityManager()
        System.setSecurityManager(guard)
    }

    override fun after() = System.setSecurityManager(previous)
}
