/*
 * Drives the login flows of LoginActivity and SmsCodeActivity under Robolectric against the server
 * that AppRule holds, then checks what reached the user store, the preferences and the About tab.
 * Each test reaches its screens either from the About tab of MainActivity or by building them
 * directly with the extras they read (title, type, mobile, action). It reads the server's record
 * of SMS and check codes and types them in as a user would. The tests rely on the server keeping
 * state per number: an SMS code that stays pending until it is used, and a check code that appears
 * only when a code is asked for again.
 */
package com.telrirex.uuspeed.ui.activity

import android.content.Intent
import android.os.Looper
import com.telrirex.speed.wxapi.WXEntryActivity
import com.telrirex.uuspeed.AppRule
import com.telrirex.uuspeed.JvmGuard
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.waitFor
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Logging in from the About tab, by phone (check code, SMS code) and by WeChat. */
@RunWith(RobolectricTestRunner::class)
class LoginJobTest {

    @get:Rule
    val rule = AppRule()

    @get:Rule
    val guard = JvmGuard()

    /**
     * An eleven-digit number starting with 1, the form the phone check accepts, unlike the three
     * values that noCodeIsAskedForWithoutAValidPhoneAndTheAgreement rejects.
     */
    private val mobile = "13800000001"

    /**
     * Builds LoginActivity straight through setup with the extras it reads and no MainActivity
     * behind it; type 1 is the same value the SMS screen is given in aWrongSmsCodeLogsNobodyIn.
     */
    private fun loginScreen() = Robolectric.buildActivity(LoginActivity::class.java,
        Intent().putExtra("title", "登录").putExtra("type", 1)).setup().get()

    @Test
    fun phoneLogInStoresTheServersUserAndShowsIt() {
        val main = openAboutTab()
        main.get().click(R.id.main_login_icon)
        val login = opened<LoginActivity>(main.get())
        phoneSteps(login.get(), rule.server, mobile)
        // The login screen finishing shows that the phone flow ran to its end; the store and
        // preference checks below only hold after that.
        assertTrue(login.get().isFinishing)
        login.closed()

        // stored under the names the server sends: its ids, and values that hold "id" as they are
        val user = users().all.single()
        val sent = rule.server.user(mobile)!!
        // Each stored field is matched to the server's record by key, so a shuffled mapping
        // between server keys and user columns shows up as a list mismatch.
        assertEquals(listOf(sent["id"], sent["uid"], sent["device_id"], sent["os_type"], mobile),
            listOf(user.userident, user.uuserident, user.device_userident, user.os_type, user.mobile))
        // The ident preference holds the phone number for a phone login, and a token must have
        // been written.
        assertEquals(mobile, prefs().getString("ident", ""))
        assertNotEquals("", prefs().getString("token", ""))
        // The user board and name are checked on MainActivity only after going back from the login
        // screen.
        main.back()
        assertTrue(main.get().shown(R.id.main_user_board))
        assertEquals(mobile, main.get().text(R.id.main_user_name))
    }

    @Test
    fun weChatLogInTakesTheCodeThatWeChatHandsBack() {
        val main = openAboutTab()
        main.get().click(R.id.main_login_icon)
        val login = opened<LoginActivity>(main.get())
        login.get().click(R.id.cb_ll)
        login.get().click(R.id.activity_login_third_btn)
        // With WeChat absent, the third-party button only shows the tip toast; once installWeChat
        // has run, the same tap produces the auth request read below.
        assertEquals(login.get().getString(R.string.login_wechat_tips), toast())

        installWeChat()
        login.get().click(R.id.activity_login_third_btn)
        // The request is rebuilt from what the app sent so that its scope and state can be read;
        // the response then echoes that state.
        val asked = SendAuth.Req(weChatRequest())
        assertEquals("snsapi_userinfo", asked.scope)
        // The answer is delivered through WXEntryActivity, carrying the code that leads to the
        // WeChat user being stored.
        weChatAnswers<WXEntryActivity>(SendAuth.Resp().apply { code = "wx-code-1"; state = asked.state })
        login.closed()

        val user = users().all.single()
        // For a WeChat user the openid is the ident: it is the key of the server's record and the
        // value of the ident preference.
        assertEquals(user.openuserident, rule.server.user(user.openuserident)!!["openid"])
        assertEquals(user.openuserident, prefs().getString("ident", ""))
        assertTrue(main.back().get().shown(R.id.main_user_board))
    }

    @Test
    fun noCodeIsAskedForWithoutAValidPhoneAndTheAgreement() {
        val login = loginScreen()
        // Empty, too short (7 digits), and 11 digits not starting with 1: each gets the phone tip
        // and stays on this screen.
        for (phone in listOf("", "1380000", "23800000001")) {
            login.type(R.id.activity_login_et, phone)
            login.click(R.id.activity_login_btn)
            assertEquals(login.getString(R.string.login_phone_input_tips), toast())
        }
        // A valid number with the agreement box (cb_ll) still unticked is stopped by the agreement
        // toast, on the SMS path and on the WeChat path alike.
        login.type(R.id.activity_login_et, mobile)
        login.click(R.id.activity_login_btn)
        assertEquals("同意测网速协议以及隐私政策方可登录!", toast())
        installWeChat()
        login.click(R.id.activity_login_third_btn)
        assertEquals("同意测网速协议以及隐私政策方可登录!", toast())
        // Once pending work is answered, the server holds no SMS code and no screen was started,
        // so nothing left the login screen.
        answered()
        assertNull(rule.server.smsCode(mobile))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun askingAgainForTheSameNumberSendsTheSmsOnlyOnceTheCheckCodeIsTypedAsDrawn() {
        val login = loginScreen()
        login.type(R.id.activity_login_et, mobile)
        login.click(R.id.cb_ll)
        login.click(R.id.activity_login_btn)
        // Ticking cb_ll and tapping with a valid number makes the server issue the first SMS code
        // and opens SmsCodeActivity; no check code exists yet.
        val sms = opened<SmsCodeActivity>(login).get()
        val first = rule.server.smsCode(mobile)!!
        assertNull(rule.server.checkCode(mobile))

        // "resend" once the countdown ends, while that SMS code still waits: the server asks for the check code
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        // Sixty seconds on the main looper run the countdown out, which is what brings back the
        // retry button.
        assertTrue(sms.shown(R.id.activity_sms_code_retry))
        sms.click(R.id.activity_sms_code_retry)
        waitFor { sms.shown(R.id.activity_sms_sum_code) }
        // The repeated request made the server issue a check code, and the screen holds the same
        // string in sum_code, the one it draws.
        val checkCode = rule.server.checkCode(mobile)!!
        assertEquals(checkCode, sms.sum_code)

        // A typed check code altered in its first character is refused with the code tip.
        sms.type(R.id.activity_sms_sum_code_et, "0" + checkCode.drop(1))
        sms.click(R.id.activity_sms_code_btn)
        assertEquals(sms.getString(R.string.login_code_input_tips), toast())
        answered()
        // The refused check code sent no second SMS: the pending code is still the first one.
        assertEquals(first, rule.server.smsCode(mobile))

        sms.type(R.id.activity_sms_sum_code_et, checkCode)
        sms.click(R.id.activity_sms_code_btn)
        // The right check code clears it on the server and shows the SMS input row; typing the
        // pending SMS code then completes the login.
        waitFor { rule.server.checkCode(mobile) == null && sms.shown(R.id.activity_sms_code_input_ly) }
        sms.type(R.id.activity_sms_code_et, rule.server.smsCode(mobile)!!)
        sms.click(R.id.activity_sms_code_btn)
        waitFor { sms.isFinishing }
        assertEquals(mobile, users().all.single().mobile)
    }

    @Test
    fun aWrongSmsCodeLogsNobodyIn() {
        val sms = Robolectric.buildActivity(SmsCodeActivity::class.java, Intent().putExtra("mobile", mobile)
            .putExtra("type", 1).putExtra("action", "登录")).setup().get()
        // Five digits are refused on the screen with the SMS tip, before any request is made.
        sms.type(R.id.activity_sms_code_et, "12345")
        sms.click(R.id.activity_sms_code_btn)
        assertEquals(sms.getString(R.string.login_input_sms_code_tips), toast())

        sms.click(R.id.activity_sms_code_retry)
        waitFor { rule.server.smsCode(mobile) != null }
        val code = rule.server.smsCode(mobile)!!
        // The typed code always differs from the issued one: 111111 if the server issued 000000,
        // otherwise 000000.
        sms.type(R.id.activity_sms_code_et, if (code == "000000") "111111" else "000000")
        sms.click(R.id.activity_sms_code_btn)
        // The server answers a wrong code with the error toast; nobody is stored, no token is
        // written, and retry stays available.
        waitFor { toast() == "短信验证码错误" }
        assertTrue(sms.shown(R.id.activity_sms_code_retry))
        assertTrue(users().all.isEmpty())
        assertEquals("", prefs().getString("token", ""))

        // The same screen still accepts the correct code afterwards, so a failed attempt does not
        // use up the pending code.
        sms.type(R.id.activity_sms_code_et, code)
        sms.click(R.id.activity_sms_code_btn)
        waitFor { sms.isFinishing }
        assertEquals(mobile, users().all.single().mobile)
    }
}
