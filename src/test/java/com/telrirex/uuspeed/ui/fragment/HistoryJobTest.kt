/*
 * Robolectric tests that drive MainActivity's History tab against the ObjectBox store of
 * HistoryData. Each test seeds records, builds the activity through openHistoryTab (or by hand
 * when the privacy dialog must still appear), then clicks views and checks the adapter's ids, the
 * intents started, the dialogs shown and what is left in the box. The `main` property and the box
 * are shared by the helpers, so `visible` and `shown` only work after the activity has been built
 * and the tab has been opened.
 */
package com.telrirex.uuspeed.ui.fragment

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.telrirex.uuspeed.AppRule
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.mvp.model.bean.HistoryData
import com.telrirex.uuspeed.ui.activity.HistoryDataViewActivity
import com.telrirex.uuspeed.ui.activity.HistoryDetailActivity
import com.telrirex.uuspeed.ui.activity.HistoryListAdapter
import com.telrirex.uuspeed.ui.activity.MainActivity
import com.telrirex.uuspeed.waitFor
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Date

/** The History tab of MainActivity: list, sort, open, delete one or all, CSV export, charts. */
@RunWith(RobolectricTestRunner::class)
class HistoryJobTest {

    @get:Rule
    val app = AppRule()

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Each access looks the box up again through the application; `!!` makes a missing store fail
     * the test at once instead of later.
     */
    private val box get() = UUSpeedApplication.getObjectBox(context)!!.boxFor(HistoryData::class.java)

    /**
     * The three fixtures differ in every sortable field: by time, wifi is oldest, nr is in the
     * middle and lte is newest. The ids used in the assertions exist only after openHistoryTab
     * puts the fixtures into the box.
     */
    private val wifi = HistoryData(time = 1_700_000_000_000L, up = 2048.0, down = 40960.0, ping = 12.0,
        netType = "WIFI", netName = "home", inner_ip = "192.168.1.2", outer_ip = "127.0.0.1")
    private val lte = HistoryData(time = 1_700_000_100_000L, up = 8192.0, down = 10240.0, ping = 30.0,
        netType = "4G", operator = "移动")
    private val nr = HistoryData(time = 1_700_000_050_000L, up = 1024.0, down = 81920.0, ping = 8.0,
        netType = "5G", operator = "联通")

    /**
     * Set by openHistoryTab, or directly by the privacy test; `visible` reads it, so that helper
     * fails if it is called before either one.
     */
    private lateinit var main: MainActivity

    /** Accepting the privacy dialog sets these; then the History tab opens the list. */
    private fun openHistoryTab(vararg stored: HistoryData): HistoryListFragment {
        stored.forEach { box.put(it) }
        UUSpeedApplication.app_secret_showed = true
        UUSpeedApplication.browse_model = false
        main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        main.findViewById<View>(R.id.main_bottom_bar_nearby_ll).performClick()
        val fragment = main.mHistoryFragment!!
        // Loading is asynchronous, so nothing is asserted until the fragment has a view and its
        // loading indicator is gone.
        waitFor { fragment.view != null && fragment.requireView().findViewById<View>(R.id.historyLoading).visibility == View.GONE }
        return fragment
    }

    private val HistoryListFragment.list get() = requireView().findViewById<ListView>(R.id.listView)
    /**
     * Reads the adapter's backing list, so the order checked is the order the rows are displayed
     * in.
     */
    private fun HistoryListFragment.shown() = (list.adapter as HistoryListAdapter).historyDatas.map { it.id }
    private fun visible(id: Int) = main.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun listsNewestFirstAndOpensATappedResult() {
        val fragment = openHistoryTab(wifi, lte, nr)
        // Newest first: lte (…100_000), nr (…050_000), wifi (…000_000).
        assertEquals(listOf(lte.id, nr.id, wifi.id), fragment.shown())
        assertEquals("3", fragment.requireView().findViewById<TextView>(R.id.listCount).text.toString())
        assertTrue(visible(R.id.activity_main_toolbar_share) && visible(R.id.activity_main_toolbar_export))

        // Position 1 is nr, so its id must arrive as "dbId"; the -1 default makes a missing extra
        // fail the assertion.
        fragment.list.performItemClick(null, 1, 1)
        val started = shadowOf(main).nextStartedActivity
        assertEquals(HistoryDetailActivity::class.java.name, started.component!!.className)
        assertEquals(nr.id, started.getLongExtra("dbId", -1))
    }

    @Test
    fun longPressDeletesOneResult() {
        val fragment = openHistoryTab(wifi, lte, nr)
        // Position 0 is lte; confirming in the custom dialog removes it from both the list and the
        // store.
        fragment.list.onItemLongClickListener.onItemLongClick(fragment.list, null, 0, 0)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<Button>(R.id.buttonClear).performClick()
        waitFor { fragment.shown().size == 2 }
        assertEquals(listOf(nr.id, wifi.id), fragment.shown())
        assertEquals(listOf(wifi.id, nr.id), box.all.map { it.id })
    }

    @Test
    fun toolbarDeletesAllAfterConfirming() {
        val fragment = openHistoryTab(wifi, lte)
        // The share toolbar button acts as delete-all; nothing is removed until the positive
        // button of the confirmation is pressed.
        main.findViewById<View>(R.id.activity_main_toolbar_share).performClick()
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { fragment.requireView().findViewById<View>(R.id.historyEmpty).visibility == View.VISIBLE }
        assertEquals(0, box.count())
        assertTrue(!visible(R.id.activity_main_toolbar_share) && !visible(R.id.activity_main_toolbar_export))
    }

    @Test
    fun exportSharesTheCsvThroughTheProvider() {
        openHistoryTab(wifi, lte)
        main.findViewById<View>(R.id.activity_main_toolbar_export).performClick()
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", uri.scheme)
        assertEquals("com.telrirex.uuspeed.csvfileprovider", uri.authority)
        // Read through the provider; the stream is left open: closing it needs java.io opened to Robolectric.
        val rows = context.contentResolver.openInputStream(uri)!!.bufferedReader(Charsets.UTF_8).lineSequence().toList()
        // The time text is computed in the test with the same pattern and the default zone, so the
        // expectation holds in any zone.
        val at = { time: Long -> SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(time)) }
        // Rows come newest first. Speeds are divided by 1024 and printed with two decimals, so
        // 40960 becomes 40.00. Cellular rows show the operator, WIFI rows show netName, and lte's
        // missing IPs become UNKNOWN.
        assertEquals(listOf("日期,网络,时延,下载 Mbps,上传 Mbps,内部IP,外部IP",
            "${at(lte.time)},网络：4G - 移动,30.0,10.00,8.00,UNKNOWN,UNKNOWN",
            "${at(wifi.time)},网络：WIFI - home,12.0,40.00,2.00,192.168.1.2,127.0.0.1"), rows)
    }

    @Test
    fun toolbarChartsOpensTheDataView() {
        openHistoryTab(wifi)
        main.findViewById<View>(R.id.activity_main_toolbar_record).performClick()
        assertEquals(HistoryDataViewActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun sortHeadersOrderByNetworkTimeUploadAndDownloadEachWay() {
        val fragment = openHistoryTab(wifi, lte, nr)
        val (w, l, n) = listOf(wifi.id, lte.id, nr.id)
        // The first tap on a header sorts in descending order and a repeat tap reverses it. For
        // example, up gives 8192, 2048, 1024 (l, w, n) and then n, w, l. Switching headers starts
        // descending again, so time gives l, n, w after up, after down, and once more before its
        // own reversal to w, n, l. Net sorts by netType text, descending WIFI, 5G, 4G.
        val taps = listOf(
            R.id.layout_net to listOf(w, n, l), R.id.layout_net to listOf(l, n, w),
            R.id.layout_up to listOf(l, w, n), R.id.layout_up to listOf(n, w, l), R.id.layout_time to listOf(l, n, w),
            R.id.layout_down to listOf(n, w, l), R.id.layout_down to listOf(l, w, n),
            R.id.layout_time to listOf(l, n, w), R.id.layout_time to listOf(w, n, l))
        for ((header, order) in taps) {
            fragment.requireView().findViewById<View>(header).performClick()
            assertEquals(order, fragment.shown())
        }
    }

    @Test
    fun beforeThePrivacyDialogIsAcceptedTheTabAsksFirst() {
        box.put(wifi)
        // With browse mode on, the tab opens the privacy dialog (found by its model_open view)
        // instead of creating the fragment.
        UUSpeedApplication.browse_model = true
        main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        main.findViewById<View>(R.id.main_bottom_bar_nearby_ll).performClick()
        assertNotNull(ShadowDialog.getLatestDialog().findViewById<View>(R.id.model_open))
        assertNull(main.mHistoryFragment)
    }

    @Test
    fun withNothingStoredTheListShowsItsEmptyState() {
        // With no records, the empty view replaces the content and the share button stays hidden.
        val fragment = openHistoryTab()
        assertEquals(View.VISIBLE, fragment.requireView().findViewById<View>(R.id.historyEmpty).visibility)
        assertEquals(View.GONE, fragment.requireView().findViewById<View>(R.id.historyContent).visibility)
        assertTrue(!visible(R.id.activity_main_toolbar_share))
    }
}
