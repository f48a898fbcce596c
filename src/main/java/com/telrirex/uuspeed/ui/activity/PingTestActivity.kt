package com.telrirex.uuspeed.ui.activity

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.Build
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.orhanobut.logger.Logger
import com.stealthcopter.networktools.Ping
import com.stealthcopter.networktools.ping.PingResult
import com.stealthcopter.networktools.ping.PingStats
import com.telrirex.dashboard.UUDashBoard3
import com.telrirex.dashboard.UUDashPointer3
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.base.BaseActivity
import com.telrirex.uuspeed.mvp.model.bean.PingTestHistoryData
import com.telrirex.uuspeed.utils.KeyboardChangeListener
import com.telrirex.uuspeed.utils.Preference
import com.telrirex.uuspeed.utils.Tools

import java.lang.ref.WeakReference

class PingTestActivity : BaseActivity() {
    /**
     * The current Ping session. Every start replaces it, so callbacks from an earlier session can
     * be told apart by identity. The cancel button, onError and onDestroy all call cancel on it.
     */
    var ping: Ping? = null
    /**
     * The host to ping. It starts as DEFAULT_URL and changes only through the edit box's Go
     * action, where empty input falls back to the default.
     */
    var url = DEFAULT_URL
    /**
     * Per-session counters updated in onResult and onError. Each attempt adds one to send and one
     * to either recive or loss, so send equals recive plus loss. The start button resets all of
     * them.
     */
    var send = 0
    var recive = 0
    var loss = 0
    /**
     * The latest round-trip in milliseconds, shown by the big number and the pointer. It is 0
     * after a lost reply or a cancel.
     */
    var curr = 0
    /**
     * max, min, avg, sum and count cover only reachable replies (see updateLineGraph). A min of 0
     * means no reply has been counted yet.
     */
    var max = 0
    var min = 0
    var avg = 0
    var sum = 0
    var count = 0
    /**
     * Start time of the current session. onError uses it to work out how long to wait before
     * resetting the screen.
     */
    var pingStart = 0L

    /**
     * The 13 bar views, filled once by initBottomLineGraph. The view at index i shows
     * showLineDatas[i].
     */
    var lineGraph = arrayListOf<View>()
    /**
     * Sliding window of the last lineSums readings, oldest first. A -1 marks a lost or failed ping
     * and draws an empty bar.
     */
    var showLineDatas = arrayListOf<Int>()
    /**
     * True between a start click and a cancel or error. It gates result handling in onResult, and
     * it decides whether the edit, history and network-lost handlers must cancel first.
     */
    var isTesting = false
    /**
     * Pixel height of ping_result_block_ll, read in onWindowFocusChanged. Bars are scaled against
     * it, so every bar stays at zero height until the window has had focus.
     */
    var lineGraphHeight = 0
    companion object{
        /**
         * Size limit of showLineDatas. It must match the number of views added in
         * initBottomLineGraph, or showLineGraph would index past the end of lineGraph.
         */
        const val lineSums = 13

        const val DEFAULT_URL = "www.baidu.com"
        /**
         * Message codes handled by MyHandler. Screen updates caused by ping results go through
         * these messages.
         */
        const val UPDATE_STATS = 10099
        const val UPDATE_LINE_GRAPH = 100100
        const val UPDATE_PING_VALUE_SHOW_TEXT = 100101
    }

    var pingTestHistory: PingTestHistoryData? = null
    /**
     * Counters persisted through the Preference delegate under the given keys. Each tap on the
     * edit button or the history button adds one to its counter.
     */
    var tools_ping_edit by Preference(10068.toString(),0)
    var tools_game_history by Preference(10080.toString(),0)

    override fun layoutId(): Int {
        return R.layout.activity_ping_test
    }

    /**
     * Sets up the toolbar, theme, edit and history actions and the keyboard listener. The edit and
     * history actions drive the start and cancel buttons through callOnClick, so they depend on
     * the handlers set in initView.
     */
    override fun initData() {
        findViewById<TextView>(R.id.activity_main_toolbar_title).text = "Ping测试"
        findViewById<LinearLayout>(R.id.activity_main_toolbar_back).visibility = View.VISIBLE

        findViewById<LinearLayout>(R.id.activity_main_toolbar_back).setOnClickListener {
            finish()
        }

        // The dash and pointer follow the app's light or dark mode.
        if(UUSpeedApplication.isLightMode()){
            findViewById<UUDashBoard3>(R.id.ping_dash).setLightMode(true)
            findViewById<UUDashPointer3>(R.id.ping_pointer).setLightMode(true)
        }else{
            findViewById<UUDashBoard3>(R.id.ping_dash).setLightMode(false)
            findViewById<UUDashPointer3>(R.id.ping_pointer).setLightMode(false)
        }

        findViewById<LinearLayout>(R.id.activity_main_toolbar_share).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.activity_main_toolbar_share_ll).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.activity_main_toolbar_share_bg).setBackgroundResource(R.drawable.ping_editor_icon)
        // Edit action: stops any running test, which also saves its history through the cancel
        // handler. It then swaps the result panel for the host entry box and opens the keyboard.
        findViewById<LinearLayout>(R.id.activity_main_toolbar_share_ll).setOnClickListener {
            tools_ping_edit++
            if(isTesting){
                findViewById<Button>(R.id.activity_ping_cancel_test).callOnClick()
            }

            findViewById<LinearLayout>(R.id.ping_url_ll).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.show_ping_result).visibility = View.INVISIBLE

            // The default host appears as an empty field so the user types from blank; submitting
            // an empty field restores the default.
            val url_text = if(url == DEFAULT_URL) "" else url
            findViewById<EditText>(R.id.ping_url_edit).setText(url_text)
            findViewById<EditText>(R.id.ping_url_edit).isFocusable = true
            findViewById<EditText>(R.id.ping_url_edit).requestFocus()
            findViewById<EditText>(R.id.ping_url_edit).setSelection(url_text.length)

            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Toggles the soft keyboard open for the field that has just taken focus.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)

            // The listener is set again on every edit tap, replacing the previous one. Only the Go
            // action is consumed; other actions return false so default handling continues.
            findViewById<EditText>(R.id.ping_url_edit).setOnEditorActionListener { v, actionId, _ ->
                when(actionId){
                    EditorInfo.IME_ACTION_GO -> {
                        findViewById<LinearLayout>(R.id.ping_url_ll).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.show_ping_result).visibility = View.INVISIBLE

                        // The keyboard closes before the test starts, and the keyboard listener
                        // set below also closes the entry box on that event.
                        imm.hideSoftInputFromWindow(v.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)

                        // The typed text, or the default host when empty, becomes the target host,
                        // then the start handler runs a fresh test with it.
                        url = findViewById<EditText>(R.id.ping_url_edit).text.toString().ifEmpty { DEFAULT_URL }
                        // Reuses the start button's handler, so the new host gets the same reset,
                        // animation and fresh history record as a manual start.
                        findViewById<Button>(R.id.activity_ping_start_test).callOnClick()
                        true
                    }
                    else -> false
                }
            }
        }

        findViewById<LinearLayout>(R.id.activity_main_toolbar_history_ll).visibility = View.VISIBLE
        // History action: a running test is cancelled first and the history screen opens 600 ms
        // later, leaving room for the 500 ms closing animation. When idle it opens at once.
        findViewById<LinearLayout>(R.id.activity_main_toolbar_history_ll).setOnClickListener {
            tools_game_history++
            val intent = Intent(this,PingTestHistoryActivity::class.java)
            if(isTesting){
                findViewById<Button>(R.id.activity_ping_cancel_test).callOnClick()
                Handler().postDelayed({
                    startActivity(intent)
                },600)
            }else{
                startActivity(intent)
            }
        }
        findViewById<ImageView>(R.id.activity_main_toolbar_history_bg).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.activity_main_toolbar_history_bg).setBackgroundResource(R.drawable.ping_history_icon)

        findViewById<Button>(R.id.activity_ping_start_test).visibility = View.VISIBLE
        // Must run before any UPDATE_LINE_GRAPH message; showLineGraph does nothing while
        // lineGraph is empty.
        initBottomLineGraph()

        // Whenever the keyboard hides (after Go, back or tapping away), the host entry box closes.
        // The result panel stays invisible until the next start.
        KeyboardChangeListener.create(this)
            .setKeyboardListener(object : KeyboardChangeListener.KeyboardListener {
                override fun onKeyboardChange(hashShown: Boolean, height: Int) {
                    if(!hashShown){
                        findViewById<LinearLayout>(R.id.ping_url_ll).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.show_ping_result).visibility = View.INVISIBLE
                    }
                }
            })

        if(UUSpeedApplication.isLightMode()){
            findViewById<ImageView>(R.id.activity_main_toolbar_history_bg).setImageResource(R.drawable.ping_history_icon_light)
            findViewById<ImageView>(R.id.activity_main_toolbar_share_bg).setImageResource(R.drawable.ping_editor_icon_light)
        }
    }

    private fun initBottomLineGraph(){
        lineGraph.add(findViewById(R.id.line_graph_1))
        lineGraph.add(findViewById(R.id.line_graph_2))
        lineGraph.add(findViewById(R.id.line_graph_3))
        lineGraph.add(findViewById(R.id.line_graph_4))
        lineGraph.add(findViewById(R.id.line_graph_5))
        lineGraph.add(findViewById(R.id.line_graph_6))
        lineGraph.add(findViewById(R.id.line_graph_7))
        lineGraph.add(findViewById(R.id.line_graph_8))
        lineGraph.add(findViewById(R.id.line_graph_9))
        lineGraph.add(findViewById(R.id.line_graph_10))
        lineGraph.add(findViewById(R.id.line_graph_11))
        lineGraph.add(findViewById(R.id.line_graph_12))
        lineGraph.add(findViewById(R.id.line_graph_13))
    }

    override fun initView() {
        // Shows either the no-network tip or the value text, according to the app's current signal
        // data.
        showCurrentNetConnetion()

        // Start: creates a fresh history record stamped with the current time and swaps the
        // buttons. It sets isTesting before doPingTest so the first results pass the gate, then
        // zeroes every counter and redraws the stats at zero.
        findViewById<Button>(R.id.activity_ping_start_test).setOnClickListener {
            pingTestHistory = PingTestHistoryData()
            pingTestHistory?.time = System.currentTimeMillis()

            findViewById<Button>(R.id.activity_ping_start_test).visibility = View.GONE
            findViewById<Button>(R.id.activity_ping_cancel_test).visibility = View.VISIBLE
            isTesting = true
            findViewById<LinearLayout>(R.id.show_ping_result).visibility = View.VISIBLE
            showPingAnimation()
            send = 0
            recive = 0
            loss = 0
            curr = 0
            sum = 0
            max = 0
            min = 0
            count = 0
            avg = 0
            // The stats redraw is posted through the handler, so the zeroed figures reach the
            // screen after this click handler returns.
            updateTopStats()
            showCurrentNetConnetion()
            doPingTest()
        }

        // Cancel: clears isTesting first, so any result already queued through runOnUiThread is
        // dropped. It then stops the Ping, resets the number to 0 after 500 ms and stores the
        // session if it got a reply.
        findViewById<Button>(R.id.activity_ping_cancel_test).setOnClickListener {
            Logger.d(" cancel at:"+System.currentTimeMillis())
            isTesting = false
            ping?.cancel()
            findViewById<Button>(R.id.activity_ping_start_test).visibility = View.VISIBLE
            findViewById<Button>(R.id.activity_ping_cancel_test).visibility = View.GONE
            closePingAnimation()
            curr = 0
            // curr was zeroed just above, so the delayed message shows 0 and a blank level label.
            updatePingValueShowText(500)
            // Saves the counters as they stand into the record created by the last start click.
            savePingTestHistory()
        }
    }

    /**
     * On API 21 and later, listens for network changes and keeps the callback so onDestroy can
     * unregister it. Any exception from requestNetwork is swallowed, and the screen then works
     * without network updates.
     */
    override fun start() {
        connectivityManager = this.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        try{
            if(connectivityManager != null && Build.VERSION.SDK_INT >= 21) {
                connectivityManager?.requestNetwork(
                    NetworkRequest.Builder().build(),
                    object : ConnectivityManager.NetworkCallback() {
                        // Called off the main thread, hence runOnUiThread. When no test is
                        // running, it replaces the no-network tip with a reading of 0.
                        override fun onAvailable(network: Network) {
                            super.onAvailable(network)
                            Logger.d(" onAvailable")
                            runOnUiThread {
                                if (!isTesting) {
                                    findViewById<TextView>(R.id.ping_tips_text).visibility = View.GONE
                                    findViewById<TextView>(R.id.signal_show_unit_text).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.ping_value_text).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.ping_value_text).text = "0"
                                }
                            }
                        }

                        override fun onUnavailable() {
                            super.onUnavailable()
                            Logger.d(" onUnavailable")
                        }

                        // Losing the network mid-test goes through the cancel handler, so the
                        // session is stopped and saved. When idle, only the network status display
                        // is refreshed.
                        override fun onLost(network: Network) {
                            super.onLost(network)
                            Logger.d(" onLost")
                            runOnUiThread {
                                if(isTesting){
                                    findViewById<Button>(R.id.activity_ping_cancel_test).callOnClick()
                                }else{
                                    showCurrentNetConnetion()
                                }
                            }
                        }
                    }.also { networkCallback = it }
                )
            }
        }catch (e: Exception){}
    }

    var connectivityManager: ConnectivityManager? = null
    /**
     * Used only for unregistering in onDestroy. It stays null below API 21 or when registration
     * throws.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * Writes the current session into the ObjectBox box for PingTestHistoryData.
     */
    fun savePingTestHistory(){
        // Saves only when at least one attempt got a reply. A session with send 0 and loss 0 is
        // skipped, and so is one with 3 sent and 3 lost.
        if(loss != send) {
            pingTestHistory?.url = this.url
            pingTestHistory?.send = this.send
            pingTestHistory?.revice = this.recive
            pingTestHistory?.loss = this.loss
            pingTestHistory?.avg = this.avg
            pingTestHistory?.max = this.max
            pingTestHistory?.min = this.min

            // put runs inside the log call, so removing this log line would also remove the save.
            // The id returned by put is logged together with the record.
            Logger.d(" save ping:"+UUSpeedApplication.getObjectBox(this)?.boxFor(PingTestHistoryData::class.java)?.put(pingTestHistory)+" "+pingTestHistory)
        }
    }

    fun showCurrentNetConnetion(){
        // A networkName of "UNKNOWN" is the no-network case: the value and unit are hidden and the
        // tip text is shown instead.
        if("UNKNOWN" == (UUSpeedApplication.context as UUSpeedApplication).getCurrentSignalData().networkName){
            findViewById<TextView>(R.id.ping_value_text).text = "0"
            findViewById<TextView>(R.id.signal_show_unit_text).visibility = View.GONE
            findViewById<TextView>(R.id.ping_value_text).visibility = View.GONE
            findViewById<TextView>(R.id.ping_tips_text).visibility = View.VISIBLE
            findViewById<TextView>(R.id.ping_tips_text).text = "当前无网络"
        }else{
            findViewById<TextView>(R.id.ping_tips_text).visibility = View.GONE
            findViewById<TextView>(R.id.signal_show_unit_text).visibility = View.VISIBLE
            findViewById<TextView>(R.id.ping_value_text).visibility = View.VISIBLE
        }
    }

    /**
     * Redraws one bar per reading, pairing datas[i] with lineGraph[i]. The handler keeps datas at
     * no more than lineSums entries, matching the 13 bars.
     */
    private fun showLineGraph(datas:ArrayList<Int>){
        if(lineGraph.size == 0){
            return
        }
        // bar heights are scaled against the largest value, capped at 80
        val max = when (val result = datas.max()) {
            // The list's largest value sets the scale. An empty list gives null and falls back to
            // 80, as do an all-negative list and a peak above 80. Example: [20, 40, 100] scales
            // against 80, so 40 fills half of lineGraphHeight and 100 fills all of it. [10, 30]
            // scales against 30, so 30 fills the full height.
            null -> {
                80
            }
            else -> if(result <= 0 || result > 80){
                80
            }else{
                result
            }
        }

        val dataSize = datas.size
        (0 until dataSize).forEach {
            val data = datas[it]
            // A reading of 0 or more gets a label and a proportional height. A -1 reading shows
            // "0" with zero height.
            if(data >= 0){
                // The label caps at "80+" to match the height cap.
                if(data > 80){
                    lineGraph[it].findViewById<TextView>(R.id.ping_show_data_txt).text = "80+"
                }else{
                    lineGraph[it].findViewById<TextView>(R.id.ping_show_data_txt).text = data.toString()
                }
                // Replaces the bar's layout params every time, using integer math. With
                // lineGraphHeight 300 and max 80, a 25 ms reading gives 300*25/80 = 93 px.
                lineGraph[it].findViewById<LinearLayout>(R.id.ping_show_data).layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,lineGraphHeight*minOf(data, max)/max)
            }else{
                lineGraph[it].findViewById<TextView>(R.id.ping_show_data_txt).text = "0"
                lineGraph[it].findViewById<LinearLayout>(R.id.ping_show_data).layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0)
            }
        }
    }

    /**
     * Entry animation for a test: shows the host, blanks the level label and clears leftover
     * animations. Over 500 ms it fades the client icon in from three of its widths to the left and
     * the server icon from three widths to the right.
     */
    private fun showPingAnimation(){
        findViewById<TextView>(R.id.ping_show_url).visibility = View.VISIBLE
        findViewById<TextView>(R.id.ping_show_url).text = url
        findViewById<TextView>(R.id.ping_show_level).visibility = View.VISIBLE
        findViewById<TextView>(R.id.ping_show_level).text = ""
        findViewById<LinearLayout>(R.id.ping_animation_ll).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ping_client_iv).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ping_client_iv).clearAnimation()
        findViewById<ImageView>(R.id.ping_server_iv).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ping_server_iv).clearAnimation()
        findViewById<RelativeLayout>(R.id.ping_progress_bar).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.ping_progress_bar).clearAnimation()

        // The two moving tabs stop here and restart only once the progress bar has faded in.
        findViewById<ImageView>(R.id.ping_slow_tab_1).clearAnimation()
        findViewById<ImageView>(R.id.ping_fast_tab_2).clearAnimation()

        val clientAnimationSet = AnimationSet(true)//创建AnimationSet对象，参数为Boolean型，true表示使用Animation的interpolator,false则是自己的
        clientAnimationSet.addAnimation(TranslateAnimation(
            Animation.RELATIVE_TO_SELF,-3f,
            Animation.RELATIVE_TO_SELF,0f,
            Animation.RELATIVE_TO_SELF,0f,
            Animation.RELATIVE_TO_SELF,0f).apply {
            fillAfter = true
            duration = 500L
        })//移动动画效果
        clientAnimationSet.addAnimation(AlphaAnimation(0f, 1f).apply {
            fillAfter = true
            duration = 500L
        })//透明动画效果

        val serverAnimationSet = AnimationSet(true)//创建AnimationSet对象，参数为Boolean型，true表示使用Animation的interpolator,false则是自己的
        serverAnimationSet.addAnimation(TranslateAnimation(
            Animation.RELATIVE_TO_SELF,3f,
            Animation.RELATIVE_TO_SELF,0f,
            Animation.RELATIVE_TO_SELF,0f,
            Animation.RELATIVE_TO_SELF,0f).apply {
            fillAfter = true
            duration = 500L
        })
        serverAnimationSet.addAnimation(AlphaAnimation(0f, 1f).apply {
            fillAfter = true
            duration = 500L
        })

        // When the progress bar's 500 ms fade-in ends, two tabs start crossing from the left edge
        // to the parent's full width, repeating forever. One crossing takes 6 s and the other 3 s.
        val progressAlpha = AlphaAnimation(0f, 1f).apply {
            fillAfter = true
            duration = 500L
            setAnimationListener(object : Animation.AnimationListener{
                override fun onAnimationRepeat(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                    val anim1 = TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT,0f,
                        Animation.RELATIVE_TO_PARENT,1f,
                        Animation.RELATIVE_TO_SELF,0f,
                        Animation.RELATIVE_TO_SELF,0f).apply {
                        fillAfter = false
                        duration = 6000L
                        repeatMode = Animation.RESTART
                        repeatCount = Animation.INFINITE
                    }
                    findViewById<ImageView>(R.id.ping_slow_tab_1).startAnimation(anim1)

                    val anim2 = TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT,0f,
                        Animation.RELATIVE_TO_PARENT,1f,
                        Animation.RELATIVE_TO_SELF,0f,
                        Animation.RELATIVE_TO_SELF,0f).apply {
                        fillAfter = false
                        duration = 3000L
                        repeatMode = Animation.RESTART
                        repeatCount = Animation.INFINITE
                    }
                    findViewById<ImageView>(R.id.ping_fast_tab_2).startAnimation(anim2)
                }

                override fun onAnimationStart(animation: Animation?) {
                }
            })
        }

        findViewById<RelativeLayout>(R.id.ping_progress_bar).animation = progressAlpha
        findViewById<ImageView>(R.id.ping_client_iv).animation = clientAnimationSet
        findViewById<ImageView>(R.id.ping_server_iv).animation = serverAnimationSet
    }

    /**
     * Reverse of showPingAnimation: hides the host and level label and stops the tab loops. It
     * then slides the icons back out while fading them and the progress bar to transparent.
     */
    private fun closePingAnimation(){
        findViewById<TextView>(R.id.ping_show_url).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.ping_show_url).text = url
        findViewById<TextView>(R.id.ping_show_level).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.ping_show_level).text = ""
        // The animation row stays visible during the 500 ms exit. The client set's end listener
        // then hides the row and both icons.
        findViewById<LinearLayout>(R.id.ping_animation_ll).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ping_client_iv).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ping_client_iv).clearAnimation()
        findViewById<ImageView>(R.id.ping_server_iv).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ping_server_iv).clearAnimation()
        findViewById<RelativeLayout>(R.id.ping_progress_bar).clearAnimation()

        findViewById<ImageView>(R.id.ping_slow_tab_1).clearAnimation()
        findViewById<ImageView>(R.id.ping_fast_tab_2).clearAnimation()

        val clientAnimationSet = AnimationSet(true)//创建AnimationSet对象，参数为Boolean型，true表示使用Animation的interpolator,false则是自己的
        clientAnimationSet.addAnimation(TranslateAnimation(
            Animation.RELATIVE_TO_SELF,0f,
            Animation.RELATIVE_TO_SELF,-3f,
            Animation.RELATIVE_TO_SELF,0f,
            Animation.RELATIVE_TO_SELF,0f).apply {
            fillAfter = true
            duration = 500L
        })//移动动画效果
        clientAnimationSet.addAnimation(AlphaAnimation(1f, 0f).apply {
            fillAfter = true
            duration = 500L
        })//透明动画效果
        clientAnimationSet.setAnimationListener(object : Animation.AnimationListener{
            override fun onAnimationRepeat(animation: Animation?) {
            }

            // Only the client set has a listener. The server set runs for the same 500 ms, so
            // hiding both icons here lines up with its end too.
            override fun onAnimationEnd(animation: Animation?) {
                findViewById<ImageView>(R.id.ping_client_iv).visibility = View.GONE
                findViewById<ImageView>(R.id.ping_server_iv).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ping_animation_ll).visibility = View.GONE
            }

            override fun onAnimationStart(animation: Animation?) {
            }
        })

        val serverAnimationSet = AnimationSet(true)//创建AnimationSet对象，参数为Boolean型，true表示使用Animation的interpolator,false则是自己的
        serverAnimationSet.addAnimation(TranslateAnimation(
            Animation.RELATIVE_TO_SELF,0f,
            Animation.RELATIVE_TO_SELF,3f,
            Animation.RELATIVE_TO_SELF,0f,
            Animation.RELATIVE_TO_SELF,0f).apply {
            fillAfter = true
            duration = 500L
        })
        serverAnimationSet.addAnimation(AlphaAnimation(1f, 0f).apply {
            fillAfter = true
            duration = 500L
        })

        // The progress bar is only faded and never set to GONE here; fillAfter keeps it
        // transparent.
        val progressAlpha = AlphaAnimation(1f, 0f).apply {
            fillAfter = true
            duration = 500L
        }
        findViewById<RelativeLayout>(R.id.ping_progress_bar).animation = progressAlpha
        findViewById<ImageView>(R.id.ping_client_iv).animation = clientAnimationSet
        findViewById<ImageView>(R.id.ping_server_iv).animation = serverAnimationSet
    }

    /**
     * Posts a stats redraw to MyHandler, which reads send, loss and recive when it handles the
     * message, not when it is posted.
     */
    internal fun updateTopStats(){
        val msg = Message.obtain()
        msg.what = UPDATE_STATS
        handler.sendMessage(msg)
    }

    /**
     * Posts a redraw of the big number and level label. The delay is in milliseconds, for example
     * 500 from the cancel handler.
     */
    internal fun updatePingValueShowText(delay:Long=0){
        val msg = Message.obtain()
        msg.what = UPDATE_PING_VALUE_SHOW_TEXT
        handler.sendMessageDelayed(msg,delay)
    }

    /**
     * Updates the running statistics and queues the reading for the bar graph. Example: readings
     * of 30 and then 45 give sum 75, count 2, avg 37 by integer division, max 45 and min 30.
     */
    internal fun updateLineGraph(currPing:Int){
        // Negative values (the -1 sent for lost pings and from onError) skip avg/min/max but are still pushed to the
        // graph as an empty bar.
        if(currPing >= 0){
            sum += currPing
            count++
            avg = sum/count
            if(max < currPing) max = currPing
            // A min of 0 is treated as unset, so the first reachable reading always becomes min.
            if(min > currPing || min == 0) min = currPing
        }

        val msg = Message.obtain()
        msg.what = UPDATE_LINE_GRAPH
        // The reading, including -1, travels in arg1 to the UPDATE_LINE_GRAPH branch.
        msg.arg1 = currPing
        handler.sendMessage(msg)
    }

    /**
     * Starts a Ping against url with a 3000 ms timeout per attempt and 1200 ms between attempts. A
     * times value of 0 keeps it pinging until cancel is called. Callbacks switch to the main
     * thread before touching counters or views.
     */
    private fun doPingTest(){
        Logger.d(" do ping...")
        pingStart = System.currentTimeMillis()
        ping = Ping.onAddress(url)
        // Captured so that onResult can ignore results from a Ping that a later start has
        // replaced.
        val thisPing = ping
        ping?.setTimeOutMillis(3000)?.setDelayMillis(1200)?.setTimes(0)?.doPing(object : Ping.PingListener{
            override fun onFinished(pingStats: PingStats?) {
                Logger.d(" ping onF:"+pingStats)
            }

            // Each result counts as one send. An unreachable or null result counts as a loss with
            // curr 0 and reaches the graph as -1.
            override fun onResult(pingResult: PingResult?) {
                Logger.d(" ping onR:"+pingResult)
                runOnUiThread {
                // Both checks are needed: isTesting drops results that arrive after a cancel, and
                // the identity check drops results from an older session still finishing.
                if(isTesting && ping === thisPing){
                    if (pingResult != null) {
                        if(pingResult.isReachable){
                            // timeTaken is cut down to whole milliseconds; for example, 23.7
                            // becomes 23.
                            curr = pingResult.timeTaken.toInt()
                            recive++
                        }else{
                            curr = 0
                            loss++
                        }
                    }else{
                        curr = 0
                        loss++
                    }
                    send++

                    updateTopStats()
                    // The counters are already final for this attempt, so the stats, value and
                    // graph messages all see the same state.
                    updatePingValueShowText()
                    updateLineGraph(if(pingResult != null && pingResult.isReachable) curr else -1)
                }
                }
            }

            // Any error ends the session. It counts as one attempt sent and lost, and the test is
            // stopped here directly rather than through the cancel handler.
            override fun onError(e: Exception?) {
                loss++
                send++
                Logger.d(" ping onE:"+e)
                ping?.cancel()
                isTesting = false
                // wait out the rest of the first ping interval before resetting the view
                var delayMills = System.currentTimeMillis() - pingStart
                // Example: an error 300 ms after the start waits 900 ms, while an error after 2000
                // ms, or a negative gap, waits 0.
                delayMills = if(delayMills <= 1200 && delayMills >= 0) 1200 - delayMills else 0
                runOnUiThread {
                    Handler().postDelayed({
                        Logger.d("reset view")
                        updateTopStats()
                        updatePingValueShowText()
                        updateLineGraph(-1)

                        // Restores the start button and closes the animation directly, mirroring
                        // the cancel handler without calling it.
                        findViewById<Button>(R.id.activity_ping_start_test).visibility = View.VISIBLE
                        findViewById<Button>(R.id.activity_ping_cancel_test).visibility = View.GONE
                        closePingAnimation()
                        // Saved only if some earlier attempt in this session got a reply.
                        savePingTestHistory()
                    },delayMills)
                }
            }
        })
    }

    /**
     * Created on the main thread together with the activity, so its messages are handled on the
     * main thread.
     */
    private val handler = MyHandler(this)

    /**
     * Handles the three UPDATE_ messages. It holds the activity weakly so queued or delayed
     * messages don't keep a finished activity alive.
     */
    private class MyHandler(activity: PingTestActivity) : Handler() {
        private var mActivity: WeakReference<PingTestActivity>? = WeakReference(activity)
        // Called from onDestroy. After that, every message is ignored, including ones still queued
        // such as a delayed value reset.
        fun clear(){
            mActivity = null
        }

        override fun handleMessage(msg: Message) {
            if(mActivity != null){
                if(mActivity?.get() != null){
                    Logger.d("handle :"+msg.what)
                    val activity = mActivity?.get()
                    when(msg.what){
                        UPDATE_LINE_GRAPH -> {
                            // Keeps at most lineSums readings: once there are 13, the oldest is
                            // removed before the new one is added, so the window slides by one per
                            // result.
                            val size = activity?.showLineDatas!!.size
                            if(size >= lineSums)
                                activity?.showLineDatas?.removeAt(0)
                            activity?.showLineDatas?.add(msg.arg1)

                            activity?.showLineGraph(activity.showLineDatas)
                        }
                        UPDATE_PING_VALUE_SHOW_TEXT -> {
                            // Level label bands: below 1 ms the label is blank, and 1–49, 50–149,
                            // 150–399 and 400 or more each get their own text.
                            val pingTime = activity?.curr ?: 0
                            activity?.findViewById<TextView>(R.id.ping_value_text)?.text = pingTime.toString()
                            // The dash pointer gets the same value as the text.
                            activity?.findViewById<UUDashPointer3>(R.id.ping_pointer)?.update(pingTime,true)

                            when {
                                pingTime < 1 -> {
                                    activity?.findViewById<TextView>(R.id.ping_show_level)?.text = ""
                                }
                                pingTime <= 49 -> {
                                    activity?.findViewById<TextView>(R.id.ping_show_level)?.text = "响应极快"
                                }
                                pingTime <= 149 -> {
                                    activity?.findViewById<TextView>(R.id.ping_show_level)?.text = "响应良好"
                                }
                                pingTime <= 399 -> {
                                    activity?.findViewById<TextView>(R.id.ping_show_level)?.text = "响应极慢"
                                }
                                else -> {
                                    activity?.findViewById<TextView>(R.id.ping_show_level)?.text = "响应超时"
                                }
                            }
                        }
                        UPDATE_STATS -> {
                            Logger.d("LSR:" + activity?.loss + " " + activity?.send + " " + activity?.recive)
                            // With nothing sent, all three fields show 0, so the loss rate never
                            // divides by zero.
                            if (activity?.send == 0) {
                                activity.findViewById<TextView>(R.id.ping_loss_rate)?.text = "0"
                                activity.findViewById<TextView>(R.id.ping_test_send)?.text = "0"
                                activity.findViewById<TextView>(R.id.ping_test_recive)?.text = "0"
                            } else if (activity != null) {
                                // Loss rate as a percentage, passed through Tools.Number2 before
                                // the "%" is added. For example, 1 lost out of 3 sent gives
                                // 33.33... before formatting.
                                activity?.findViewById<TextView>(R.id.ping_loss_rate)?.text = Tools.Number2(activity.loss.toDouble() * 100 / activity.send).toString() + "%"
                                activity?.findViewById<TextView>(R.id.ping_test_send)?.text = activity.send.toString()
                                activity?.findViewById<TextView>(R.id.ping_test_recive)?.text = activity.recive.toString()
                            }
                        }
                    }
                }
            }

        }
    }


    /**
     * Stops everything tied to the activity: handler messages first, then the ping session and the
     * network callback. A failure to unregister is ignored.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.clear()
        isTesting = false
        ping?.cancel()
        networkCallback?.let { try { connectivityManager?.unregisterNetworkCallback(it) } catch (e: Exception) {} }
    }

    /**
     * Back finishes the activity directly, and the key still goes on to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when(keyCode){
            KeyEvent.KEYCODE_BACK -> {
                finish()
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * The result block's height is known only after layout, so it is read again on every focus
     * change and used to scale the bars.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        lineGraphHeight = findViewById<LinearLayout>(R.id.ping_result_block_ll).height
    }
}
