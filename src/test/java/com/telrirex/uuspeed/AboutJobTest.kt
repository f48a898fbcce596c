/*
 * Robolectric tests that drive the About section's declare screen, the web page screen and the
 * splash screen opened from the support row, and check the intents each tap starts and the views,
 * clipboard and toasts it leaves behind. Screens are reached through mainOnAboutTab, nextScreen
 * and tap from SettingsJobTest.kt. Apps that must answer an intent are registered in the shadow
 * package manager through handler before the tap that needs them. adsConfig builds the stored
 * screen-ad JSON that this file and StartupJobTest write into preferences to set up ad state.
 */
package com.telrirex.uuspeed

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.telrirex.uuspeed.ui.activity.AboutDeclareActivity
import com.telrirex.uuspeed.ui.activity.AdsWebviewActivity
import com.telrirex.uuspeed.ui.activity.MainActivity
import com.telrirex.uuspeed.ui.activity.SplashActivity
import com.telrirex.uuspeed.utils.MarketCommentIntentUtil
import com.telrirex.uuspeed.utils.Preference
import com.telrirex.uuspeed.utils.Tools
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

/** A stored ad config as the server hands it out: one row, shown from [start] to [end] (ms). */
internal fun adsConfig(start: Long, end: Long, status: Int = 1, market: String = "other", image: String = "http://127.0.0.1/ad.png"): String {
    // No zone or locale is given, so both times are written in the JVM's default zone, to the
    // second; start = now - 60000 becomes the local clock time one minute ago.
    val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    // The arguments are spliced in without escaping, so they must hold no quote or backslash. Only
    // status, market, image and the two times vary; StartupJobTest flips status to 0, swaps the
    // market and empties the image to switch lock and screen ads off.
    return """{"status":$status,"data":{"rows":[{"id":"1","name":"ad","img_url":"$image","img_url_1":"$image",""" +
            """"img_url_2":"$image","img_url_ios":"","link_url":"","start_time":"${format.format(Date(start))}",""" +
            """"end_time":"${format.format(Date(end))}","app_market_from":"$market"}]},"message":"SUCCESS","timestamp":1,"error_code":""}"""
}

/** About's declare screen, the web page screen and the splash screen of the support row. */
@RunWith(RobolectricTestRunner::class)
class AboutJobTest {

    @get:Rule
    val app = AppRule()

    /**
     * A getter rather than a stored value, so each access returns the application Robolectric
     * built for the running test.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Converted to String so assertEquals can compare it with plain literals; a CharSequence such
     * as a Spanned never equals a String.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** An app on the phone that handles [intent]. */
    private fun handler(intent: Intent, pkg: String) = shadowOf(context.packageManager).addResolveInfoForIntent(intent,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = pkg; name = "$pkg.Main" } })

    @Test
    fun declareScreenShowsTheAppAndRatesItInTheMarket() {
        // The same market URI the screen is expected to build, so the chooser's target data can be
        // compared with it.
        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName))
        handler(market, MarketCommentIntentUtil.XIAOMI)
        // Entering through MainActivity's About tab, the declare screen is created from the real
        // Intent the fragment starts.
        val (main, about) = mainOnAboutTab()
        about.tap(R.id.main_about_declare)
        val declare = nextScreen<AboutDeclareActivity>(main)
        assertEquals(context.getString(R.string.app_name), declare.text(R.id.activity_about_declare_appname))
        assertEquals("Version 4.8", declare.text(R.id.activity_about_declare_version))

        // isShown is true only if this view and every ancestor are visible and attached, so a
        // hidden parent would fail this check too.
        assertTrue(declare.findViewById<View>(R.id.activity_about_declare_thanks).isShown)
        declare.click(R.id.activity_about_declare_thanks)

        val chooser = shadowOf(declare).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the store intent in EXTRA_INTENT; !! fails the test if the chooser has
        // no target.
        val store = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(MarketCommentIntentUtil.XIAOMI, store.`package`)
        assertEquals(market.data, store.data)
    }

    @Test
    fun declareScreenSharesCopiesTheWechatIdAndOpensTheRankSiteAndItsPages() {
        // Installing the package and giving it a launcher entry makes the share and copy paths
        // find the app installed and able to start.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        handler(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.tencent.mm"), "com.tencent.mm")
        // Built directly, without MainActivity; visible() attaches the window, which popups and
        // dialogs need.
        val declare = Robolectric.buildActivity(AboutDeclareActivity::class.java).setup().visible().get()

        declare.click(R.id.about_share_ll)
        val popup = shadowOf(context).latestPopupWindow
        assertTrue(popup.isShowing)
        popup.contentView.findViewById<View>(R.id.share_weixin).performClick()
        // A share target tap must also close the popup.
        assertFalse(popup.isShowing)
        assertEquals(0, ShadowToast.shownToastCount()) // handed to ShareSDK (its stand-in), no "not installed"

        declare.click(R.id.about_group_wechat_ll)
        // The copy row must put exactly this ID first on the clipboard; !! fails if nothing was
        // copied.
        val clip = (declare.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("wx_support01", clip.getItemAt(0).text.toString())
        // Copying raises a dialog; its positive button should launch the installed app.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) // the dialog hands the tap on
        assertEquals("com.tencent.mm", shadowOf(declare).nextStartedActivity.component?.packageName)

        declare.click(R.id.about_speed_ll)
        val rank = shadowOf(declare).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, rank.action)
        assertEquals(Uri.parse("http://rank.netmeter.example/"), rank.data)

        // Each link text is paired with the URL constant it must open.
        for ((link, url) in listOf(R.id.activity_about_declare_txt to AboutDeclareActivity.DECLARE_URL,
                R.id.activity_about_announce_txt to AboutDeclareActivity.ANNOUUNCE_URL)) {
            val view = declare.findViewById<TextView>(link)
            (view.text as Spanned).getSpans(0, view.text.length, ClickableSpan::class.java).single().onClick(view)
            val page = shadowOf(declare).nextStartedActivity
            // Both links open the in-app web screen and pass the page through the "url" extra.
            assertEquals(AdsWebviewActivity::class.java.name, page.component?.className)
            assertEquals(url, page.getStringExtra("url"))
        }

        // Four taps leave the hidden row gone, and the fifth shows it with the value Tools.getIMEI
        // returns.
        repeat(4) { declare.click(R.id.activity_about_declare_eggshell) }
        assertEquals(View.GONE, declare.findViewById<View>(R.id.activity_about_declare_show_imei).visibility)
        declare.click(R.id.activity_about_declare_eggshell)
        assertEquals(View.VISIBLE, declare.findViewById<View>(R.id.activity_about_declare_show_imei).visibility)
        assertEquals(Tools.getInstance().getIMEI(context), declare.text(R.id.activity_about_declare_show_imei))
    }

    @Test
    fun webPageLoadsWithItsTitleAndHeadersAndRetriesAfterAnError() {
        val url = app.server.baseUrl + "share/1"
        val intent = Intent(context, AdsWebviewActivity::class.java)
                .putExtra("url", url).putExtra("title", "发现").putExtra("header", true)
        val screen = Robolectric.buildActivity(AdsWebviewActivity::class.java, intent).setup().visible().get()
        val web = screen.findViewById<WebView>(R.id.ads_web)
        assertEquals("发现", screen.text(R.id.activity_main_toolbar_title))
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        assertEquals(Tools.getInstance().getIMEI(context), shadowOf(web).lastAdditionalHttpHeaders["IMEI"])

        // Robolectric's WebView loads nothing, so the client callbacks are called by hand in load
        // order: start, error, finish.
        val client = shadowOf(web).webViewClient
        client.onPageStarted(web, url, null)
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", url)
        client.onPageFinished(web, url)
        // An error between start and finish must hide the WebView, show the retry layout and toast
        // the failure text.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.web_loading_exception_layout).visibility)
        assertEquals(View.GONE, web.visibility)
        assertEquals(context.getString(R.string.web_view_loading_failed), ShadowToast.getTextOfLatestToast())

        // Loading another URL first means the check after the click can only pass if the retry
        // loads the page again.
        web.loadUrl("about:blank")
        screen.click(R.id.web_loading_exception_layout)
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        // A start and finish with no error in between must bring the WebView back and hide the
        // retry layout.
        shadowOf(web).webViewClient.run {
            onPageStarted(web, url, null)
            onPageFinished(web, url)
        }
        assertEquals(View.VISIBLE, web.visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.web_loading_exception_layout).visibility)
    }

    @Test
    fun supportRowOpensTheSplashWhichGetsNoAdAndFinishesWithItsHint() {
        // The static is set before MainActivity is built, so its onCreate takes the full-mode
        // path.
        UUSpeedApplication.app_secret_showed = true
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        // The delegated property reads and writes the "new_screen_ads" preference on every access.
        var newAds: String by Preference("new_screen_ads", "")
        waitFor { newAds.isNotEmpty() } // the server's answer (no ad) is stored
        (context as UUSpeedApplication).initAdSDK()
        // The stored config is overwritten only after the server's answer is saved, so that answer
        // cannot replace it. The row runs from one minute ago to one hour ahead (3600000 ms),
        // which makes it active now.
        val now = System.currentTimeMillis()
        newAds = adsConfig(now - 60000, now + 3600000) // as a server with an ad would answer

        // These are mainOnAboutTab's steps written out here, because the preference has to be
        // written between starting MainActivity and opening the tab.
        main.findViewById<View>(R.id.main_bottom_bar_about_ll).performClick()
        waitFor { main.supportFragmentManager.findFragmentByTag(MainActivity.FRAGMENT_ABOUT_TAG)?.view != null }
        val support = main.supportFragmentManager.findFragmentByTag(MainActivity.FRAGMENT_ABOUT_TAG)!!
                .requireView().findViewById<View>(R.id.main_about_support)
        assertEquals(View.VISIBLE, support.visibility)
        support.performClick()

        val splash = nextScreen<SplashActivity>(main)
        // Even with an active stored config, the splash is expected to finish and toast the ad
        // error hint.
        waitFor { splash.isFinishing }
        assertEquals(context.getString(R.string.splash_ad_error_hint), ShadowToast.getTextOfLatestToast())
    }
}
