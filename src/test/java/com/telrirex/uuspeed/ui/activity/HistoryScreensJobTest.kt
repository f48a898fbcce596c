/*
 * Checks HistoryDetailActivity and HistoryDataViewActivity against HistoryData rows put straight
 * into the ObjectBox store; AppRule points the app at its stub server and closes the store after
 * each test. result writes a row and returns it carrying the id that put assigned. detail opens
 * the detail screen for that id through the dbId extra. frames idles the looper and draws the
 * window so that layout passes and view animations move forward. The app_unit preference, set
 * through the Preference delegate before a screen is built, chooses the unit the screens show
 * speeds in.
 */
package com.telrirex.uuspeed.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telrirex.uuspeed.AppRule
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.mvp.model.bean.HistoryData
import com.telrirex.uuspeed.utils.Preference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

/** One result's details (HistoryDetailActivity) and the charts (HistoryDataViewActivity). */
@RunWith(RobolectricTestRunner::class)
class HistoryScreensJobTest {

    @get:Rule
    val app = AppRule()

    private val context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use looks up the box of the store open in the current test.
     */
    private val box get() = UUSpeedApplication.getObjectBox(context)!!.boxFor(HistoryData::class.java)
    private var appUnit by Preference("app_unit", "Mbps")

    /**
     * animate defaults to 4, which eachResultGetsTheAnimationThatFitsIt expects to show the ship
     * body, as 0 does.
     */
    private fun result(time: Long, up: Double, down: Double, netType: String, netName: String = "", operator: String = "",
                       animate: Int = 4) =
        HistoryData(time = time, up = up, down = down, ping = 20.0, netType = netType, netName = netName,
            operator = operator, animate = animate).also { box.put(it) }

    /** Lets frames pass as on a screen: posted layout passes run, the window is drawn (driving view animations). */
    private fun frames(activity: Activity) = repeat(2) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val root = activity.window.decorView
        root.draw(Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)))
    }

    private fun detail(id: Long) =
        Robolectric.buildActivity(HistoryDetailActivity::class.java, Intent(context, HistoryDetailActivity::class.java)
            .putExtra("dbId", id)).setup().visible().get()

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun detailShowsOneResultInTheChosenUnitAndOpensTheRank() {
        appUnit = "KB/s"
        val data = HistoryData(time = 1_700_000_000_000L, up = 1024.0, down = 81920.0, ping = 8.0, rate = 87.5,
            netType = "5G", operator = "联通", addr = "北京市海淀区", animate = 1).also { box.put(it) }
        // Speeds are stored in kbit/s: down 81920 / 8 = 10240 KB/s and up 1024 / 8 = 128 KB/s.
        val activity = detail(data.id)
        val root = activity.window.decorView
        assertNotNull(root.findViewById<View>(R.id.detail_rocket_main))
        assertEquals("10240", text(root, R.id.detail_down_value))
        assertEquals("128", text(root, R.id.detail_up_value))
        assertEquals("KB/s", text(root, R.id.detail_down_unit))
        assertEquals("87.5%", text(root, R.id.detail_score_percent))
        assertEquals("北京市海淀区", text(root, R.id.detail_location_msg))
        // The expected time is built here with the same pattern, in this JVM's default zone and
        // locale.
        assertEquals(context.getString(R.string.detail_time) + SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(data.time)), text(root, R.id.detail_time))

        root.findViewById<View>(R.id.detail_rank_layout).performClick()
        assertEquals(RankActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aResultUnderFourMbpsGetsATalkScoreBelowSixty() {
        // down is stored in kbit/s: 3993.6 is 3.90 Mbps, and 1..4 Mbps map to talk scores 40..60
        val root = detail(result(1L, up = 1024.0, down = 3993.6, netType = "WIFI").id).window.decorView
        // The progress bar and the score label must both show the same score of 59.
        assertEquals(59, root.findViewById<ProgressBar>(R.id.detail_talk_progress).progress)
        assertEquals("59" + context.getString(R.string.detail_score_unit), text(root, R.id.detail_talk_score))
    }

    @Test
    fun eachResultGetsTheAnimationThatFitsIt() {
        // Maps each animate value to a view that must sit inside detail_anim; 0 and 4 both expect
        // the ship body.
        val ids = mapOf(2 to R.id.detail_plane_main, 3 to R.id.detail_car_main, 4 to R.id.detail_ship_anim_body,
            0 to R.id.detail_ship_anim_body)
        for ((animate, id) in ids) {
            val anim = detail(result(1L, 1.0, 1.0, "WIFI", animate = animate).id).findViewById<LinearLayout>(R.id.detail_anim)
            // Exactly one child, so the screen adds a single animation for a result.
            assertEquals(1, anim.childCount)
            assertNotNull("animate=$animate", anim.getChildAt(0).findViewById<View>(id))
        }
    }

    @Test
    fun aMissingResultIsToldAndClosed() {
        // No row was put in this test, so the id finds nothing.
        val activity = detail(12345L)
        assertEquals("该记录不存在", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun chartsGroupByNetworkAndSwitchDirectionUnitAndOpenAnItem() {
        // Of the four rows, the two WIFI home rows group as WIFI - home, labelled by network name,
        // and the 4G row as 4G - 移动, labelled by operator. The UNKNOWN row is expected in no
        // group.
        val home1 = result(1_000L, up = 2048.0, down = 40960.0, netType = "WIFI", netName = "home")
        result(2_000L, up = 8192.0, down = 10240.0, netType = "4G", operator = "移动")
        val home2 = result(3_000L, up = 4096.0, down = 20480.0, netType = "WIFI", netName = "home")
        result(4_000L, up = 1.0, down = 1.0, netType = "UNKNOWN")
        val activity = Robolectric.buildActivity(HistoryDataViewActivity::class.java).setup().visible().get()
        frames(activity)
        val list = activity.findViewById<RecyclerView>(R.id.main_test_history_list)
        val adapter = list.adapter as TestHistoryMainGraphListAdapter
        assertEquals(listOf("WIFI - home" to 2, "4G - 移动" to 1), adapter.datas.map { it.tag to it.size() })
        val row = { list.findViewHolderForAdapterPosition(0)!!.itemView }
        // Average download of the home group: (40960 + 20480) / 2 = 30720 kbit/s, shown as 30.0
        // Mbps.
        assertEquals("30.0", text(row(), R.id.data_graph_avg))

        val toggle = activity.findViewById<TextView>(R.id.activity_main_toolbar_share_tv)
        assertEquals("下载", toggle.text.toString())
        toggle.performClick()
        frames(activity)
        assertEquals("上传", toggle.text.toString())
        // Average upload of the same group: (2048 + 4096) / 2 = 3072 kbit/s, shown as 3.0 Mbps.
        assertEquals("3.0", text(row(), R.id.data_graph_avg))

        activity.findViewById<View>(R.id.tab_kbs).performClick()
        frames(activity)
        // In KB/s the same average is 3072 / 8 = 384.
        assertEquals("384", text(row(), R.id.data_graph_avg))

        val items = row().findViewById<RecyclerView>(R.id.data_detail_recyclerview)
        // home2 (time 3000) comes before home1 (time 1000), so items run newest first and position
        // 1 is home1.
        assertEquals(listOf(home2.id, home1.id), (items.adapter as TestHistoryGraphItemListAdapter).datas.map { it.id })
        items.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.main_data_graph_ll).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(HistoryDetailActivity::class.java.name, started.component!!.className)
        assertEquals(home1.id, started.getLongExtra("dbId", -1))
    }

    @Test
    fun chartsWithNothingStoredShowNoGraphAndNoToggle() {
        val activity = Robolectric.buildActivity(HistoryDataViewActivity::class.java).setup().visible().get()
        frames(activity)
        // With nothing stored, the cursor stays visible, no adapter is set on the list, and the
        // direction toggle is gone.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.cursor).visibility)
        assertNull(activity.findViewById<RecyclerView>(R.id.main_test_history_list).adapter)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.activity_main_toolbar_share_tv).visibility)
    }
}
