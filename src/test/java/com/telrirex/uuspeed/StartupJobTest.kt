/*
 * Tests MainActivity's start, meaning the update offer, registration config and back-to-exit,
 * together with UUSpeedApplication's background work: the arc log report, location fixes, the
 * activity window and the lock and screen-ad configs. arc keeps its started state and report
 * client in statics that outlive a test in the same JVM, so freshArc resets them and empties the
 * report folder before and after each test. Failed tests are saved as files in
 * FileUtils.LOG_TEMP_DIR by saveFailedTest. A report counts as sent once its file is deleted, and
 * the server's error records are then checked for its remark.
 */
package com.telrirex.uuspeed

import android.content.DialogInterface
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import com.amap.api.location.AMapLocation
import com.telrirex.arc.ArcStrategy
import com.telrirex.arc.Incubator
import com.telrirex.arc.logreport.LogReport
import com.telrirex.arc.logreport.common.ArcExecutor
import com.telrirex.arc.logreport.common.http.api.ApiUtils
import com.telrirex.arc.logreport.common.strategy.LogType
import com.telrirex.arc.logreport.common.utils.FileUtils
import com.telrirex.uuspeed.mvp.model.RegisterModel
import com.telrirex.uuspeed.mvp.model.bean.HistoryData
import com.telrirex.uuspeed.mvp.model.bean.ServerConfigBean
import com.telrirex.uuspeed.ui.activity.MainActivity
import com.telrirex.uuspeed.utils.Preference
import com.telrirex.uuspeed.utils.Tools
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/** MainActivity's start (update, ad overlay, exit) and the application's background work. */
@RunWith(RobolectricTestRunner::class)
class StartupJobTest {

    @get:Rule
    val app = AppRule()

    @get:Rule
    val guard = JvmGuard()

    /**
     * The cast fails at once if the test application is not UUSpeedApplication.
     */
    private val context get() = RuntimeEnvironment.getApplication() as UUSpeedApplication

    private val reportFolder = File(FileUtils.LOG_TEMP_DIR)

    /**
     * Uses the same format and default zone as adsConfig, so strings compare with the config times
     * the app reads.
     */
    private fun time(ms: Long) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(ms))

    /**
     * The full-mode flag is set before the build, so onCreate runs the start-up work the tests
     * wait for.
     */
    private fun startMain(): MainActivity {
        UUSpeedApplication.app_secret_showed = true
        return Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
    }

    /** arc as a new process has it: not started, its log-report client not built (arc keeps both in statics). */
    @Before
    @After
    fun freshArc() {
        // Closing and re-initialising gives a new executor, so no task left by the previous test
        // runs in this one.
        ArcExecutor.getInstance().close()
        ArcExecutor.getInstance().initService()
        // Static fields, so null is the receiver; clearing them makes arc start and build its
        // client again.
        Incubator::class.java.getDeclaredField("isInit").apply { isAccessible = true }.setBoolean(null, false)
        ApiUtils::class.java.getDeclaredField("taskApi").apply { isAccessible = true }.set(null, null)
        // Old reports would otherwise be uploaded and counted in this test.
        reportFolder.deleteRecursively()
    }

    /** A speed test that failed, saved for the log report as the app saves it. */
    private fun saveFailedTest(error: String): File {
        Tools.initErrorLog(HistoryData(netType = "WIFI", ping = 23.0, down = 0.0, up = 0.0, share_url = error))
        Thread.sleep(2) // one file a millisecond
        // The file whose name sorts last is taken as the one just written.
        return reportFolder.listFiles()!!.maxByOrNull { it.name }!!
    }

    /** A log file of arc's own, as FileUtils.makeTestFile and ToolsFragment.testException write them. */
    private fun arcLogFile() = File(reportFolder, "test_1.log").apply {
        // freshArc deleted the folder, so it is created again first.
        parentFile!!.mkdirs()
        writeText("At:1\nArcInfo\nException\nstack")
    }

    @Test
    fun updateCheckOffersTheNewVersionDownloadsItAndOpensTheInstaller() {
        // The update offer is put on the server before MainActivity starts, so the start-up check
        // finds it.
        app.server.setUpdate(1000, false, app.server.baseUrl + "speed/uptext.php", "更快的测速")
        val main = startMain()
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(shadowOf(dialog).message.toString().endsWith("更快的测速"))

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // The download runs in the background, so the test waits until MainActivity starts the
        // installer.
        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        val install = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The downloaded package is kept in the app's files directory under this name.
        assertTrue(File(main.filesDir, "UUSpeed.apk").isFile)
    }

    @Test
    fun registrationAtStartStoresTheServerConfigAndNoScreenAdShows() {
        val main = startMain()
        val model = RegisterModel()
        // RegisterModel reads the stored values, so the wait ends once the registration answer has
        // been saved.
        waitFor { model.downloadUrls.startsWith("1&" + app.server.baseUrl) }
        // Upload URLs are stored as the exact string the server's config produces, separator
        // included.
        assertEquals("2&${app.server.baseUrl}speed/uptext.php%%divide%%", model.uploadUrls)
        assertEquals("127.0.0.1", model.pingUrl)
        assertTrue(model.v2upload)
        assertEquals(View.GONE, main.findViewById<View>(R.id.screen_ads).visibility)
    }

    @Test
    fun backTwiceWithinTwoSecondsSendsTheUsageCountersAndExits() {
        val main = startMain()
        // Key events go straight to onKeyDown, which returns whether it handled the key.
        fun back() = main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))

        assertTrue(back())
        assertEquals(main.getString(R.string.activity_main_exit_tips), ShadowToast.getTextOfLatestToast())
        // 2100 ms is past the two-second window, so the next press counts as a first press again.
        Thread.sleep(2100)
        assertTrue(back()) // too late for the first: only the tip again
        assertFalse(main.isFinishing)
        // A press within the window after that is expected to throw ExitRequested and finish the
        // activity.
        assertThrows(ExitRequested::class.java) { back() }
        assertTrue(main.isFinishing)
        waitFor { app.server.eventCount("10001") > 0 } // the speed tab, opened at the start
        // The counter must arrive exactly once, however many times back was pressed.
        assertEquals(1L, app.server.eventCount("10001"))
    }

    @Test
    fun logReportSendsEachSavedFailedTestAtOnceAndThenEveryThirtySeconds() {
        arcLogFile()
        val first = saveFailedTest("download failed")
        UUSpeedApplication.app_secret_showed = true
        // Starting the config starts the report; the first saved test is sent straight away.
        context.initConfig()
        waitFor { !first.exists() }
        // single() also proves no other report, such as the arc log file, was sent as an error
        // record.
        assertEquals(first.nameWithoutExtension + "-download failed", app.server.records("error").single()["remark"])

        val second = saveFailedTest("upload failed")
        // 40000 ms leaves room for the next run thirty seconds later.
        waitFor(40000) { !second.exists() }
        assertEquals(second.nameWithoutExtension + "-upload failed", app.server.records("error").last()["remark"])
        // Only saved results are deleted after upload; arc's own log file stays.
        assertTrue(File(reportFolder, "test_1.log").exists())
    }

    @Test
    fun reportStrategyGetsPastAMissingFolderAndALogFileThatIsNoSavedResult() {
        UUSpeedApplication.app_secret_showed = true
        context.initConfig()
        // The strategy is read from a static field so it can be run here directly.
        val strategy = Incubator::class.java.getDeclaredField("strategy").apply { isAccessible = true }.get(null) as ArcStrategy
        ArcExecutor.getInstance().close() // its runs are made here, one at a time
        // With the folder gone, a run must return without throwing.
        reportFolder.deleteRecursively()
        strategy.run()

        arcLogFile()
        val saved = saveFailedTest("ping failed")
        // With a foreign log file next to a saved result, the run must still upload and delete the
        // saved one.
        strategy.run()
        waitFor { !saved.exists() }
    }

    @Test
    fun arcUploadsItsOwnReportAndDeletesItsFile() {
        UUSpeedApplication.app_secret_showed = true
        context.initConfig() // hands arc the application
        LogReport.postException(LogType.NPE, NullPointerException("no dash board"))
        // arc's own report reaches the server as one log file, and the folder is emptied after
        // that.
        waitFor { app.server.logFiles().size == 1 }
        waitFor { reportFolder.listFiles().orEmpty().isEmpty() }
    }

    @Test
    fun locationFixGoesBackToThePlaceholdersWhenTheHostGivesNone() {
        context.onLocationChanged(AMapLocation("gps").apply {
            errorCode = 0
            latitude = 22.54
            longitude = 114.06
            address = "深南大道"
            province = "广东省"
            city = "深圳市"
        })
        // A successful fix with errorCode 0 stores its city.
        assertEquals("深圳市", context.city)

        // what the location client reports when the host gives no fix
        context.onLocationChanged(AMapLocation("lbs").apply { errorCode = AMapLocation.ERROR_CODE_FAILURE_LOCATION })
        // After a fix with a failure code, the coordinates drop to 0.0 and the address and region
        // go back to the placeholders.
        assertEquals(listOf(0.0, 0.0), listOf(context.latitude, context.longitude))
        assertEquals(listOf("UNKNOWN", "未知"), listOf(context.address, context.region))
    }

    @Test
    fun activityWindowAndTheAboutTips() {
        val now = System.currentTimeMillis()
        // Only a window that includes the current time counts; one wholly in the future or past,
        // or one with an empty start, does not.
        assertTrue(UUSpeedApplication.isActivityShowTime(time(now - 60000), time(now + 60000)))
        assertFalse(UUSpeedApplication.isActivityShowTime(time(now + 60000), time(now + 120000)))
        assertFalse(UUSpeedApplication.isActivityShowTime(time(now - 120000), time(now - 60000)))
        assertFalse(UUSpeedApplication.isActivityShowTime("", time(now + 60000)))

        // Only the id and the end time vary; every activity starts one minute ago.
        fun activity(id: String, end: Long) = ServerConfigBean.UActivity(id, "红包", "", "", time(now - 60000), time(end))
        UUSpeedApplication.updateActivityConfig(activity("10", now + 60000)) // newer than the last one shown (9)
        assertTrue(UUSpeedApplication.shouldShowBottombarAboutTips())
        UUSpeedApplication.show_about_tips = false // the About tab was opened
        // The same id arriving again does not raise the tip a second time.
        UUSpeedApplication.updateActivityConfig(activity("10", now + 60000))
        assertFalse(UUSpeedApplication.shouldShowBottombarAboutTips())
        UUSpeedApplication.updateActivityConfig(activity("11", now - 1000)) // newer, but over
        assertFalse(UUSpeedApplication.shouldShowBottombarAboutTips())
        // show_about_tips reads true here while shouldShowBottombarAboutTips answers false, so the
        // answer depends on more than this flag.
        assertTrue(UUSpeedApplication.show_about_tips)
    }

    @Test
    fun lockAndScreenAdFollowTheStoredConfigs() {
        // The ad SDK is set up before the stored configs are read.
        context.initAdSDK()
        var newAds: String by Preference("new_screen_ads", "")
        var csjAds: String by Preference("csj_screen_ads", "")
        val now = System.currentTimeMillis()
        // With both preferences empty, nothing is locked and no screen ad shows.
        assertFalse(UUSpeedApplication.isLock(5))
        assertFalse(UUSpeedApplication.isScreen())

        newAds = adsConfig(now - 60000, now + 60000)
        // An active row locks at 5 but not at 0.
        assertTrue(UUSpeedApplication.isLock(5))
        assertFalse(UUSpeedApplication.isLock(0)) // unlocked by a reward
        // A market value other than the default "other" leaves nothing locked.
        newAds = adsConfig(now - 60000, now + 60000, market = "huawei")
        assertFalse(UUSpeedApplication.isLock(5))
        // An expired window or a status of 0 turns the lock off too.
        newAds = adsConfig(now - 120000, now - 60000)
        assertFalse(UUSpeedApplication.isLock(5))
        newAds = adsConfig(now - 60000, now + 60000, status = 0)
        assertFalse(UUSpeedApplication.isLock(5))

        // The screen-ad check reads its own key and needs a non-empty image as well as an active
        // window.
        csjAds = adsConfig(now - 60000, now + 60000, image = "")
        assertFalse(UUSpeedApplication.isScreen())
        csjAds = adsConfig(now - 60000, now + 60000)
        assertTrue(UUSpeedApplication.isScreen())
    }
}
