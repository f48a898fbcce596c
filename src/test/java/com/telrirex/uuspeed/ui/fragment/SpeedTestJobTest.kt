/*
 * Drives MainActivity's Speed tab under Robolectric against the server held by the app rule, and
 * checks three things: what a run stores in ObjectBox, what it sends to that server, and what the
 * fragment shows. Every test first calls startMain. Some tests then run the whole flow from the
 * start button. Others set the fragment as SpeedTestService's listener and feed the service's
 * callbacks by hand, then advance the main looper so that posted work reaches the views.
 */
package com.telrirex.uuspeed.ui.fragment

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.gson.Gson
import com.telrirex.arc.logreport.common.utils.FileUtils
import com.telrirex.uuspeed.AppRule
import com.telrirex.uuspeed.JvmGuard
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.mvp.model.bean.HistoryData
import com.telrirex.uuspeed.ui.activity.DiagnoseActivity
import com.telrirex.uuspeed.ui.activity.HistoryDetailActivity
import com.telrirex.uuspeed.ui.activity.MainActivity
import com.telrirex.uuspeed.utils.JSpeedTestUtils
import com.telrirex.uuspeed.utils.SpeedTestService
import com.telrirex.uuspeed.utils.URatingBar
import com.telrirex.uuspeed.view.LineGraphicView
import com.telrirex.uuspeed.waitFor
import fr.bmartel.speedtest.extra.SpeedtestWorker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** The speed test on MainActivity's Speed tab: start, permission, register, ping, download, upload, rank, store. */
@RunWith(RobolectricTestRunner::class)
class SpeedTestJobTest {

    /**
     * The app rule supplies the server whose line rates, records and stop() the tests use; the
     * measuring tests set its rates before startMain.
     */
    @get:Rule
    val app = AppRule()

    @get:Rule
    val guard = JvmGuard()

    private val context = RuntimeEnvironment.getApplication()
    /**
     * A getter, not a stored value: each read fetches the box again, and the !! fails at once if
     * the application has no ObjectBox store.
     */
    private val history get() = UUSpeedApplication.getObjectBox(context)!!.boxFor(HistoryData::class.java)

    private lateinit var main: MainActivity
    private lateinit var speed: SpeedTestFragment

    /** MainActivity as GuideActivity opens it (full mode), on the Speed tab once the device is registered. */
    private fun startMain() {
        UUSpeedApplication.app_secret_showed = true
        main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        // The cast throws if no fragment is registered under this tag, so a layout change shows up
        // here rather than in a later step.
        speed = main.supportFragmentManager.findFragmentByTag(MainActivity.FRAGMENT_SPEED_TAG) as SpeedTestFragment
        // Every test passes through this wait, so the fragment's views are ready before it acts.
        waitFor { view<View>(R.id.connect_ready).visibility == View.VISIBLE }
    }

    /**
     * requireView throws if the fragment has no view; T is not checked here, so a wrong T fails
     * only where the view is used.
     */
    private fun <T : View> view(id: Int): T = speed.requireView().findViewById(id)

    private fun text(id: Int) = view<TextView>(id).text.toString()

    /**
     * A snapshot of live threads: a worker that starts and ends between two polls is missed, so
     * callers poll this inside waitFor and keep any true they once saw.
     */
    private fun workerRuns() = Thread.getAllStackTraces().keys.any { it is SpeedtestWorker && it.isAlive }

    /** What the native core reports at the end of a download: each server's average in bits per second. */
    private fun downloadEnds(vararg bitsPerSecond: Int) =
        SpeedTestService.getInstance().callback_fun_download(-1, 10, bitsPerSecond, IntArray(bitsPerSecond.size))

    @Test
    fun startButtonRunsTheTestToARankedAndStoredResult() {
        // 1 shl 20 bytes/s is 8,388,608 bit/s, which is 8192 kbit/s (bits / 1024), and 1 shl 19
        // gives 4096; the ranges below allow 85 % to 110 % of these.
        app.server.setLineRates(1L shl 20, 1L shl 19) // 8 Mbit/s down, 4 Mbit/s up
        waitFor(120000) { JSpeedTestUtils.isRandomFileExits } // generated at the application's start
        startMain()

        // no location permission yet: the tap asks for it, and the next tap starts the test
        view<View>(R.id.start_btn).performClick()
        // getLatestDialog is the most recent dialog Robolectric recorded; the cast fails if the
        // tap showed anything other than an AlertDialog.
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { !ask.isShowing } // the dialog hands the tap on through the looper
        val request = shadowOf(main).lastRequestedPermission
        // Lists compare element by element, so the request must ask for exactly
        // UUSpeedApplication.perms in the same order.
        assertEquals(UUSpeedApplication.perms.toList(), request.requestedPermissions.toList())
        // Both steps are needed: the shadow grant makes later permission checks pass, and the
        // callback hands the result to the activity as the system would.
        shadowOf(context).grantPermissions(*request.requestedPermissions)
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        // Nothing is stored yet, so the single record found after the run can only come from it.
        assertTrue(history.isEmpty)
        view<View>(R.id.start_btn).performClick()

        var sawWorker = false
        // The condition runs at each poll, so any poll that sees a worker thread sets sawWorker
        // for good; the wait ends once the result's bottom action shows.
        waitFor(90000) { sawWorker = sawWorker || workerRuns(); view<View>(R.id.activity_speed_test_bottom_action).isShown }
        assertFalse("v2upload with the random file: the native core uploads", sawWorker)

        val stored = history.all.single()
        assertEquals(speed.historyData.id, stored.id)
        assertTrue("down ${stored.down}", stored.down in 8192.0 * 0.85..8192.0 * 1.1)
        assertTrue("up ${stored.up}", stored.up in 4096.0 * 0.85..4096.0 * 1.1)
        assertTrue("a ping of this machine, ${stored.ping}", stored.ping in 0.0..50.0)
        // The server keeps form fields as strings, and the app sends the stored Double's text,
        // e.g. 8192.0 as "8192.0".
        val sent = app.server.records("result").single()
        assertEquals(listOf(stored.down.toString(), stored.up.toString()), listOf(sent["download_value"], sent["upload_value"]))
        // AppApi ranks a result by counting the higher scores of the same network type and adding
        // one; with one result stored, that gives rank 1. Its score is round(down + up), e.g.
        // 8192.0 + 4096.0 gives 12288.
        assertEquals(1L, stored.rank)
        assertEquals(Math.round(stored.down + stored.up), stored.score)
        // 8192.0 kbit/s / 1024 prints as 8.00.
        assertEquals("%.2f".format(stored.down / 1024), text(R.id.content_download_text)) // Mbps, the default unit
        assertEquals("%.2f".format(stored.up / 1024), text(R.id.content_up_text))
        assertTrue(view<View>(R.id.score_layout).isShown)
        // single() requires exactly one wheel, which fits the one digit of rank 1; the long wait
        // covers its roll to 1.
        waitFor(90000) { speed.wheelVerticalViews.single().currentItem == 1 } // the rank's digits roll in
        // 13 points are the seed 0, ten per-second samples and two end values, the same layout the
        // unit and loss tests check with one and with ten samples.
        assertEquals(13, view<LineGraphicView>(R.id.line_chart_down).yRawData.size)

        // "more detail" opens the stored result
        assertEquals(speed.getString(R.string.speed_test_more_detail), text(R.id.btn_more_txt))
        // After a successful run btn_share opens the stored result; after a failed run, as in the
        // stopped-server test, it opens DiagnoseActivity.
        view<View>(R.id.btn_share).performClick()
        val detail = shadowOf(main).nextStartedActivity
        assertEquals(HistoryDetailActivity::class.java.name, detail.component!!.className)
        // getLongExtra defaults to 0, which no stored ObjectBox id takes, so a missing extra fails
        // here.
        assertEquals(stored.id, detail.getLongExtra("dbId", 0))

        // retest starts the next run: a new record, the ping view
        view<View>(R.id.btn_retest).performClick()
        // An id of 0 marks a record ObjectBox has not yet put, so retest has already replaced
        // historyData before the ping view appears.
        assertEquals(0L, speed.historyData.id)
        waitFor { view<View>(R.id.activity_speed_test_ping).isShown }
    }

    @Test
    fun speedsShowInTheChosenUnit() {
        startMain()
        // The service calls back into whichever listener is set; no run is started here, so the
        // fragment is set by hand.
        SpeedTestService.getInstance().setListener(speed) // as startSpeedTest does
        // each second: bytes per second; at the end: bits per second per server, summed
        SpeedTestService.getInstance().callback_fun_download(1 shl 20, 1, null, null)
        downloadEnds(3 shl 21, 1 shl 21) // 8 Mibit/s = 8192 kbit/s
        // Looper time is simulated under Robolectric, so nothing posted with a delay runs until
        // this advances it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2200)) // ShowDownloadRunnable
        // Seed 0, the one per-second sample, then two points for the end value, all in Mbit/s.
        assertEquals(listOf(0.0, 8.0, 8.0, 8.0), view<LineGraphicView>(R.id.line_chart_down).yRawData)
        assertEquals(8192.0, speed.historyData.down, 0.0)
        assertEquals("8.00", text(R.id.content_download_text))

        // 8192 kbit/s shows as 1.00 MB/s (/ 8 / 1024), 1024.00 KB/s (/ 8) and 8.00 Mbps (/ 1024);
        // each unit is set on the fragment, then applied through main.initAppUnit.
        val shown = listOf("MB/s", "KB/s", "Mbps").map { unit ->
            speed.app_unit = unit // as the About tab's unit row does, which then calls initAppUnit
            main.initAppUnit()
            text(R.id.content_download_text) + " " + text(R.id.content_download_speed_unit)
        }
        assertEquals(listOf("1.00 MB/s", "1024.00 KB/s", "8.00 Mbps"), shown)
    }

    @Test
    fun lossCountsTheDipsOfTheDownloadSamples() {
        startMain()
        SpeedTestService.getInstance().setListener(speed)
        // Each value v is sent as v shl 17 bytes/s, which charts as v Mbit/s: 8 shl 17 = 1,048,576
        // bytes/s = 8 Mbit/s.
        val mbps = intArrayOf(8, 8, 8, 4, 8, 8, 4, 8, 8, 4)
        mbps.forEachIndexed { i, v -> SpeedTestService.getInstance().callback_fun_download(v shl 17, i + 1, null, null) }
        // 2 × 4,194,304 bit/s = 8,388,608 bit/s, i.e. 8192 kbit/s, which adds the two 8.0 points
        // at the chart's end.
        downloadEnds(1 shl 22, 1 shl 22)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2200))
        assertEquals(listOf(0.0) + mbps.map { it.toDouble() } + listOf(8.0, 8.0), view<LineGraphicView>(R.id.line_chart_down).yRawData)

        speed.showUploadProgress() // the upload phase charts its own samples
        // The two servers sum to 4,194,304 bit/s, charted as 4.0 after the seed 0.
        SpeedTestService.getInstance().callback_fun_upload(-1, 10, intArrayOf(1 shl 22, 0), IntArray(2))
        // 3 dips (and the seed) count 4, less 2: 100 - 2 * 5
        assertEquals("丢包:90%", text(R.id.testing_tips_server_loss))
        assertEquals(90.0, speed.historyData.loss, 0.0)
        assertEquals(listOf(0.0, 4.0), view<LineGraphicView>(R.id.line_chart_up).yRawData)
    }

    @Test
    fun withoutV2UploadTheSpeedtestWorkerUploads() {
        // Download runs at 4 MiB/s; upload at 512 KiB/s is 4096 kbit/s, so the range below runs
        // from 3276.8 to 6144.
        app.server.setLineRates(1L shl 22, 1L shl 19)
        startMain()
        // AppApi's register answer sends v2Upload true, so the flag is cleared after startMain and
        // before initUploadData runs.
        speed.mPresenter.registerModel.v2upload = false
        speed.mPresenter.initUploadData() // as startPingTest does
        SpeedTestService.getInstance().setListener(speed)
        // Only the download's end is sent; the wait then expects a worker thread and one stored
        // record.
        downloadEnds(1 shl 22, 1 shl 22)
        var sawWorker = false
        waitFor(90000) { sawWorker = sawWorker || workerRuns(); !history.isEmpty }
        assertTrue(sawWorker)
        assertTrue("up ${history.all.single().up}", history.all.single().up in 4096.0 * 0.8..4096.0 * 1.5) // the line's 4 Mbit/s
    }

    @Test
    fun aTestAgainstAStoppedServerFailsAndLeavesALogForTheReport() {
        // Granted up front, so the first tap starts the test without the dialog the first test
        // goes through.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        startMain()
        // Stopped after startMain, so registration has already succeeded and only the test itself
        // meets the stopped server.
        app.server.stop()
        // list() gives null when the folder does not exist yet, which is taken as no earlier
        // files.
        val before = File(FileUtils.LOG_TEMP_DIR).list()?.toSet() ?: emptySet()
        view<View>(R.id.start_btn).performClick()
        waitFor(90000) { view<View>(R.id.activity_speed_test_bottom_action).isShown }

        assertEquals(speed.getString(R.string.speed_test_failed_tips), text(R.id.bottom_tips))
        assertEquals(speed.getString(R.string.speed_test_diganose), text(R.id.btn_more_txt))
        assertTrue(history.isEmpty)
        // The new log is the one file starting with "test" that was not there before the tap;
        // single() fails on none or on several.
        val log = File(FileUtils.LOG_TEMP_DIR).listFiles()!!.single { it.name.startsWith("test") && it.name !in before }
        val reported = Gson().fromJson(log.readLines().first(), HistoryData::class.java)
        assertTrue(reported.share_url, reported.share_url.startsWith("下载-速度为0"))

        view<View>(R.id.btn_share).performClick()
        val diagnose = shadowOf(main).nextStartedActivity
        assertEquals(DiagnoseActivity::class.java.name, diagnose.component!!.className)
        // getBooleanExtra defaults to false, so both extras must be present and true.
        assertTrue(diagnose.getBooleanExtra("show_tips", false) && diagnose.getBooleanExtra("is_speed_test", false))
    }

    @Test
    fun theOperatorRatingIsSentAndTheRedPacketDialogCloses() {
        startMain()
        // Set by hand instead of by a run; both values come back in the comment's fields below.
        speed.historyData.down = 8192.0
        speed.historyData.addr = "测试地址"
        SetRankTipsRunnable(speed).run() // as setRankAnimation posts it in about one run of five
        assertEquals(View.VISIBLE, view<URatingBar>(R.id.ratingBar).visibility)
        // Child 3 is the fourth star, so it is sent as star 4.
        view<URatingBar>(R.id.ratingBar).getChildAt(3).performClick()
        // The server's record appears only once the comment request completes, so the test polls
        // for it.
        waitFor { app.server.records("comment").isNotEmpty() }
        val comment = app.server.records("comment").single()
        // download_value is the Double's text of 8192.0; AppApi records the form fields as sent,
        // plus a comment_id.
        assertEquals(listOf("4", "8192.0", "测试地址"), listOf(comment["star"], comment["download_value"], comment["test_address"]))
        assertTrue(text(R.id.rating_tips) in speed.rate4)

        speed.showRedPacketDailog("token") // as getTakeRedPacket does when the rank answer carries one
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.red_packet_close).performClick()
        assertFalse(dialog.isShowing)
    }
}
