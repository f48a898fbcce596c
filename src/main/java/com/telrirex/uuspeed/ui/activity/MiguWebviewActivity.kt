/*
 * Hosts a WebView that opens the url from the intent and shows a loading layout while a page
 * loads, then either the page or a retry layout. Requests to the same host as that starting url
 * carry IMEI and MODEL headers. A JavaScript object named mobile lets such pages save a VIP id,
 * mobile and status through the Preference-backed properties. currentUrl tracks the last requested
 * address so that the retry layout can reload it.
 */
package com.telrirex.uuspeed.ui.activity

import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView

import com.orhanobut.logger.Logger
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.base.BaseActivity
import com.telrirex.uuspeed.utils.NetworkUtil
import com.telrirex.uuspeed.utils.Preference
import com.telrirex.uuspeed.utils.ToastUtils
import com.telrirex.uuspeed.utils.Tools

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_ads_web.*

/**
 * 第三方Web页面
 *
 */
class MiguWebviewActivity : BaseActivity() {

    var url = ""
    // Set by onReceivedError and cleared by onPageStarted. This stops onPageFinished, which can
    // still run after a failed load, from showing the WebView over the error layout.
    var onError = false
    var currentUrl = ""
    var vipID by Preference("migu_vip_id",0)
    var vipMobile by Preference("migu_vip_mobile","")
    var vipStatus by Preference("migu_vip_status",0)


    // Loads the url field, which initData fills from the intent extra named url.
    override fun initView() {
        loadUrl(url)
    }

    override fun start() {
        (findViewById(R.id.web_loading_exception_layout) as LinearLayout).setOnClickListener {
            loadUrl(currentUrl)
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_ads_web
    }

    override fun initData() {
        val extras = intent.extras
        url = extras!!.getString("url")!!
        val mTitle = findViewById(R.id.activity_main_toolbar_title) as TextView
        mTitle.text = "咪咕测网速悦读会"
        (findViewById(R.id.activity_main_toolbar_back) as LinearLayout).visibility = View.VISIBLE
        findViewById<View>(R.id.activity_main_toolbar_back).setOnClickListener {
            // Steps back in the WebView history unless there is none or the current page is the
            // fixed main page. In those two cases loading stops and the activity closes.
            if (ads_web.canGoBack() && ads_web.url != "http://view.speedtest-app.example/miguuser/main") {
                ads_web.goBack() //返回上个页面
            } else {
                ads_web.stopLoading()
                finish()

            }
        }
    }

    private fun getDeviceHeaders(): Map<String, String> {
        val headers = HashMap<String, String>()
        headers.put("IMEI", Tools.getInstance().getIMEI(this))
        headers.put("MODEL", Tools.getInstance().deviceModel)
        return headers
    }

    // True only when the target parses to the same host as the starting url. A target on that host
    // with another path passes, and one on any other host fails. A null target, or a starting url
    // without a host, also fails.
    private fun isTrustedHost(target: String?): Boolean {
        val host = Uri.parse(url).host
        return host != null && target != null && Uri.parse(target).host == host
    }

    fun loadUrl(url: String) {
        ads_web.clearCache(true)
        ads_web.settings.javaScriptEnabled = true

        ads_web.addJavascriptInterface(AndroidtoJs(), "mobile")

        ads_web.settings.javaScriptCanOpenWindowsAutomatically = true

        ads_web.settings.cacheMode = WebSettings.LOAD_NO_CACHE

        // Recorded before loading, so the retry layout reloads this address even if the load
        // fails.
        currentUrl = url
        if (isTrustedHost(url)) {
            ads_web.loadUrl(url, getDeviceHeaders())
        } else {
            ads_web.loadUrl(url)
        }


        ads_web.webViewClient = object : WebViewClient() {

            // Loads every link itself and returns true. This way same-host navigations also get
            // the device headers, and currentUrl follows each navigation.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (isTrustedHost(url)) {
                    view.loadUrl(url, getDeviceHeaders())
                } else {
                    view.loadUrl(url)
                }
                currentUrl = url
                return true
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                onError = false
                super.onPageStarted(view, url, favicon)
                (findViewById(R.id.ads_loading) as LinearLayout).visibility = View.VISIBLE
                (findViewById(R.id.web_loading_exception_layout) as LinearLayout).visibility = View.GONE
                (findViewById(R.id.ads_web) as WebView).visibility = View.GONE
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                Logger.d("on finished..")
                if (!onError) {
                    (findViewById(R.id.ads_loading) as LinearLayout).visibility = View.GONE
                    (findViewById(R.id.web_loading_exception_layout) as LinearLayout).visibility = View.GONE
                    (findViewById(R.id.ads_web) as WebView).visibility = View.VISIBLE

                }
            }

            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                Logger.d("on error..")
                onError = true
                // Picks one of two messages, depending on whether NetworkUtil reports an available
                // network.
                if (NetworkUtil.isNetworkAvailable(this@MiguWebviewActivity)) {
                    ToastUtils.showToast(this@MiguWebviewActivity, getString(R.string.web_view_loading_failed))
                } else {
                    ToastUtils.showToast(this@MiguWebviewActivity, getString(R.string.web_view_failed_to_check))
                }
                (findViewById(R.id.ads_loading) as LinearLayout).visibility = View.GONE
                (findViewById(R.id.ads_web) as WebView).visibility = View.GONE
                (findViewById(R.id.web_loading_exception_layout) as LinearLayout).visibility = View.VISIBLE
            }
        }
    }

    inner class AndroidtoJs {
        @JavascriptInterface
        //被JS调用的方法必须加入@JavascriptInterface注解
        fun loginFinish(id:Int,mobile: String,status: Int) {
            // JavaScript interface calls arrive off the UI thread, so the check and the save run
            // on it. ads_web.url is read there, and only a page on the starting host can store the
            // VIP data.
            runOnUiThread {
                if (isTrustedHost(ads_web.url)) {
                    saveVipUserMsg(id,mobile,status)
                }
            }
        }



    }


    // Writes the three values through their Preference delegates under the migu_vip_id,
    // migu_vip_mobile and migu_vip_status keys.
    fun saveVipUserMsg(id:Int,mobile: String,status: Int){
        vipID = id
        vipMobile = mobile
        vipStatus = status
    }

}
