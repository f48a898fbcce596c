/*
 * Robolectric tests of the settings reached from About: the speed unit tab, the theme gallery and
 * bold-text switch, the privacy toggles, and the permission screens. mainOnAboutTab starts
 * MainActivity in full mode and opens its About tab; tap presses a row in that fragment, and
 * nextScreen builds the next screen from the Intent MainActivity queued, so each screen gets its
 * real extras. Results are read back through Preference-backed values, UUSpeedApplication statics,
 * and screens built later, which shows the settings are stored and not just drawn. Restart paths
 * are expected to throw ExitRequested while the main looper runs.
 */
package com.telrirex.uuspeed

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.CompoundButton
import android.widget.Gallery
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.github.iielse.switchbutton.SwitchView
import com.google.android.material.tabs.TabLayout
import com.telrirex.uuspeed.ui.activity.MainActivity
import com.telrirex.uuspeed.ui.activity.PermissionsManageActivity
import com.telrirex.uuspeed.ui.activity.ThemeActivity
import com.telrirex.uuspeed.ui.activity.UserPermissionsManageActivity
import com.telrirex.uuspeed.ui.fragment.AboutFragment
import com.telrirex.uuspeed.ui.fragment.SpeedTestFragment
import com.telrirex.uuspeed.utils.Preference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** MainActivity in full mode (the privacy notice accepted), switched to its About tab. */
internal fun mainOnAboutTab(): Pair<MainActivity, AboutFragment> {
    // The flag has to be set before the build, because onCreate reads it to choose full mode.
    UUSpeedApplication.app_secret_showed = true
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
    main.findViewById<View>(R.id.main_bottom_bar_about_ll).performClick()
    // The fragment's view need not exist as soon as the click returns, so the test waits until it
    // does.
    waitFor { main.supportFragmentManager.findFragmentByTag(MainActivity.FRAGMENT_ABOUT_TAG)?.view != null }
    return main to main.supportFragmentManager.findFragmentByTag(MainActivity.FRAGMENT_ABOUT_TAG) as AboutFragment
}

/** The screen that [from] started last, created as the system creates it. */
internal inline fun <reified T : Activity> nextScreen(from: Activity): T {
    // nextStartedActivity removes the Intent from the shadow's queue, so a second call returns the
    // one started after it.
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(T::class.java.name, intent.component?.className)
    // Building from the same Intent gives the new screen the extras the caller put in.
    return Robolectric.buildActivity(T::class.java, intent).setup().visible().get()
}

/**
 * requireView throws if the fragment has no view yet, so call this only after mainOnAboutTab's
 * wait.
 */
internal fun AboutFragment.tap(id: Int) = requireView().findViewById<View>(id).performClick()

/** About's settings: speed unit, themes and bold text, privacy toggles, permissions. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobTest {

    @get:Rule
    val app = AppRule()

    @get:Rule
    val guard = JvmGuard()

    private val context get() = RuntimeEnvironment.getApplication()

    // Each entry of the string array is parsed with Color.parseColor, which throws on a malformed
    // entry; the order is kept so the list can be compared with a GradientDrawable's colors.
    private fun colours(array: Int) = context.resources.getStringArray(array).map { Color.parseColor(it) }

    private fun Activity.background(): Drawable = window.decorView.background

    /** Taps the latest dialog's positive button; the dialog hands the tap on through the main looper. */
    private fun confirmLatestDialog() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }

    @Test
    fun unitTabSavesTheUnitThatTheSpeedScreenShows() {
        val (main, about) = mainOnAboutTab()
        val tabs = about.requireView().findViewById<TabLayout>(R.id.unit_tab)
        // The tabs must appear in this order; tab index 2 chosen below is "KB/s".
        assertEquals(listOf("MB/s", "Mbps", "KB/s"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals("Mbps", tabs.getTabAt(tabs.selectedTabPosition)!!.text)

        tabs.getTabAt(2)!!.select()

        val appUnit: String by Preference("app_unit", "")
        assertEquals("KB/s", appUnit)
        val speed = main.supportFragmentManager.findFragmentByTag(MainActivity.FRAGMENT_SPEED_TAG) as SpeedTestFragment
        // The speed fragment was created before the change and still shows the new unit, with no
        // restart.
        assertEquals("KB/s", speed.requireView().findViewById<TextView>(R.id.content_download_speed_unit).text.toString())
    }

    @Test
    fun themeColoursEveryScreenAndTheLightThemeRestartsTheApp() {
        val (main, about) = mainOnAboutTab()
        about.tap(R.id.main_about_theme)
        val theme = nextScreen<ThemeActivity>(main)
        val gallery = theme.findViewById<Gallery>(R.id.theme_gallery)
        // setSelection alone fires no click, so performItemClick passes the position to the
        // gallery's listener as a tap would.
        fun pick(position: Int) {
            gallery.setSelection(position)
            gallery.performItemClick(gallery.selectedView, position, position.toLong())
        }

        pick(1)
        assertEquals(1, UUSpeedApplication.themeType)
        assertEquals(colours(R.array.theme_sky), (theme.background() as GradientDrawable).colors!!.toList())
        // A screen created after the choice also gets the sky gradient, so the theme is applied to
        // every screen and not only the current one.
        val next = Robolectric.buildActivity(UserPermissionsManageActivity::class.java).setup().visible().get()
        assertEquals(colours(R.array.theme_sky), (next.background() as GradientDrawable).colors!!.toList())

        // Position 4 asks to restart before it applies; themeType changes only after the dialog is
        // confirmed.
        pick(4)
        assertEquals(1, UUSpeedApplication.themeType) // not before the restart is confirmed
        confirmLatestDialog()
        assertEquals(4, UUSpeedApplication.themeType)
        // After the confirm, running the main looper for 500 ms is expected to throw
        // ExitRequested.
        assertThrows(ExitRequested::class.java) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)) }
        val restarted = Robolectric.buildActivity(UserPermissionsManageActivity::class.java).setup().visible().get()
        // After the restart, theme 4 paints the window with the wallpaper_lingxia image instead of
        // a gradient.
        assertEquals(R.mipmap.wallpaper_lingxia, shadowOf(restarted.background()).createdFromResId)
    }

    @Test
    fun boldTextSwitchRestartsTheAppInTheBoldFont() {
        val (main, about) = mainOnAboutTab()
        about.tap(R.id.main_about_theme)
        val theme = nextScreen<ThemeActivity>(main)

        theme.findViewById<View>(R.id.switch_bold).performClick()
        confirmLatestDialog()
        // is_bold changes once the restart dialog is confirmed, before the exit happens.
        assertEquals(1, UUSpeedApplication.is_bold)
        assertThrows(ExitRequested::class.java) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)) }

        // the process starts again
        UUSpeedApplication.getObjectBox(context)!!.close()
        (context as UUSpeedApplication).onCreate()
        // The ObjectBox store is closed and the application's onCreate run again, as a new process
        // would do; a screen built after that reads the stored bold setting.
        val again = Robolectric.buildActivity(ThemeActivity::class.java).setup().visible().get()
        val title = again.findViewById<TextView>(R.id.activity_main_toolbar_title)
        // The typeface was created from this font asset path, which the shadow records as its
        // family name.
        assertEquals("fonts/Roboto-Bold.ttf", shadowOf(title.typeface).fontDescription.familyName)
        assertTrue(again.findViewById<SwitchView>(R.id.switch_bold).isOpened)
    }

    @Test
    fun privacyTogglesAreKept() {
        val (main, about) = mainOnAboutTab()
        about.tap(R.id.main_about_permissions)
        val screen = nextScreen<UserPermissionsManageActivity>(main)

        screen.findViewById<View>(R.id.tb_notify).performClick()
        screen.findViewById<View>(R.id.tb_count).performClick()

        // setup without visible is enough to read the checked state the screen restores.
        val again = Robolectric.buildActivity(UserPermissionsManageActivity::class.java).setup().get()
        val toggles = listOf(R.id.tb_notify, R.id.tb_bugly, R.id.tb_count)
        // After one click each on notify and count, a new screen and the statics both read notify
        // and count as on and bugly as off.
        assertEquals(listOf(true, false, true), toggles.map { again.findViewById<CompoundButton>(it).isChecked })
        assertEquals(listOf(true, false, true), listOf(UUSpeedApplication.user_manager_notify,
                UUSpeedApplication.user_manager_bugly, UUSpeedApplication.user_manager_count))
    }

    @Test
    fun permissionScreenAsksForAPermissionAndOpensTheAppSettingsOnceGranted() {
        UUSpeedApplication.app_secret_showed = true
        val manage = Robolectric.buildActivity(UserPermissionsManageActivity::class.java).setup().visible().get()
        manage.findViewById<View>(R.id.main_permissions_manage).performClick()
        val screen = nextScreen<PermissionsManageActivity>(manage)
        val list = screen.findViewById<ListView>(R.id.listView)
        fun states(): List<String> {
            // The looper is idled first, then populateItems makes the ListView create its rows;
            // childCount covers only rows that have been created.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            shadowOf(list).populateItems()
            return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.permission_status).text.toString() }
        }
        // Before any grant, both rows show the same not-granted status text.
        assertEquals(listOf("权限设置", "权限设置"), states())

        shadowOf(list).performItemClick(0)
        val request = shadowOf(screen).lastRequestedPermission
        // Tapping a row without the permission requests coarse location with this request code,
        // which the result call below reuses.
        assertEquals(10096, request.requestCode)
        assertEquals(listOf(Manifest.permission.ACCESS_COARSE_LOCATION), request.requestedPermissions.toList())

        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        // Robolectric does not deliver permission results, so the grant goes to the shadow and the
        // callback is called by hand with the same code and array.
        screen.onRequestPermissionsResult(10096, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(listOf("已允许", "权限设置"), states())

        // Once the permission is granted, tapping the row opens the app's system details page
        // through a package: URI.
        shadowOf(list).performItemClick(0)
        val settings = shadowOf(screen).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals(Uri.fromParts("package", context.packageName, null), settings.data)
    }
}
