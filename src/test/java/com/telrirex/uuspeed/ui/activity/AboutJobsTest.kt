/*
 * Drives the footmark, feedback and medal screens of the About tab against the stub server that
 * AppRule starts, while JvmGuard keeps exits and outside connections inside the test. Activities
 * are built with Robolectric and worked through the AccountScreens helpers (loggedIn, opened,
 * click, type). Before each assertion, waitFor spins the main looper so that server answers can
 * post back to the screens. Speed results reach the server through report, so footmark counts and
 * medals depend on the records the stub server holds. Medal state passes between screens through
 * the static UUSpeedApplication fields lastRewardMedal and medalresult, which two tests set by
 * hand.
 */
package com.telrirex.uuspeed.ui.activity

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.google.gson.Gson
import com.telrirex.uuspeed.AppRule
import com.telrirex.uuspeed.JvmGuard
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.mvp.model.RegisterModel
import com.telrirex.uuspeed.mvp.model.bean.MedalListBean
import com.telrirex.uuspeed.utils.ExtraWifiBean
import com.telrirex.uuspeed.view.BottomListenScrollView
import com.telrirex.uuspeed.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Footmark, feedback and medals, reached from the About tab. */
@RunWith(RobolectricTestRunner::class)
class AboutJobsTest {

    @get:Rule
    val rule = AppRule()

    @get:Rule
    val guard = JvmGuard()

    private val mobile = "13800000001"

    /** A speed-test result as the app reports it for the logged-in user, 20 Mbit/s down. */
    private fun report(region: String, city: String) {
        var done = false
        // Calls RegisterModel directly with the ident and token that the log-in stored in
        // preferences, so a user must be logged in first. The subscriber sets done only when the
        // answer's status is 1, and waitFor fails if that does not happen within its timeout.
        RegisterModel().getResultRankData(app, "WIFI", "0", "2048", "20480", "12", "1", city, "0", "0", 116.4, 39.9,
            ExtraWifiBean(), "", prefs().getString("ident", "")!!, prefs().getString("token", "")!!, region, city)
            .subscribe { done = it.status == 1 }
        waitFor { done }
    }

    /** City and count of each mark that FootmarkActivity put on the screen. */
    @Suppress("UNCHECKED_CAST")
    private fun footmarks(): Set<Pair<String, String>> {
        // Reads the private mViews list of WindowManagerGlobal by reflection. It holds the root
        // view of every added window, so marks placed in windows beside the activity's own are
        // found too. Roots without footmark_show_city are dropped by mapNotNull.
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        val views = global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<View>
        return views.mapNotNull { view ->
            view.findViewById<TextView>(R.id.footmark_show_city)?.let { it.text.toString() to view.findViewById<TextView>(R.id.footmark_show_count).text.toString() }
        }.toSet()
    }

    @Test
    fun footmarkShowsTheTestsCountedPerCity() {
        val main = loggedIn(rule.server, mobile)
        // Two results from 北京市 and one from 深圳市 should give two cities, counted 2 and 1.
        report("北京市", "北京市")
        report("北京市", "北京市")
        report("广东省", "深圳市")
        main.get().click(R.id.main_user_test_count_all)
        opened<FootmarkActivity>(main.get()).get().onWindowFocusChanged(true)
        // Waiting for both cities first lets the set settle before it is compared exactly.
        waitFor { footmarks().size == 2 }
        assertEquals(setOf("北京市" to "2", "深圳市" to "1"), footmarks())
    }

    @Test
    fun feedbackIsSentAndTheReplyMarkedOnTheAboutTab() {
        val main = openAboutTab()
        assertFalse(main.get().shown(R.id.feedback_red_point))
        main.get().click(R.id.main_about_feedback)
        val feedback = opened<AboutFeedbackActivity>(main.get()).get()
        feedback.click(R.id.report_send_btn)
        // An empty send only shows the about_reprot_string toast and stores nothing, which is why
        // the server later holds exactly one record.
        assertEquals(feedback.getString(R.string.about_reprot_string), toast())
        // at the limit, a character typed in the middle of the text is taken back out
        val full = "慢".repeat(100) + "卡".repeat(100)
        feedback.type(R.id.report_edit, full)
        // The field holds 200 characters at this point. After the insert at position 100, the text
        // must still equal full, so the insert leaves no character behind and removes none of the
        // others.
        feedback.findViewById<EditText>(R.id.report_edit).run { setSelection(100); text.insert(100, "快") }
        assertEquals(full, feedback.text(R.id.report_edit))
        feedback.type(R.id.report_edit, "测速结果偏低")
        // Six characters typed leave 200 − 6 = 194.
        assertEquals("还可以输入194个字", feedback.text(R.id.report_txt_num))
        feedback.click(R.id.report_send_btn)
        waitFor { toast() == feedback.getString(R.string.about_report_thanks) }
        assertEquals(1, rule.server.records("feedback").size)
        // The stub server answers feedback record 1, and the call must report success before the
        // next start of the app can see a reply.
        assertTrue(rule.server.reply(1, "已为您修正"))

        // the next start of the app marks the reply, and the feedback screen opens on it
        val next = openAboutTab()
        // The red point is awaited rather than checked at once, because the reply is learned from
        // the server after the screen is set up.
        waitFor { next.get().shown(R.id.feedback_red_point) }
        next.get().click(R.id.main_about_feedback)
        val again = opened<AboutFeedbackActivity>(next.get()).get()
        assertTrue(again.intent.getBooleanExtra("hasReply", false))
        // isInit is awaited so that the adapter holds the loaded list before rows are built from
        // it.
        waitFor { again.isInit }
        val row = again.adapter.getView(0, null, null)
        assertEquals("测速结果偏低", row.findViewById<TextView>(R.id.feedback_report_msg).text.toString())
        assertEquals("已为您修正", row.findViewById<TextView>(R.id.feedback_report_answer).text.toString())
    }

    @Test
    fun olderFeedbackIsPagedInAsTheListScrollsToItsEnd() {
        val writer = Robolectric.buildActivity(AboutFeedbackActivity::class.java).setup().get()
        // Each of the eleven sends waits until the server counts i records and the send button is
        // clickable again, so no two sends overlap.
        for (i in 1..11) {
            writer.type(R.id.report_edit, "反馈 $i")
            writer.click(R.id.report_send_btn)
            waitFor { rule.server.records("feedback").size == i && writer.findViewById<View>(R.id.report_send_btn).isClickable }
        }
        val reader = Robolectric.buildActivity(AboutFeedbackActivity::class.java).setup().get()
        reader.click(R.id.list_img_layout)
        waitFor { reader.isInit }
        // Eleven records are stored, but the first load brings only 10 of them.
        assertEquals(10, reader.adapter.count)
        val scroller = reader.findViewById<BottomListenScrollView>(R.id.scroller)
        // Scrolling to the content height reaches the bottom only once the content is taller than
        // the scroller. The BottomListenScrollView reaching its end then loads the next page,
        // which brings the count to 11.
        waitFor { scroller.getChildAt(0).height > scroller.height }
        scroller.scrollTo(0, scroller.getChildAt(0).height)
        waitFor { reader.adapter.count == 11 }
        // Row index 10 holds 反馈 1, the first one sent, so the list runs from newest to oldest.
        val oldest = reader.adapter.getView(10, null, null)
        assertEquals("反馈 1", oldest.findViewById<TextView>(R.id.feedback_report_msg).text.toString())
    }

    @Test
    fun newMedalsOpenTheirDetailAndTheMedalWall() {
        loggedIn(rule.server, mobile)
        report("北京市", "北京市")
        // the next start registers the device, and with it asks for the user's medals
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // A second MainActivity start fills lastRewardMedal with the medals that the earlier
        // report earned.
        waitFor { UUSpeedApplication.lastRewardMedal.isNotEmpty() }
        main.get().click(R.id.main_bottom_bar_about_ll)
        assertTrue(main.get().shown(R.id.iv_achievement_tips))
        main.get().click(R.id.iv_achievement)
        val medals = opened<AchievementActivity>(main.get()).get()
        val newMedal = dialogWith(R.id.tv_new_achievement_title)
        assertEquals("测速 1 级", newMedal.findViewById<TextView>(R.id.tv_new_achievement_title).text.toString())
        newMedal.findViewById<View>(R.id.tv_achievement_go_detail).performClick()
        val detail = opened<AchievementDetailActivity>(medals).get()
        assertEquals("测速 1 级", detail.text(R.id.tv_achievement_title))
        // The rank line follows from this user being the only one with the medal.
        assertEquals("你是第 1 位获得该成就的小伙伴", detail.text(R.id.tv_achievement_rank))

        medals.click(R.id.activity_achevement_right)
        val wall = opened<MeritwallActivity>(medals).get()
        // one result in one city at 20 Mbit/s, one log-in: the first level of each of the four medals
        assertEquals("共获得 4 枚勋章", wall.text(R.id.tv_meritwall_count))
        assertEquals(4, wall.findViewById<android.widget.GridView>(R.id.gv_meritwall).adapter.count)

        // a new medal that the earned ones lack (500 Mbit/s) opens the screen without a dialog
        UUSpeedApplication.lastRewardMedal = """[{"medal_lev":"204","add_time":"","medal_rank":1,"medal_total":1}]"""
        // back() resumes MainActivity before the click, so AchievementActivity is started again
        // from a resumed screen.
        main.back().get().click(R.id.iv_achievement)
        opened<AchievementActivity>(main.get())
        // One second of looper time gives any delayed dialog a chance to show before the check
        // that none did.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing && it.findViewById<View>(R.id.tv_new_achievement_title) != null })
    }

    @Test
    fun aMedalGroupTheLastAnswerLackedCountsAsNew() {
        loggedIn(rule.server, mobile)
        // the answer kept from before, of a server that had no log-in medals yet
        val none = """{"name":"","medal_cls":0,"row":[]}"""
        // The kept answer has all three groups empty and no log-in group. lastRewardMedal is
        // cleared so that the wait below sees only the value this start writes.
        UUSpeedApplication.medalresult = """{"status":1,"data":{"speed_medal":$none,"count_medal":$none,"region_medal":$none}}"""
        UUSpeedApplication.lastRewardMedal = ""
        Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor { UUSpeedApplication.lastRewardMedal.isNotEmpty() }
        val news = Gson().fromJson(UUSpeedApplication.lastRewardMedal, Array<MedalListBean.Data.MedalInfo.MedalRow>::class.java)
        // The one new row is 301, from the group that the kept answer lacked entirely.
        assertEquals(listOf("301"), news.map { it.medal_lev })
    }
}
