package com.telrirex.uuspeed.ui.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.mvp.model.bean.UserData
import com.telrirex.uuspeed.utils.Preference
import com.telrirex.uuspeed.utils.RetrofitManager
import com.telrirex.uuspeed.waitFor
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.server.StubServer

/** The account screens as the app opens them, shared by the account job tests of this package. */
internal val app get() = RuntimeEnvironment.getApplication() as UUSpeedApplication

internal fun prefs() = app.getSharedPreferences(Preference.FILE_NAME, 0)

internal fun users() = UUSpeedApplication.getObjectBox(app)!!.boxFor(UserData::class.java)

internal fun toast(): String? = ShadowToast.getTextOfLatestToast()

internal fun Activity.click(id: Int) = findViewById<View>(id).performClick()

/** Waits until the app has no request to its server open, and its answers have reached the screens. */
internal fun answered() {
    waitFor { RetrofitManager.getClient()!!.dispatcher().runningCallsCount() == 0 }
    Thread.sleep(100)
    waitFor { true }
}

/** Types into a field as a keyboard does, editing its text in place. */
internal fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).text.run { clear(); append(text) }

internal fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

internal fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

/** The dialog on screen that holds the view [id], once it shows. */
internal fun dialogWith(id: Int): Dialog {
    val showing = { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null } }
    waitFor { showing() != null }
    return showing()!!
}

/** MainActivity in full mode (the privacy dialog accepted as GuideActivity does it), on its About tab. */
internal fun openAboutTab(): ActivityController<MainActivity> {
    UUSpeedApplication.app_secret_showed = true
    UUSpeedApplication.browse_model = false
    app.initConfig()
    val main = Robolectric.buildActivity(MainActivity::class.java).setup()
    main.get().click(R.id.main_bottom_bar_about_ll)
    waitFor { main.get().findViewById<View>(R.id.main_login_board) != null }
    return main
}

/** MainActivity shown again after a screen it started has closed. */
internal fun ActivityController<MainActivity>.back() = apply { pause().stop().restart().resume() }

/** The screen that [from] started last, created as the system would create it. */
internal inline fun <reified T : Activity> opened(from: Activity): ActivityController<T> {
    waitFor { shadowOf(from).peekNextStartedActivity() != null }
    val intent: Intent = shadowOf(from).nextStartedActivity
    assertEquals(T::class.java.name, intent.component!!.className)
    return Robolectric.buildActivity(T::class.java, intent).setup()
}

/** Waits until the screen finishes itself, then ends it as the system does (its receivers go). */
internal fun ActivityController<*>.closed() {
    waitFor { get().isFinishing }
    pause().stop().destroy()
}

/** Hands the result that [child] finished with back to [parent], which started it for a result. */
internal fun deliverResult(parent: Activity, child: ActivityController<*>) {
    child.closed()
    shadowOf(parent).receiveResult(child.get().intent, shadowOf(child.get()).resultCode, shadowOf(child.get()).resultIntent)
}

/** The phone and SMS code steps on LoginActivity and SmsCodeActivity; returns the SMS screen. */
internal fun phoneSteps(login: LoginActivity, server: StubServer, mobile: String): SmsCodeActivity {
    login.type(R.id.activity_login_et, mobile)
    login.click(R.id.cb_ll)
    login.click(R.id.activity_login_btn)
    val sms = opened<SmsCodeActivity>(login)
    sms.get().type(R.id.activity_sms_code_et, server.smsCode(mobile))
    sms.get().click(R.id.activity_sms_code_btn)
    deliverResult(login, sms)
    return sms.get()
}

/** The About tab with a user logged in by phone through the log-in screens. */
internal fun loggedIn(server: StubServer, mobile: String = "13800000001"): ActivityController<MainActivity> {
    val main = openAboutTab()
    main.get().click(R.id.main_login_icon)
    val login = opened<LoginActivity>(main.get())
    phoneSteps(login.get(), server, mobile)
    login.closed()
    return main.back()
}

// ---- WeChat, which this machine lacks, as the tests stand it in: the OpenSDK reaches it by package ----

internal fun installWeChat() {
    val info = PackageInfo().apply { packageName = "com.tencent.mm" }
    info.applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm" }
    shadowOf(app.packageManager).installPackage(info)
}

/** The request that the OpenSDK handed to WeChat last. */
internal fun weChatRequest(): Bundle {
    val intent = shadowOf(app).nextStartedActivity
    assertEquals("com.tencent.mm", intent.component!!.packageName)
    return intent.extras!!
}

/** WeChat answering [resp] through the OpenSDK's own channel: the callback activity [T] it starts. */
internal inline fun <reified T : Activity> weChatAnswers(resp: BaseResp): T {
    val bundle = Bundle().also { resp.toBundle(it) }
    bundle.putString("wx_token_key", "com.tencent.mm.openapi.token")
    MMessageActV2.send(app, MMessageActV2.Args().apply {
        targetPkgName = app.packageName
        targetClassName = T::class.java.name
        content = "weixin://sendresp"
        this.bundle = bundle
    })
    return Robolectric.buildActivity(T::class.java, shadowOf(app).nextStartedActivity).setup().get()
}
