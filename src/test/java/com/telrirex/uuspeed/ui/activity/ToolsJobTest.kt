/*
 * Drives each tool of MainActivity's Tools tab from its grid tile under Robolectric, with a Wi-Fi
 * or no-network state written into the ConnectivityManager and WifiManager shadows before the
 * screen opens. openTools sets full or browse mode and builds MainActivity; tap finds a tile by
 * title and returns the intent it started; started and tool build the target activity from that
 * intent. step advances the main looper in 10 ms slices so that chained delays run, and waitFor
 * covers work done off the main thread. Results for rank and nearby are uploaded first with
 * storeResult, and the ping and traffic object boxes are read directly.
 */
package com.telrirex.uuspeed.ui.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.graphics.Point
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.DhcpInfo
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.GridView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import com.amap.api.maps.MapView
import com.telrirex.pulltorefresh.widget.XListView
import com.telrirex.uuspeed.AppRule
import com.telrirex.uuspeed.JvmGuard
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.mvp.model.RegisterModel
import com.telrirex.uuspeed.mvp.model.bean.IpMessage
import com.telrirex.uuspeed.mvp.model.bean.PingTestHistoryData
import com.telrirex.uuspeed.mvp.model.bean.ToolsGridBean
import com.telrirex.uuspeed.mvp.model.bean.TrafficTestHistoryData
import com.telrirex.uuspeed.utils.ExtraWifiBean
import com.telrirex.uuspeed.utils.Preference
import com.telrirex.uuspeed.utils.RetrofitManager
import com.telrirex.uuspeed.view.wheel.WheelVerticalView
import com.telrirex.uuspeed.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWifiInfo
import java.net.InetAddress
import java.security.Permission
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

/**
 * The Tools tab of MainActivity and each tool, opened from its grid tile. The device is on a Wi-Fi
 * network with an address in 127.0.0.0/8, so every sweep and ping stays on this machine; JvmGuard
 * refuses any other host (the fixed outside hosts of the diagnose, game and video lists fail there,
 * as they do without a network).
 */
@RunWith(RobolectricTestRunner::class)
class ToolsJobTest {

    @get:Rule
    val app = AppRule()

    @get:Rule
    val guard = JvmGuard()

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Set by openTools; any test that reads main must call openTools first, directly or through
     * tool.
     */
    private lateinit var mainController: ActivityController<MainActivity>
    private val main get() = mainController.get()

    private fun wifi(rssi: Int = -55) {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Both the NetworkInfo and the NetworkCapabilities of the active network say Wi-Fi, so
        // code that asks either way sees the same state.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        val wm = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.5"))
        shadowOf(info).setRssi(rssi)
        shadowOf(info).setSSID("home")
        shadowOf(wm).setConnectionInfo(info)
        shadowOf(wm).setDhcpInfo(DhcpInfo().apply { netmask = 0x00ffffff })
    }

    /**
     * Clears both the capabilities and the active NetworkInfo, so neither way of asking finds a
     * network.
     */
    private fun noNetwork() {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, null)
        shadowOf(cm).setActiveNetworkInfo(null)
    }

    /** Lets [ms] of the main looper's time pass in 10 ms steps, so chained delays run in turn. */
    private fun step(ms: Long) = repeat((ms / 10).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)) }

    /** MainActivity as the launcher's guide leaves it (full mode unless [full] is false), on its Tools tab. */
    private fun openTools(full: Boolean = true): GridView {
        // Both flags come from one argument, so full mode and browse mode are never set together
        // here; the wait ends when the grid has an adapter.
        UUSpeedApplication.app_secret_showed = full
        UUSpeedApplication.browse_model = !full
        mainController = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.findViewById<View>(R.id.main_bottom_bar_tools_ll).performClick()
        waitFor { main.findViewById<GridView?>(R.id.fragment_tools_grid)?.adapter != null }
        return main.findViewById(R.id.fragment_tools_grid)
    }

    /** Taps the tile of that title; the screen MainActivity started, or null. */
    private fun tap(title: String): Intent? {
        val grid = main.findViewById<GridView>(R.id.fragment_tools_grid)
        // first() throws when no tile has that title, so a renamed tool fails here instead of
        // tapping the wrong tile.
        val at = (0 until grid.adapter.count).first { (grid.adapter.getItem(it) as ToolsGridBean).title == title }
        // The child view may be null; the listener still receives the position and id.
        grid.performItemClick(grid.getChildAt(at), at, at.toLong())
        // Returns and takes the next started intent, so a tap that started nothing gives null even
        // after earlier taps started screens.
        return shadowOf(main).nextStartedActivity
    }

    private inline fun <reified A : Activity> started(intent: Intent?): ActivityController<A> {
        // Fails unless the intent names exactly A, then returns an unstarted controller so that
        // the caller chooses setup or further lifecycle steps.
        assertEquals(A::class.java.name, intent!!.component!!.className)
        return Robolectric.buildActivity(A::class.java, intent)
    }

    private inline fun <reified A : Activity> tool(title: String, full: Boolean = true): A {
        openTools(full)
        // Opens the Tools tab in the chosen mode, taps the tile and returns the tool's activity
        // after setup.
        return started<A>(tap(title)).setup().get()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    /**
     * Fails the test when the view has no click listener, since performClick then returns false.
     */
    private fun Activity.click(id: Int) = assertTrue(findViewById<View>(id).performClick())

    /**
     * The cast keeps getButton available for confirm and the shadow's title and message for the
     * checks.
     */
    private fun latestAlert() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    /** Taps the latest dialog's positive button; the dialog hands the tap on through the looper. */
    private fun confirm() {
        // The 200 ms step lets the work the dialog hands to the looper run before the caller
        // checks its effect.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        step(200)
    }

    /** A result as the speed test uploads it, through the app's own request. */
    private fun storeResult(network: String, lat: Double, lng: Double, down: String) {
        // -1 means no answer yet; success stores the response status and failure stores 0, and
        // only 1 passes the final check.
        var status = -1
        // The positional arguments are the speed-test upload fields; only network, down and the
        // coordinates vary between calls, and the coordinates are passed longitude first, then
        // latitude.
        RegisterModel().getResultRankData(context, network, "-60", "2048", down, "12", "1", "here", "0", "0",
            lng, lat, ExtraWifiBean(), "", "", "", "", "").subscribe({ status = it.status }, { status = 0 })
        waitFor { status >= 0 }
        assertEquals(1, status)
    }

    @Test
    fun signalTestShowsTheWifiSignalOnTheDashboardUntilCancelled() {
        // At -55 dBm the dashboard shows 55, with the minus sign in a view of its own.
        wifi(rssi = -55)
        val signal = tool<SignalTestActivity>("信号测试")
        // The Wi-Fi name is shown with a WIFI- prefix and no spaces.
        assertEquals("WIFI-home", signal.text(R.id.signal_show_wifi_name))

        signal.click(R.id.activity_signal_start_test)
        // After 1100 ms at least two samples are collected, all equal to the fixed RSSI.
        step(1100)
        assertEquals("55", signal.text(R.id.signal_value_text))
        assertTrue(signal.shown(R.id.signal_value_negative_text) && signal.shown(R.id.activity_signal_cancel_test))
        assertTrue(signal.text(R.id.signal_show_text).startsWith("当前信号："))
        assertTrue(signal.signalCollectionList.size >= 2 && signal.signalCollectionList.all { it == -55 })

        // Cancelling stops sampling: two more seconds add no sample, the value resets to 0, and
        // the default text and the start button return.
        signal.click(R.id.activity_signal_cancel_test)
        val samples = signal.signalCollectionList.size
        step(2000)
        assertEquals(samples, signal.signalCollectionList.size)
        // The value view reads "0" after the cancel, not the last reading.
        assertEquals("0", signal.text(R.id.signal_value_text))
        assertEquals(context.getString(R.string.signal_wifi_default_txt), signal.text(R.id.signal_show_text))
        assertTrue(signal.shown(R.id.activity_signal_start_test))

        // a reading of exactly -80 dBm is shown like any other, and the test runs on
        wifi(rssi = -80)
        signal.click(R.id.activity_signal_start_test)
        step(1100)
        assertEquals("80", signal.text(R.id.signal_value_text))
        assertTrue(signal.shown(R.id.signal_value_negative_text) && signal.shown(R.id.activity_signal_cancel_test))
    }

    @Test
    fun wifiScreensPromptAndCloseWithoutWifi() {
        // Without a network, the signal screen opens with the Wi-Fi prompt at once; a start tap
        // records no sample, and confirming closes the screen.
        noNetwork()
        val signal = tool<SignalTestActivity>("信号测试")
        assertEquals(context.getString(R.string.wifi_diagnose_dialog_title), shadowOf(latestAlert()).title)
        signal.click(R.id.activity_signal_start_test)
        assertTrue(signal.signalCollectionList.isEmpty())
        confirm()
        assertTrue(signal.isFinishing)

        // the Wi-Fi diagnosis starts no scan off Wi-Fi
        val diagnose = started<WifiP2PActivity>(tap("WiFi诊断")).setup().get()
        // The diagnose screen shows the same prompt, and its status never changes to the
        // device-check text.
        assertEquals(context.getString(R.string.wifi_diagnose_dialog_title), shadowOf(latestAlert()).title)
        assertFalse(diagnose.text(R.id.activity_wifi_diagnose_status) == context.getString(R.string.wifi_diagnose_checking_device))
        confirm()
        assertTrue(diagnose.isFinishing)

        // Wi-Fi switched off while a signal test is open
        wifi()
        val later = started<SignalTestActivity>(tap("信号测试")).setup().get()
        // takeIf(isShowing) treats an earlier, dismissed alert as none: with Wi-Fi back, no prompt
        // is showing.
        assertNull(ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing })
        // the system's broadcast, handed to the screen's receiver (Robolectric doesn't pass an app's
        // own sendBroadcast of a system action on)
        later.wifiReceiver!!.onReceive(later, Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
            .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED))
        // The disabled-state broadcast brings up the prompt, and confirming it finishes the
        // screen, as in the no-network case.
        assertTrue(latestAlert().isShowing)
        confirm()
        assertTrue(later.isFinishing)
    }

    @Test
    fun wifiDiagnoseChecksTheNetworkAndScansTheLanIntoTheDeviceList() {
        wifi()
        // Android gives apps no neighbour table (ip neighbor); here it would list this machine's
        // real neighbours and resolve their names, so the program is refused as on the device.
        val outer = System.getSecurityManager()
        // The replacement allows every permission but keeps the outer manager's connect and exit
        // checks and refuses exec of ip alone; the finally block restores the outer manager even
        // when an assertion fails.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkPermission(perm: Permission, context: Any?) {}
            override fun checkConnect(host: String, port: Int) = outer.checkConnect(host, port)
            override fun checkConnect(host: String, port: Int, context: Any?) = outer.checkConnect(host, port)
            override fun checkExec(cmd: String) = if (cmd == "ip") throw SecurityException("no ip on the device") else Unit
            override fun checkExit(status: Int) = outer.checkExit(status)
        })
        try {
            // The diagnose screen shows the Wi-Fi name with the WIFI- prefix, as the signal screen
            // does.
            val diagnose = tool<WifiP2PActivity>("WiFi诊断")
            assertEquals("WIFI-home", diagnose.text(R.id.activity_wifi_main_name))
            // the sweep of 127.0.0.x and 127.0.1.x, then the (empty) neighbour table
            waitFor(20000) { diagnose.shown(R.id.activity_wifi_diagnose_device_finished) }
            // With the neighbour table refused, the finished sweep counts a single device.
            assertEquals("1", diagnose.text(R.id.activity_wifi_diagnose_device_number))

            // 4100 ms more let the safety and address checks finish, each showing its ok view.
            step(4100)
            for (id in listOf(R.id.activity_wifi_diagnose_safe_fishing_ok, R.id.activity_wifi_diagnose_safe_fake_ok,
                    R.id.activity_wifi_diagnose_safe_jump_ok, R.id.activity_wifi_diagnose_net_ip_ok,
                    R.id.activity_wifi_diagnose_net_mask_ok)) {
                assertTrue(diagnose.shown(id))
            }
            assertEquals("127.0.0.5", diagnose.text(R.id.activity_wifi_diagnose_net_ip_ok_tv))
            assertEquals("255.255.255.0", diagnose.text(R.id.activity_wifi_diagnose_net_mask_ok_tv))

            diagnose.click(R.id.activity_wifi_diagnose_device)
            // The device-list intent carries the local address and the scanned list as a
            // serializable ArrayList; the test adds two entries to that same list object before
            // the next screen reads it.
            val intent = shadowOf(diagnose).nextStartedActivityForResult.intent
            assertEquals("127.0.0.5", intent.getStringExtra("local"))
            // the list the scan found, with two neighbours as a router would report them
            @Suppress("UNCHECKED_CAST")
            (intent.getSerializableExtra("ips") as ArrayList<IpMessage>).addAll(
                listOf(IpMessage("127.0.0.20", "tv"), IpMessage("127.0.0.3", "router")))
            val devices = started<WifiDecicesActivity>(intent).setup().get()
            assertEquals("3", devices.text(R.id.activity_device_number))
            assertEquals("home", devices.text(R.id.activity_device_wifi_name))
            val shownDevices = (devices.findViewById<ListView>(R.id.device_list).adapter as DeviceListAdapter).deviceDatas
            assertEquals(listOf("127.0.0.5", "127.0.0.3", "127.0.0.20"), shownDevices.map { it.ip })
            assertEquals(context.getString(R.string.wifi_devices_me), shownDevices[0].name)
        } finally {
            System.setSecurityManager(outer)
        }
    }

    @Test
    fun networkDiagnoseRunsItsStepsAndChecksTheOwnServer() {
        wifi(rssi = -55)
        val diagnose = tool<DiagnoseActivity>("网络诊断")
        // 1500 ms finish the settings step, which reports a normal connection and the Wi-Fi name.
        step(1500)
        assertEquals("连接正常", diagnose.text(R.id.network_setting_check_status))
        // the signal step runs: it can be stopped
        assertTrue(diagnose.shown(R.id.stop_check))
        assertEquals(context.getString(R.string.check_net_setting_ready_wifi) + " home", diagnose.text(R.id.network_setting_check_result))
        // 4300 ms more finish the signal step; -55 dBm counts as normal and starts its result
        // text.
        step(4300)
        assertEquals("信号正常", diagnose.text(R.id.network_signal_check_status))
        assertTrue(diagnose.text(R.id.network_signal_check_result).startsWith("-55dbm "))
        // www.baidu.com is outside this machine: the honest answer is no connection
        waitFor { diagnose.text(R.id.network_ping_check_status) == "网络连接异常" }
        // After the ping failure, recheck is offered and the server step is never run.
        assertTrue(diagnose.shown(R.id.recheck))
        assertEquals("未检测", diagnose.text(R.id.network_server_check_status))

        // the steps after a reachable host: latency, then the app's own server (check_update)
        diagnose.showCheckNetworkServerResult(true, 12)
        step(1200)
        assertEquals("网络正常", diagnose.text(R.id.network_ping_check_status))
        assertEquals("网络时延12ms", diagnose.text(R.id.network_ping_check_result))
        // The app's own server check then runs against the rule's server and reports a measured
        // latency in whole milliseconds.
        waitFor { diagnose.text(R.id.network_server_check_status) == "服务器正常" }
        assertTrue(diagnose.text(R.id.network_server_check_result).matches(Regex("网络时延\\d+ms")))
        // the finished step's bar ends full (it runs on real time)
        waitFor(3000) { diagnose.findViewById<ProgressBar>(R.id.server_progress_bar).progress == 100 }

        // With SERVER_PROPERTY pointing at a loopback port with no listener, a new server check
        // reports the connection failure.
        System.setProperty(RetrofitManager.SERVER_PROPERTY, "http://127.0.0.1:1/")
        diagnose.toCheckTelriRex()
        waitFor { diagnose.text(R.id.network_server_check_status) == "服务器连接异常" }
    }

    @Test
    fun diagnoseWithoutANetworkOffersTheSettingsAndTestNowStartsASpeedTestOnReturn() {
        noNetwork()
        // Delegated to Preference, quickTest is read through its getter on every access, so each
        // check sees the stored value at that moment.
        val quickTest by Preference("quick_test", false)
        openTools()
        // as the speed test screen opens it after a failed test
        val diagnose = Robolectric.buildActivity(DiagnoseActivity::class.java,
            Intent(context, DiagnoseActivity::class.java).putExtra("is_speed_test", true)).setup().get()
        // Without a network, the settings step stops the run: the next and test-now buttons show
        // and recheck does not.
        step(1500)
        assertEquals("未连接WIFI或蜂窝移动网络", diagnose.text(R.id.network_setting_check_result))
        assertTrue(diagnose.shown(R.id.network_setting_check_next) && diagnose.shown(R.id.to_test))
        assertFalse(diagnose.shown(R.id.recheck))
        // Even after ten more seconds, the ping step is still untested.
        step(10000)
        assertEquals("未检测", diagnose.text(R.id.network_ping_check_status))
        diagnose.click(R.id.ui_test)
        // The settings button opens the system settings screen.
        assertEquals(android.provider.Settings.ACTION_SETTINGS, shadowOf(diagnose).nextStartedActivity.action)

        // Test now writes quick_test as true and closes the diagnosis.
        diagnose.click(R.id.to_test)
        assertTrue(quickTest && diagnose.isFinishing)
        // MainActivity coming back through restart uses up the flag and leaves the Tools fragment
        // hidden, so another tab is showing.
        mainController.pause().stop().restart().start().resume()
        assertFalse(quickTest)
        assertTrue(main.supportFragmentManager.findFragmentByTag(MainActivity.FRAGMENT_TOOLS_TAG)!!.isHidden)
    }

    @Test
    fun pingTestPingsTheTypedHostAndKeepsAHistory() {
        wifi()
        val ping = tool<PingTestActivity>("Ping测试")
        ping.click(R.id.activity_main_toolbar_share_ll)
        assertTrue(ping.shown(R.id.ping_url_ll))
        // The host field starts empty; IME_ACTION_GO starts the ping as the keyboard's Go key
        // would.
        val edit = ping.findViewById<EditText>(R.id.ping_url_edit)
        assertEquals("", edit.text.toString())
        edit.setText("127.0.0.1")
        edit.onEditorAction(EditorInfo.IME_ACTION_GO)
        assertTrue(ping.isTesting && ping.shown(R.id.activity_ping_cancel_test))
        assertEquals("127.0.0.1", ping.text(R.id.ping_show_url))
        // Loopback answers every packet, so once at least two are sent, received equals sent and
        // the loss is 0.0%.
        waitFor { ping.text(R.id.ping_test_send).toInt() >= 2 }
        assertEquals(ping.text(R.id.ping_test_send), ping.text(R.id.ping_test_recive))
        assertEquals("0.0%", ping.text(R.id.ping_loss_rate))

        ping.click(R.id.activity_ping_cancel_test)
        val box = UUSpeedApplication.getObjectBox(context)!!.boxFor(PingTestHistoryData::class.java)
        // Cancelling stores exactly one record, with max not below min and no loss.
        val saved = box.all.single()
        assertEquals("127.0.0.1", saved.url)
        assertTrue(saved.send >= 2 && saved.revice == saved.send && saved.loss == 0 && saved.max >= saved.min)
        // A record one minute older, with 4 sent and 3 received, gives the history a second row: 1
        // lost of 4 shows as 25.0%.
        box.put(PingTestHistoryData(time = saved.time - 60_000, url = "127.0.0.2", send = 4, revice = 3, loss = 1))

        ping.click(R.id.activity_main_toolbar_history_ll)
        val history = started<PingTestHistoryActivity>(shadowOf(ping).nextStartedActivity).setup().get()
        val list = history.findViewById<ListView>(R.id.show_ping_result_lv)
        // Rows are newest first: the real run, then the record dated a minute earlier.
        assertEquals(listOf("127.0.0.1", "127.0.0.2"), (0 until list.adapter.count).map { (list.adapter.getItem(it) as PingTestHistoryData).url })
        assertEquals("25.0%", list.adapter.getView(1, null, list).findViewById<TextView>(R.id.ping_history_loss).text.toString())

        // A long press on row 0, once confirmed, deletes only that record from the box and from
        // the list.
        list.onItemLongClickListener.onItemLongClick(list, null, 0, 0)
        confirm()
        assertEquals(listOf("127.0.0.2"), box.all.map { it.url })
        assertEquals(1, history.findViewById<ListView>(R.id.show_ping_result_lv).adapter.count)

        // The confirmed toolbar clear empties the box; the list shows its empty view and the clear
        // button hides.
        history.click(R.id.activity_main_toolbar_share)
        confirm()
        assertTrue(box.isEmpty)
        assertTrue(history.shown(R.id.ping_result_null) && !history.shown(R.id.activity_main_toolbar_share))
    }

    @Test
    fun aPingThatCannotStartCountsOneLostPacketAndStoresNothing() {
        wifi()
        val ping = Robolectric.buildActivity(PingTestActivity::class.java).setup().get()
        ping.click(R.id.activity_main_toolbar_share_ll)
        // "[" is a host the ping cannot start with; the attempt still counts one packet sent and
        // none received, shows 100.0% loss and stores no record.
        ping.findViewById<EditText>(R.id.ping_url_edit).apply { setText("[") }.onEditorAction(EditorInfo.IME_ACTION_GO)
        waitFor { ping.shown(R.id.activity_ping_start_test) && ping.text(R.id.ping_test_send) == "1" }
        assertFalse(ping.isTesting)
        assertEquals("0", ping.text(R.id.ping_test_recive))
        assertEquals("100.0%", ping.text(R.id.ping_loss_rate))
        assertTrue(UUSpeedApplication.getObjectBox(context)!!.boxFor(PingTestHistoryData::class.java).isEmpty)
    }

    @Test
    fun anEmptyHostPingsTheDefaultHost() {
        wifi()
        val ping = Robolectric.buildActivity(PingTestActivity::class.java).setup().get()
        ping.click(R.id.activity_main_toolbar_share_ll)
        // With nothing typed, the shown host falls back to DEFAULT_URL.
        ping.findViewById<EditText>(R.id.ping_url_edit).onEditorAction(EditorInfo.IME_ACTION_GO)
        assertEquals(PingTestActivity.DEFAULT_URL, ping.text(R.id.ping_show_url))
        ping.click(R.id.activity_ping_cancel_test)
        // the default host is outside this machine and answers nothing here; no record without a host
        assertTrue(UUSpeedApplication.getObjectBox(context)!!.boxFor(PingTestHistoryData::class.java).all.none { it.url.isEmpty() })
    }

    @Test
    fun gameLatencyPingsEachServiceShowsItsResultAndLaunchesAnInstalledGame() {
        wifi()
        val pm = context.packageManager
        // Installs a package with the given label; only com.example.kings also gets a launcher
        // activity below.
        fun install(name: String, label: String) = shadowOf(pm).installPackage(PackageInfo().apply {
            packageName = name
            applicationInfo = ApplicationInfo().apply { packageName = name; nonLocalizedLabel = label }
        })
        install("com.example.kings", "王者荣耀")
        // installed, but without a launcher screen
        install("com.example.stone", "炉石传说")
        // The launcher resolve entry lets the open button of com.example.kings build a start
        // intent.
        shadowOf(pm).addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.kings"),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.kings"; name = "com.example.kings.Main" } })
        openTools()
        val intent = tap("游戏测速")
        // The game tile's intent carries type game; the video tile's intent, checked at the end,
        // carries video.
        assertEquals("game", intent!!.getStringExtra("type"))
        val games = started<TestTargetAppsActivity>(intent).setup().get()
        assertEquals("游戏测速", games.text(R.id.activity_main_toolbar_title))
        // This screen writes the Wi-Fi name as "WIFI - home", with spaces, unlike the signal
        // screen.
        assertEquals("WIFI - home", games.text(R.id.network_show_name))
        assertTrue(games.shown(R.id.test_loading_ll))
        // 2300 ms let the pings finish and the loading view hide.
        step(2300)
        assertFalse(games.shown(R.id.test_loading_ll))
        // no outside host answers here: every service shows the failure value
        assertEquals("网络延迟: 999ms 较差", games.text(R.id.net_show_text))
        val list = games.findViewById<ListView>(R.id.show_test_result)
        // 21 services are listed; row 0 is 王者荣耀 and row 1 is 炉石传说, both installed, while the open
        // button of row 2 is gone.
        assertEquals(21, list.adapter.count)
        val first = list.adapter.getView(0, null, list)
        assertEquals("王者荣耀", first.findViewById<TextView>(R.id.target_app_title).text.toString())
        assertEquals("999ms", first.findViewById<TextView>(R.id.target_app_result).text.toString())
        assertEquals(View.GONE, list.adapter.getView(2, null, list).findViewById<View>(R.id.target_app_open).visibility)

        first.findViewById<View>(R.id.target_app_open).performClick()
        // Opening row 0 starts an intent addressed to its package; for the package without a
        // launcher screen, the tap starts nothing.
        assertEquals("com.example.kings", shadowOf(games).nextStartedActivity.`package`)
        val noLauncher = list.adapter.getView(1, null, list)
        assertEquals("炉石传说", noLauncher.findViewById<TextView>(R.id.target_app_title).text.toString())
        noLauncher.findViewById<View>(R.id.target_app_open).performClick()
        assertNull(shadowOf(games).nextStartedActivity)

        // The video tile opens the same kind of screen, told apart only by its type extra.
        assertEquals("video", tap("视频测速")!!.getStringExtra("type"))
    }

    @Test
    fun nearbyShowsStoredResultsAroundTheMapCentreByNetworkType() {
        wifi()
        // Four results: three near 30.25, 120.16 (two Wi-Fi, one 4G) and one far off at 31.5,
        // 121.5.
        storeResult("WIFI", 30.25, 120.16, "40960")
        storeResult("WIFI", 30.25, 120.19, "20480")
        storeResult("4G", 30.27, 120.16, "10240")
        storeResult("WIFI", 31.5, 121.5, "1024")
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        fun here(lat: Double, lng: Double, time: Long) = Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng; this.time = time }
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The last-known GPS fix and the location handed to the application both put the device at
        // 30.25, 120.16, which becomes the map centre.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here(30.25, 120.16, 1000))
        // the fix the location SDK hands the application
        (context as UUSpeedApplication).onLocationChanged(com.amap.api.location.AMapLocation("gps").apply {
            latitude = 30.25; longitude = 120.16; address = "here"; province = "P"; city = "C" })

        val nearby = tool<NearbyActivity>("附近网速")
        val mapView = nearby.findViewById<MapView>(R.id.map)
        val map = mapView.map
        // The first load ends with two markers on screen, both info markers.
        waitFor { map.mapScreenMarkers.size == 2 }
        assertTrue(map.mapScreenMarkers.all { it.title == NearbyActivity.MARKER_INFO })

        fun touch(x: Float, y: Float) = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, x, y, 0))
        }
        // the point at the map centre opens its detail card
        touch(mapView.width / 2f, mapView.height / 2f - 2)
        fun shownTitles() = map.mapScreenMarkers.filter { it.isVisible }.map { it.title }.sorted()
        assertEquals(listOf(NearbyActivity.MARKER_DETAIL, NearbyActivity.MARKER_INFO), shownTitles())
        // A tap in the corner, away from any marker, closes the detail card and leaves the two
        // info markers.
        touch(1f, 1f)
        assertEquals(listOf(NearbyActivity.MARKER_INFO, NearbyActivity.MARKER_INFO), shownTitles())

        val type = nearby.findViewById<TextView>(R.id.fragment_nearby_type_btn)
        type.performClick(); type.performClick()
        assertEquals("4G", type.text.toString())
        waitFor { nearby.shown(R.id.fragment_nearby_rocket) }
        // The rocket searches again for the chosen type; under 4G one marker remains.
        nearby.click(R.id.fragment_nearby_rocket)
        waitFor { map.mapScreenMarkers.size == 1 }
        // Further taps move the filter on to all types and then to WIFI.
        type.performClick(); assertEquals(context.getString(R.string.nearby_nettype_all), type.text.toString())
        type.performClick(); assertEquals("WIFI", type.text.toString())

        val zoom = nearby.findViewById<TextView>(R.id.fragment_nearby_zoom_btn)
        // The first zoom tap selects 1km.
        zoom.performClick(); assertEquals("1km", zoom.text.toString())
        // a search within 1 km finds only the WIFI result at the centre, not the one ~3 km east
        // (outside the 1 km view: it would show once zoomed back out)
        nearby.click(R.id.fragment_nearby_rocket)
        fun places() = map.mapScreenMarkers.map { it.position.latitude to it.position.longitude }
        waitFor { places() == listOf(30.25 to 120.16) }
        zoom.performClick(); assertEquals("10km", zoom.text.toString())
        // Zooming out to 10km does not search again by itself: the markers stay as the 1 km search
        // left them.
        assertEquals(listOf(30.25 to 120.16), places())

        // the device moved on: back to its own place
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here(30.26, 120.17, 2000))
        // The return button centres on the new last-known fix, 30.26, 120.17; the map point under
        // the centre pixel is compared to within 0.001 degrees.
        nearby.click(R.id.fragment_nearby_callback_btn)
        val centre = map.projection.fromScreenLocation(Point(mapView.width / 2, mapView.height / 2))
        assertEquals(30.26, centre.latitude, 1e-3)
        assertEquals(120.17, centre.longitude, 1e-3)

        nearby.click(R.id.fragment_nearby_rank_btn)
        // The rank button opens RankActivity.
        assertEquals(RankActivity::class.java.name, shadowOf(nearby).nextStartedActivity.component!!.className)
    }

    @Test
    fun rankShowsTheTopListOfEachNetworkAndRefreshesOnPull() {
        wifi()
        // One Wi-Fi and one LTE result; the first list and the 4G tab each show one row and the 5G
        // tab none, so LTE results are ranked under 4G.
        storeResult("WIFI", 0.0, 0.0, "40960")
        storeResult("LTE", 0.0, 0.0, "10240")
        val rank = tool<RankActivity>("网速排行")
        val list = rank.findViewById<XListView>(R.id.top_rank_list)
        waitFor { rank.shown(R.id.top_rank_list) }
        // The adapter count includes the XListView's header and footer views, which are subtracted
        // to leave the data rows.
        fun rows() = list.adapter.count - list.headerViewsCount - list.footerViewsCount
        assertEquals(1, rows())
        rank.click(R.id.tab_5g)
        assertEquals(0, rows())
        rank.click(R.id.tab_4g)
        assertEquals(1, rows())

        storeResult("5G", 0.0, 0.0, "81920")
        rank.click(R.id.tab_5g)
        // A drag from y 10 to 700 pulls the list down and refreshes it, bringing in the 5G result
        // stored after the tab was first loaded.
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 700f, MotionEvent.ACTION_UP to 700f).forEach { (action, y) ->
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 20f, y, 0))
        }
        waitFor { rows() == 1 }

        // the server can't be reached: the failure view, and a tap on it loads again
        System.setProperty(RetrofitManager.SERVER_PROPERTY, "http://127.0.0.1:1/")
        // With the server unreachable, a new rank screen shows the loading failure view.
        val failing = Robolectric.buildActivity(RankActivity::class.java).setup().get()
        waitFor { failing.shown(R.id.loading_exception_layout) }
        // SERVER_PROPERTY is pointed back at the rule's server before the tap, so the reload
        // reaches the list.
        System.setProperty(RetrofitManager.SERVER_PROPERTY, app.server.baseUrl)
        failing.click(R.id.loading_exception_layout)
        waitFor { failing.shown(R.id.top_rank_list) }
    }

    @Test
    fun deviceInfoShowsItsPanelsAndTheBatteryBroadcast() {
        wifi()
        // Opened in browse mode, where device details stay available.
        val info = tool<DeviceInfoActivity>("设备详情", full = false)
        // Width and height must parse as positive integers; toInt throws on any other text.
        assertTrue(info.text(R.id.device_info_base_width).toInt() > 0 && info.text(R.id.device_info_base_height).toInt() > 0)
        waitFor { info.text(R.id.device_info_network_type) == "WIFI" && info.text(R.id.device_info_mem_total).isNotEmpty() }
        assertTrue(info.text(R.id.device_info_mem_total).endsWith(" GB"))
        assertTrue(info.text(R.id.device_info_space_total).isNotEmpty() && info.text(R.id.device_info_base_name).isNotEmpty())
        waitFor { info.shown(R.id.device_info_network_inner_msg) }
        // The view device_info_network_inner_mask shows the Wi-Fi address 127.0.0.5.
        assertEquals("127.0.0.5", info.text(R.id.device_info_network_inner_mask))

        // Android hands a receiver the context that registered it (here the activity, which the
        // receiver relies on); Robolectric hands it its ContextImpl, so the broadcast is handed on as Android does
        val battery = shadowOf(context).registeredReceivers.map { it.broadcastReceiver }
            .single { it is DeviceInfoActivity.MyBatteryReceiver }
        // Battery extras as the system sends them: temperature 310 is in tenths of a degree and
        // shows as 31℃, and voltage 4200 shows as 4200mV.
        battery.onReceive(info, Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80)
            .putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING).putExtra("voltage", 4200)
            .putExtra("health", BatteryManager.BATTERY_HEALTH_GOOD).putExtra("temperature", 310))
        assertEquals("80", info.text(R.id.device_info_battery_percent))
        assertEquals("充电状态", info.text(R.id.device_info_battery_status))
        assertEquals("4200mV", info.text(R.id.device_info_battery_v))
        assertEquals("状态良好", info.text(R.id.device_info_battery_health))
        assertEquals("31℃", info.text(R.id.device_info_battery_total_mah))
    }

    @Test
    fun trafficTestDownloadsFromTheServerUpToTheLimitAndGroupsItsHistoryByDay() {
        wifi()
        openTools()
        // the register answer points the download URLs at the server stand-in
        val downloads by Preference(RegisterModel.DOWNLOAD_URL, "")
        // Waiting here keeps the traffic screen from starting before those URLs are stored.
        waitFor { downloads.contains(app.server.baseUrl) }
        val traffic = started<TrafficTestActivity>(tap("流量消耗")).setup().get()
        // The public address that the screen looks up comes back as 127.0.0.1.
        waitFor { traffic.text(R.id.tv_public_ip_value) == "127.0.0.1" }

        traffic.click(R.id.tv_traffic_limit_value)
        val sheet = ShadowDialog.getLatestDialog()
        val wheels = sheet.findViewById<android.view.ViewGroup>(R.id.limit_value_layout)
        (wheels.getChildAt(0) as WheelVerticalView).setCurrentItem(1)
        // Wheel item 1 is a 1 MB limit, so the run below stops after at least 1024 × 1024 bytes.
        sheet.findViewById<View>(R.id.btn_dailog_limit_submit).performClick()
        assertEquals("单次流量限额：1 MB", traffic.text(R.id.tv_traffic_limit_value))

        traffic.click(R.id.activity_traffic_start_test)
        assertTrue(traffic.shown(R.id.activity_traffic_cancel_test))
        val box = UUSpeedApplication.getObjectBox(context)!!.boxFor(TrafficTestHistoryData::class.java)
        // The run ends at the limit by itself: a record is stored, the start button is back and
        // isStop is set.
        waitFor { !box.isEmpty }
        assertTrue(traffic.shown(R.id.activity_traffic_start_test) && traffic.isStop)
        val saved = box.all.single()
        // totalTraffic is in bytes, while the screen shows the total in MB, at least 1.0.
        assertTrue(saved.totalTraffic >= 1024 * 1024)
        assertEquals("127.0.0.1", saved.ip)
        assertTrue(traffic.text(R.id.tv_traffic_total_value).toDouble() >= 1.0)
        assertEquals("MB", traffic.text(R.id.tv_traffic_total_unit))

        // A record exactly one day older (86 400 000 ms) falls into a second day group, so the
        // history has two groups, with the new run's day first.
        val yesterday = saved.time - 86_400_000L
        box.put(TrafficTestHistoryData(time = yesterday, ip = "--", totalTraffic = 2048.0, countTime = 3))
        traffic.click(R.id.activity_main_toolbar_history_bg)
        val history = started<TrafficTestHistoryActivity>(shadowOf(traffic).nextStartedActivity).setup().get()
        val list = history.findViewById<ExpandableListView>(R.id.show_traffic_result_lv)
        val adapter = list.expandableListAdapter
        assertEquals(2, adapter.groupCount)
        assertEquals(saved.time, (adapter.getChild(0, 0) as TrafficTestHistoryData).time)

        assertEquals(com.telrirex.uuspeed.utils.Tools.getInstance().formatYearDayTime(yesterday), adapter.getGroup(1))
        // In the flat list, position 1 is the first child of group 0, the run just stored;
        // confirming deletes it and leaves yesterday's record.
        list.onItemLongClickListener.onItemLongClick(list, null, 1, 0)
        confirm()
        assertEquals(listOf(yesterday), box.all.map { it.time })
        // The confirmed toolbar clear empties the box and shows the empty view.
        history.click(R.id.activity_main_toolbar_share)
        confirm()
        assertTrue(box.isEmpty && history.shown(R.id.traffic_result_null))
    }

    @Test
    fun browseModeOpensOnlyRankAndDeviceDetailsAndOffersTheFullMode() {
        openTools(full = false)
        // In browse mode the Ping and traffic tiles start nothing, while rank and device details
        // start their screens.
        assertNull(tap("Ping测试"))
        assertNull(tap("流量消耗"))
        assertEquals(RankActivity::class.java.name, tap("网速排行")!!.component!!.className)
        assertEquals(DeviceInfoActivity::class.java.name, tap("设备详情")!!.component!!.className)

        tap("WiFi诊断")
        // Accepting the full mode from the dialog starts the guide with show_secret set and
        // finishes MainActivity.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.model_open).performClick()
        val guide = shadowOf(main).nextStartedActivity
        assertEquals(GuideActivity::class.java.name, guide.component!!.className)
        assertTrue(guide.getBooleanExtra("show_secret", false) && main.isFinishing)
    }

    @Test
    fun lockedToolsAskForAVideoAndStayClosedWhenNoAdComes() {
        (context as UUSpeedApplication).initAdSDK()
        // Writing adConfig goes to the new_screen_ads preference, and the tile taps below act on
        // what is stored there.
        var adConfig by Preference("new_screen_ads", "")
        openTools()
        // MainActivity stores the server's ad config (the stand-in's locks nothing); then one that
        // locks the tools for this channel until tomorrow, as an ad server would send it
        waitFor { adConfig.isNotEmpty() }
        // Start and end times are one day either side of now, in the config's date format, so the
        // lock is active whatever the clock says; app_market_from lists the channels it applies
        // to.
        val day = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT)
        adConfig = "{\"status\":1,\"data\":{\"rows\":[{\"id\":\"1\",\"name\":\"\",\"img_url\":\"\",\"img_url_1\":\"\"," +
            "\"img_url_2\":\"\",\"img_url_ios\":\"\",\"link_url\":\"\",\"start_time\":\"${day.format(Date(System.currentTimeMillis() - 86_400_000))}\"," +
            "\"end_time\":\"${day.format(Date(System.currentTimeMillis() + 86_400_000))}\",\"app_market_from\":\"other,huawei\"}]}," +
            "\"message\":\"SUCCESS\",\"timestamp\":1534259820,\"error_code\":\"\"}"

        // Locked tiles ask first; the alert states the remaining count, 3 for the traffic tile and
        // 5 for Ping.
        assertNull(tap("流量消耗"))
        assertTrue(shadowOf(latestAlert()).message.contains("还剩3次"))
        assertNull(tap("Ping测试"))
        assertTrue(shadowOf(latestAlert()).message.contains("还剩5次"))
        confirm()
        // Confirming uses up one: pinglock drops from 5 to 4, the video fails to load, and no tool
        // opens.
        assertEquals(4, UUSpeedApplication.pinglock)
        waitFor { ShadowToast.getTextOfLatestToast() == "加载广告失败" }
        assertNull(shadowOf(main).nextStartedActivity)

        // unlocked once the count is used up, or when the server's ad config locks nothing
        UUSpeedApplication.pinglock = 0
        // A pinglock of 0 lets Ping through without asking.
        assertEquals(PingTestActivity::class.java.name, tap("Ping测试")!!.component!!.className)
        adConfig = "{\"status\":0,\"data\":{\"rows\":[]},\"message\":\"SUCCESS\",\"timestamp\":1534259820,\"error_code\":\"\"}"
        // A config with status 0 and no rows unlocks the traffic tile, although its count was
        // never used.
        assertEquals(TrafficTestActivity::class.java.name, tap("流量消耗")!!.component!!.className)
    }
}
