/*
 * Displays a web page whose address, optional fixed title and header flag arrive in the starting
 * intent, swapping a loading panel and an error panel in and out around the web view. initData
 * reads those extras and wires the toolbar back button to step back through web history before
 * closing. initView then calls loadUrl, which configures the web view, installs a client and makes
 * the first request. The client keeps currentUrl at the latest navigation and switches the three
 * panels as pages start, finish or fail, while start turns the error panel into a retry that
 * reloads currentUrl.
 */
package com.telrirex.uuspeed.ui.activity

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.orhanobut.logger.Logger
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.base.BaseActivity
import com.telrirex.uuspeed.utils.NetworkUtil
import com.telrirex.uuspeed.utils.ToastUtils
import com.telrirex.uuspeed.utils.Tools

class AdsWebviewActivity : BaseActivity() {
    var url: String = ""
    var title: String = ""
    /**
     * When true, device headers go with the first load and with in-page navigations to the
     * starting url's host.
     */
    var addHeader: Boolean = false
    /**
     * Latest address requested, which the retry tap reloads.
     */
    var currentUrl: String = ""
    private var context: Context? = null
    /**
     * Set by onReceivedError and cleared by onPageStarted, it stops onPageFinished from replacing
     * the error panel after a failed load.
     */
    var onError: Boolean = false

    override fun initData() {
        context = this
        // The url extra is required; a missing extras bundle or url throws here.
        url = intent.extras!!.getString("url")!!
        addHeader = intent.extras!!.getBoolean("header", false)
        // An empty title means the toolbar later shows the page's own title instead.
        title = intent.getStringExtra("title")?:""
        if (title.isEmpty()) {
            findViewById<TextView>(R.id.activity_main_toolbar_title).text = getString(R.string.web_view_title_loading)
        } else {
            findViewById<TextView>(R.id.activity_main_toolbar_title).text = title
        }
        findViewById<LinearLayout>(R.id.activity_main_toolbar_back).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.activity_main_toolbar_back).setOnClickListener({
            if (findViewById<WebView>(R.id.ads_web).canGoBack()) {
                findViewById<WebView>(R.id.ads_web).goBack()
            } else {
                findViewById<WebView>(R.id.ads_web).stopLoading()
                finish()
            }
        })
        if (UUSpeedApplication.themeType == 4) {
            findViewById<RelativeLayout>(R.id.activity_main_toolbar).setBackgroundResource(R.color.grey)
        }
    }

    /**
     * Builds a new map on each call, with the device IMEI and model under the keys IMEI and MODEL.
     */
    private fun getDeviceHeaders(): Map<String, String> {
        var headers = mutableMapOf<String, String>()
        headers.put("IMEI", Tools.getInstance().getIMEI(this))
        headers.put("MODEL", Tools.getInstance().deviceModel)
        return headers
    }

    /**
     * A fixed title from the intent always wins; otherwise the page's title replaces the toolbar
     * text only when it is non-empty, so a blank page title keeps the previous text.
     */
    private fun setWebViewTitle() {
        if (title.isEmpty()) {
            if (findViewById<WebView>(R.id.ads_web) != null) {
                val title = findViewById<WebView>(R.id.ads_web).title
                if (title != null && title != "") {
                    findViewById<TextView>(R.id.activity_main_toolbar_title).text = title
                }
            }
        } else {
            findViewById<TextView>(R.id.activity_main_toolbar_title).text = title
        }
    }

    /**
     * Each call re-applies the settings and replaces the WebViewClient before loading, so a retry
     * goes through the same setup as the first load.
     */
    fun loadUrl(url: String) {
        currentUrl = url
        Logger.d("load url:" + currentUrl)
        val webSettings = findViewById<WebView>(R.id.ads_web).settings
        webSettings.builtInZoomControls = true
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.saveFormData = true
        webSettings.javaScriptEnabled = true
        webSettings.setGeolocationEnabled(true)
        webSettings.domStorageEnabled = true
        findViewById<WebView>(R.id.ads_web).requestFocus()
        findViewById<WebView>(R.id.ads_web).scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        findViewById<WebView>(R.id.ads_web).webViewClient = object : WebViewClient() {
            // Returning true means this client performs every navigation itself, which is how
            // headers can be attached; with the starting url on one host, a link to that same host
            // is loaded with headers and a link to any other host without them.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // The device headers go only to the host of the page that was opened.
                if (addHeader && Uri.parse(url).host == Uri.parse(this@AdsWebviewActivity.url).host)
                    view.loadUrl(url, getDeviceHeaders())
                else
                    view.loadUrl(url)
                // Recording the target lets a retry reload this page rather than the starting one.
                currentUrl = url
                return true
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                //加载开始显示加载dialog
                onError = false
                setWebViewTitle()
                findViewById<LinearLayout>(R.id.ads_loading).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.web_loading_exception_layout).visibility = View.GONE
                // The web view stays hidden until onPageFinished runs with no error recorded.
                findViewById<WebView>(R.id.ads_web).visibility = View.GONE
            }

            override fun onPageFinished(view: WebView, url: String) {
                //加载结束隐藏掉loading dialog
                super.onPageFinished(view, url)
                // onPageFinished is still called after a failure, so this check keeps the error
                // panel showing.
                if (!onError) {
                    setWebViewTitle()
                    findViewById<LinearLayout>(R.id.ads_loading).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.web_loading_exception_layout).visibility = View.GONE
                    findViewById<WebView>(R.id.ads_web).visibility = View.VISIBLE
                }
            }


            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                onError = true
                // The toast picks one of two messages depending on whether any network is
                // available.
                if (NetworkUtil.isNetworkAvailable(this@AdsWebviewActivity)) {
                    ToastUtils.showToast(this@AdsWebviewActivity, getString(R.string.web_view_loading_failed))

                } else {
                    ToastUtils.showToast(this@AdsWebviewActivity, getString(R.string.web_view_failed_to_check))
                }
                findViewById<LinearLayout>(R.id.ads_loading).visibility = View.GONE
                findViewById<WebView>(R.id.ads_web).visibility = View.GONE
                findViewById<LinearLayout>(R.id.web_loading_exception_layout).visibility = View.VISIBLE

            }
        }
        // The first load attaches headers whenever the flag is set, without the host comparison
        // used for later navigations.
        if (addHeader)
            findViewById<WebView>(R.id.ads_web).loadUrl(url, getDeviceHeaders())
        else
            findViewById<WebView>(R.id.ads_web).loadUrl(url)

    }

    override fun initView() {
        loadUrl(url)
    }

    override fun start() {
        // The error panel acts as a retry button for the last requested address.
        findViewById<LinearLayout>(R.id.web_loading_exception_layout).setOnClickListener {
            loadUrl(currentUrl)
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_ads_web
    }
}
