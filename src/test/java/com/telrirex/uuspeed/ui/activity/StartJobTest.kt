/*
 * Starts the app the way a launcher does and follows it from GuideActivity's privacy dialog to
 * MainActivity. Accepting turns full mode on and initialises WeChat and the ad SDK. Declining sets
 * browse mode, which the tests follow into the history tab and the tools grid to see which tiles
 * still open a screen. Choreographer frames are paused before each test, so every wait is an
 * explicit advance of the main looper through frames, including the three-second delay before the
 * guide starts MainActivity. The last test builds MainActivity directly and cycles through its
 * four bottom tabs.
 */
package com.telrirex.uuspeed.ui.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.GridView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.telrirex.uuspeed.AppRule
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.base.BaseFragment
import com.telrirex.uuspeed.mvp.model.bean.ToolsGridBean
import com.telrirex.uuspeed.ui.fragment.AboutFragment
import com.telrirex.uuspeed.ui.fragment.HistoryListFragment
import com.telrirex.uuspeed.ui.fragment.SpeedTestFragment
import com.telrirex.uuspeed.ui.fragment.ToolsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The start: GuideActivity's privacy dialog, full or browse mode, then MainActivity and its tabs. */
@RunWith(RobolectricTestRunner::class)
class StartJobTest {

    @get:Rule
    val app = AppRule()

    /**
     * The application context, used to build the launch intent and to read the WeChat API before
     * and after the choice.
     */
    private val context = RuntimeEnvironment.getApplication()

    /**
     * StartBtnView pulses for ever; with frames auto-advancing the clock, idling the looper would
     * never end. Paused, frames (and the layout passes that other posts wait behind) come only as
     * the clock advances: [frames].
     */
    @Before
    fun pauseFrames() = ShadowChoreographer.setPaused(true)

    /**
     * Advances the main looper by ms, 100 by default; with frames paused, this both runs the posts
     * that are due and produces the frames that layout waits on.
     */
    private fun frames(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Starts the launcher as a launcher does and returns it with the privacy dialog it shows. */
    private fun startGuide(): Pair<GuideActivity, AlertDialog> {
        // MAIN plus LAUNCHER is the intent a launcher sends, so GuideActivity takes its launch
        // path.
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(context, GuideActivity::class.java)
        val guide = Robolectric.buildActivity(GuideActivity::class.java, launch).setup().get()
        // The privacy dialog is the latest one shown during setup; it must be showing, and its tip
        // must contain 《隐私政策》.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertTrue(dialog.findViewById<TextView>(R.id.secret_accept_tips)!!.text.contains("《隐私政策》"))
        return guide to dialog
    }

    /** Runs GuidePresenter.skip's delay and opens the MainActivity that GuideActivity started. */
    private fun skipToMain(guide: GuideActivity): MainActivity {
        // Three seconds of looper time cover the delay; the started intent must name MainActivity,
        // and it is reused to build that activity so that any extras the guide set arrive.
        frames(3000)
        val next = shadowOf(guide).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(guide.isFinishing)
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
    }

    /**
     * Exactly one BaseFragment is visible at a time; single() fails if switching leaves two
     * visible or none.
     */
    private fun MainActivity.shown(): BaseFragment = supportFragmentManager.fragments.filterIsInstance<BaseFragment>().single { !it.isHidden }

    private fun MainActivity.title() = findViewById<TextView>(R.id.activity_main_toolbar_title).text.toString()

    @Test
    fun acceptingSwitchesFullModeOnAndOpensTheSpeedTab() {
        val (guide, dialog) = startGuide()
        // No WeChat API exists before the choice, so a non-null API afterwards shows that
        // accepting did the configuration.
        assertNull(UUSpeedApplication.getWxApi(context))

        dialog.findViewById<View>(R.id.secret_accept)!!.performClick()
        assertFalse(dialog.isShowing)
        assertTrue(UUSpeedApplication.app_secret_showed)
        assertFalse(UUSpeedApplication.browse_model)
        assertNotNull(UUSpeedApplication.getWxApi(context)) // initConfig ran
        assertTrue(TTAdSdk.isInitSuccess()) // initAdSDK ran

        val main = skipToMain(guide)
        assertTrue(main.shown() is SpeedTestFragment)
        assertEquals("测速", main.title())
        // The speed tab is both the visible fragment and the selected bottom-bar label, with the
        // toolbar title 测速.
        assertTrue(main.findViewById<View>(R.id.main_bottom_bar_speed_tv).isSelected)
    }

    @Test
    fun leavingTheGuideBeforeItsDelayEndsOpensNoMainScreen() {
        val (guide, dialog) = startGuide()
        dialog.findViewById<View>(R.id.secret_cancel)!!.performClick() // browse mode: Bugly, which posts to its host, stays off
        // Backing out finishes the guide before its delay ends; three seconds later, nothing has
        // been started from the finished guide.
        guide.onBackPressed()
        assertTrue(guide.isFinishing)

        frames(3000)
        assertNull(shadowOf(guide).nextStartedActivity)
    }

    @Test
    fun decliningSetsBrowseModeAndTheToolsTabOffersOnlyRankAndDeviceDetails() {
        val (guide, dialog) = startGuide()
        dialog.findViewById<View>(R.id.secret_cancel)!!.performClick()
        // Declining shows the browse-mode toast and leaves app_secret_showed false, the reverse of
        // accepting.
        assertEquals("当前为浏览模式", ShadowToast.getTextOfLatestToast())
        assertTrue(UUSpeedApplication.browse_model)
        assertFalse(UUSpeedApplication.app_secret_showed)

        val main = skipToMain(guide)
        // the history tab is gated too: it offers the full mode instead of the list
        main.findViewById<View>(R.id.main_bottom_bar_nearby_ll).performClick()
        frames()
        // A dialog with the model_open button appears instead of the list, and the speed tab stays
        // the visible fragment.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.model_open))
        assertTrue(main.shown() is SpeedTestFragment)
        ShadowDialog.getLatestDialog().dismiss()

        main.findViewById<View>(R.id.main_bottom_bar_tools_ll).performClick()
        frames()
        val grid = (main.shown() as ToolsFragment).requireView().findViewById<GridView>(R.id.fragment_tools_grid)
        // Each tile is tapped in grid order and mapped by title to what followed: the simple name
        // of a started activity, BottomModleDailog when a dialog with model_open showed, or
        // nothing.
        val opened = (0 until grid.adapter.count).associate { position ->
            val title = (grid.adapter.getItem(position) as ToolsGridBean).title
            grid.performItemClick(null, position, position.toLong())
            // nextStartedActivity takes the intent off the queue, and the dialog is dismissed, so
            // each tile sees only its own result.
            val started = shadowOf(main).nextStartedActivity?.component?.className?.substringAfterLast('.')
            val dialogShown = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
            if (dialogShown != null) {
                assertNotNull(dialogShown.findViewById(R.id.model_open))
                dialogShown.dismiss()
            }
            title to (started ?: if (dialogShown != null) "BottomModleDailog" else "nothing")
        }
        // Of the ten tiles, only 网速排行 and 设备详情 open their screens in browse mode; the other eight
        // offer the full mode.
        assertEquals(mapOf(
            "信号测试" to "BottomModleDailog", "WiFi诊断" to "BottomModleDailog", "网络诊断" to "BottomModleDailog",
            "Ping测试" to "BottomModleDailog", "游戏测速" to "BottomModleDailog", "视频测速" to "BottomModleDailog",
            "附近网速" to "BottomModleDailog", "网速排行" to "RankActivity",
            "设备详情" to "DeviceInfoActivity", "流量消耗" to "BottomModleDailog"), opened)
    }

    @Test
    fun mainActivitySwitchesBetweenItsFourTabs() {
        // MainActivity is built directly, with the privacy dialog recorded as already seen.
        UUSpeedApplication.app_secret_showed = true
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Each triple is a bar button, the fragment it should show and the label that should then
        // be the only selected one; speed comes last, so every tab is left once.
        val tabs = listOf(
            Triple(R.id.main_bottom_bar_tools_ll, ToolsFragment::class.java, R.id.main_bottom_bar_tools_tv),
            Triple(R.id.main_bottom_bar_nearby_ll, HistoryListFragment::class.java, R.id.main_bottom_bar_history_tv),
            Triple(R.id.main_bottom_bar_about_ll, AboutFragment::class.java, R.id.main_bottom_bar_about_tv),
            Triple(R.id.main_bottom_bar_speed_ll, SpeedTestFragment::class.java, R.id.main_bottom_bar_speed_tv))
        for ((tab, fragment, label) in tabs) {
            main.findViewById<View>(tab).performClick()
            frames()
            assertTrue(fragment.isInstance(main.shown()))
            // The toolbar title follows the visible fragment's mTitle.
            assertEquals(main.shown().mTitle, main.title())
            assertEquals(listOf(label), tabs.map { it.third }.filter { main.findViewById<View>(it).isSelected })
        }
    }
}
