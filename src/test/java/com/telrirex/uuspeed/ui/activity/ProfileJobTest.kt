/*
 * Exercises UserDetailActivity, reached from the user icon of a logged-in MainActivity, and checks
 * each change it makes to the user store, the server's record and the About tab. Detail edits go
 * through the nickname screen and three wheel dialogs before a single toolbar save. The avatar
 * goes through the picker and uCrop results, which are fed back by hand. Binding joins a WeChat
 * account and a phone in either order, and logout and account deletion each end the profile
 * screen. The profile, pick and shownDetails helpers keep each step to one line.
 */
package com.telrirex.uuspeed.ui.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import com.codbking.widget.view.WheelView
import com.telrirex.speed.wxapi.WXEntryActivity
import com.telrirex.uuspeed.AppRule
import com.telrirex.uuspeed.JvmGuard
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.utils.Tools
import com.telrirex.uuspeed.waitFor
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.yalantis.ucrop.UCrop
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.net.URL

/** The profile (UserDetailActivity, from the user icon on the About tab) and what it changes. */
@RunWith(RobolectricTestRunner::class)
class ProfileJobTest {

    @get:Rule
    val rule = AppRule()

    @get:Rule
    val guard = JvmGuard()

    private val mobile = "13800000001"

    /**
     * Taps the user icon and returns the UserDetailActivity it opened; called again after
     * main.back(), it opens a fresh profile.
     */
    private fun profile(main: ActivityController<MainActivity>): UserDetailActivity {
        main.get().click(R.id.main_user_icon)
        return opened<UserDetailActivity>(main.get()).get()
    }

    /**
     * Sets each listed WheelView to its item index and presses the dialog's sure button; with no
     * pairs, it confirms the wheels as they start, as the birthday step does.
     */
    private fun Dialog.pick(vararg wheels: Pair<Int, Int>) {
        wheels.forEach { (id, item) -> findViewById<WheelView>(id).currentItem = item }
        findViewById<View>(R.id.sure).performClick()
    }

    /**
     * Name, sex, birthday and home texts in screen order, so that one list comparison covers all
     * four.
     */
    private fun UserDetailActivity.shownDetails() = listOf(R.id.activity_user_detail_name_tv,
        R.id.activity_user_detail_sex_tv, R.id.activity_user_detail_birthday_tv, R.id.activity_user_detail_home_tv).map { text(it) }

    @Test
    fun editedDetailsAreSavedAndShownAgain() {
        val main = loggedIn(rule.server, mobile)
        val detail = profile(main)
        detail.click(R.id.activity_user_detail_name)
        val nick = opened<UserNicknameInputActivity>(detail)
        nick.get().type(R.id.activity_nick_input_et, "David")
        nick.get().click(R.id.activity_main_toolbar_share_tv)
        // The nickname screen's result is carried back to the profile, which is how "David"
        // reaches the name field.
        deliverResult(detail, nick)
        detail.click(R.id.activity_user_detail_sex)
        dialogWith(R.id.sex).pick(R.id.sex to 1)
        detail.click(R.id.activity_user_detail_birthday)
        // The birthday is confirmed at the wheels' starting values and then read back, so the test
        // does not fix a date of its own.
        dialogWith(R.id.year).pick()
        val birthday = detail.text(R.id.activity_user_detail_birthday_tv)
        detail.click(R.id.activity_user_detail_home)
        // Wheel indices choose a province, city and district, and the shown home joins their names
        // with no separator; sex item 1 displays 女 and is saved as "1".
        dialogWith(R.id.province).pick(R.id.province to 4, R.id.city to 1, R.id.district to 2)
        val shown = listOf("David", "女", birthday, "广东省深圳市南山区")
        assertEquals(shown, detail.shownDetails())

        // Nothing is saved before the toolbar button; the save finishes in the background, so the
        // wait ends when the stored nickname changes.
        detail.click(R.id.activity_main_toolbar_share_tv)
        waitFor { users().all.single().nickname == "David" }
        val user = users().all.single()
        val onServer = rule.server.user(mobile)!!
        // The same five values must appear in the local user under its ident-named fields and on
        // the server under the *_id keys, as names rather than numbers.
        val saved = listOf("1", birthday, "广东省", "深圳市", "南山区")
        assertEquals(saved, listOf(user.sex, user.birthday, user.region_userident, user.city_userident, user.district_userident))
        assertEquals(saved, listOf("sex", "birthday", "region_id", "city_id", "district_id").map { onServer[it] })
        assertEquals("David", onServer["nickname"])

        assertEquals("David", main.back().get().text(R.id.main_user_name))
        // Reopening the profile shows that the four values come back on a new screen, not only on
        // the edited views.
        assertEquals(shown, profile(main).shownDetails())
    }

    @Test
    fun aPickedAndCroppedPictureBecomesTheAvatar() {
        val main = loggedIn(rule.server, mobile)
        val detail = profile(main)
        // Read-storage permission is granted up front; with it, tapping the icon starts a
        // GET_CONTENT picker for a result.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        detail.click(R.id.activity_user_detail_icon)
        val picker = shadowOf(detail).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        // A small file in the cache is returned as the picked image's URI.
        val picture = File(app.cacheDir, "photo.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        shadowOf(detail).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))

        // uCrop's screen can't run here: the test plays its part, a cropped picture where it was told
        val crop = shadowOf(detail).nextStartedActivityForResult
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode)
        // The crop request names where the cropped file must go; writing there and returning the
        // same URI is what the profile takes as the new avatar.
        val output = crop.intent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)!!
        val cropped = "cropped picture".toByteArray()
        File(output.path!!).writeBytes(cropped)
        shadowOf(detail).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output))

        // The avatar work runs in the background; the wait ends when the stored avatar URL is set.
        waitFor { users().all.single().avatar.isNotEmpty() }
        val avatar = users().all.single().avatar
        assertEquals(rule.server.user(mobile)!!["avatar"], avatar)
        assertArrayEquals(cropped, URL(avatar).readBytes())
        // The URL must match the server's record and serve the cropped bytes, and the local copy
        // named by getAvatarIconName must hold the same bytes.
        assertArrayEquals(cropped, File(app.filesDir, Tools.getAvatarIconName(avatar)).readBytes())
    }

    @Test
    fun aWeChatUserBindsAPhone() {
        val main = openAboutTab()
        main.get().click(R.id.main_login_icon)
        val login = opened<LoginActivity>(main.get())
        installWeChat()
        login.get().click(R.id.cb_ll)
        login.get().click(R.id.activity_login_third_btn)
        // weChatRequest takes the auth request the tap sent; the answer then logs in a WeChat-only
        // user with no phone.
        weChatRequest()
        weChatAnswers<WXEntryActivity>(SendAuth.Resp().apply { code = "wx-code-2" })
        login.closed()
        val detail = profile(main.back())

        // A WeChat-only user sees the mobile row; tapping it opens LoginActivity for binding, with
        // the WeChat block hidden.
        assertTrue(detail.shown(R.id.activity_user_detail_mobile))
        detail.click(R.id.activity_user_detail_mobile)
        val bind = opened<LoginActivity>(detail)
        assertFalse(bind.get().shown(R.id.activity_login_third_ll))
        phoneSteps(bind.get(), rule.server, mobile)
        // The bind screen's result goes back to the profile, which then refreshes the mobile row.
        deliverResult(detail, bind)
        assertEquals(mobile, users().all.single().mobile)
        // After binding, one local user holds both the phone and the openid, and the server's
        // record for the phone carries that same openid.
        assertEquals(users().all.single().openuserident, rule.server.user(mobile)!!["openid"])
        assertFalse(detail.shown(R.id.activity_user_detail_mobile))
        assertEquals(mobile, main.back().get().text(R.id.main_user_name))
    }

    @Test
    fun aPhoneUserBindsWeChat() {
        val detail = profile(loggedIn(rule.server, mobile))
        assertFalse(detail.shown(R.id.activity_user_detail_mobile))
        // While a phone user's profile is open, WeChat hands back a code; the openid then appears
        // both locally and on the server record for the phone.
        weChatAnswers<WXEntryActivity>(SendAuth.Resp().apply { code = "wx-code-3" })
        waitFor { users().all.single().openuserident.isNotEmpty() }
        assertNotEquals("", rule.server.user(mobile)!!["openid"])
    }

    @Test
    fun loggingOutClearsTheUserItsTokenAndMedals() {
        val main = loggedIn(rule.server, mobile)
        // Gives the session a medal result before logging out.
        UUSpeedApplication.medalresult = "{\"status\":1}"
        val detail = profile(main)
        detail.click(R.id.activity_user_detail_logout)
        waitFor { detail.isFinishing }
        assertEquals(detail.getString(R.string.user_detail_logout_success), toast())
        assertTrue(users().all.isEmpty())
        // token, ident and mediaData all read back empty, and the server marks the user logged out
        // with login_status "0" while keeping the record.
        assertEquals(listOf("", "", ""), listOf("token", "ident", "mediaData").map { prefs().getString(it, "") })
        assertEquals("0", rule.server.user(mobile)!!["login_status"])
        assertTrue(main.back().get().shown(R.id.main_login_board))
        assertFalse(main.get().shown(R.id.main_user_board))
    }

    @Test
    fun deletingTheAccountRemovesItFromTheServer() {
        val detail = profile(loggedIn(rule.server, mobile))
        // Deletion asks first; dialogWith(button1) finds that AlertDialog, and its positive button
        // confirms.
        detail.click(R.id.activity_user_detail_delete)
        (dialogWith(android.R.id.button1) as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { detail.isFinishing }
        assertEquals("注销用户成功!", toast())
        // Unlike logout, deletion leaves the server with no record for the number at all.
        assertNull(rule.server.user(mobile))
        assertTrue(users().all.isEmpty())
    }
}
