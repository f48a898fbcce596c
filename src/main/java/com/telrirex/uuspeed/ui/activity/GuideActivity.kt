/*
 * A launch screen that either shows a privacy consent dialog or goes straight to a
 * location-permission check, and then asks the presenter to move on after a delay. initView picks
 * the path from two UUSpeedApplication flags and the "show_secret" intent extra. Both dialog
 * buttons update those flags and then call showNormalPermissonRequest, so the permission path is
 * reached either way. shouldShowGuideAnimation reads a cached ads config from Preference and
 * decides whether the guide animation plays and how long the skip delay is. The presenter is
 * attached in initView and detached in onDestroy.
 */
package com.telrirex.uuspeed.ui.activity

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.google.gson.Gson
import com.orhanobut.logger.Logger
import com.smarx.notchlib.NotchScreenManager
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.base.BaseActivity
import com.telrirex.uuspeed.mvp.contract.GuideContract
import com.telrirex.uuspeed.mvp.model.AdsModel
import com.telrirex.uuspeed.mvp.model.bean.AdsConfigBean
import com.telrirex.uuspeed.mvp.presenter.GuidePresenter
import com.telrirex.uuspeed.utils.Preference
import com.telrirex.uuspeed.utils.ToastUtils

import kotlinx.android.synthetic.main.activity_guide.*

import pub.devrel.easypermissions.EasyPermissions

class GuideActivity : BaseActivity(), GuideContract.View, EasyPermissions.PermissionCallbacks {

    /**
     * Set to true only when every entry in perms is already granted at check time.
     */
    var canJump = false
    /**
     * Grows by perms.size on each granted or denied callback, so a single callback already reaches
     * the threshold tested in onPermissionsDenied (2 >= 2).
     */
    var requestPermissionsCount = 0
    private val PERMISSION_REQUEEST = 10096
    /**
     * Persisted counter that goes up by one on every initView.
     */
    private var app_wake by Preference(10033.toString(), 0)
    /**
     * Defaults to true, so an unset preference makes shouldShowGuideAnimation return true.
     */
    private var app_first_init by Preference("app_first_init",true)

    /**
     * Lazy, so the presenter is created on its first use in initView.
     */
    private val mPresenter by lazy {
        GuidePresenter()
    }

    /**
     * The two location permissions checked together; the array size (2) is also the step added to
     * requestPermissionsCount.
     */
    val perms = arrayOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION)


    /**
     * Persisted count of how often the check found the permissions missing.
     */
    private var show_permission_request_count by Preference("permission_request", 0)

    override fun layoutId(): Int {
        return R.layout.activity_guide
    }

    override fun initView() {
        mPresenter.attachView(this)

        app_wake++

        NotchScreenManager.getInstance().setDisplayInNotch(this)

        //隐私保护弹窗
        val show_secret = intent.getBooleanExtra("show_secret", false)
        // The dialog is skipped when browse mode is on and the launch did not ask for it, or when
        // consent was already recorded; for example, browse_model true with no extra skips it,
        // while browse_model false with app_secret_showed false shows it.
        if ((UUSpeedApplication.browse_model &&!show_secret) || UUSpeedApplication.app_secret_showed) {
            if (shouldShowGuideAnimation()) {
                guide_background_transparent_docker.visibility = View.VISIBLE
            } else {
                guide_background_transparent_docker.visibility = View.VISIBLE
            }

            showNormalPermissonRequest()
        } else {
            // Kept visible behind the dialog; either dialog button sets it to INVISIBLE.
            guide_background_transparent_docker.visibility = View.VISIBLE
            showAppSecretDialog()
        }
    }

    /**
     * Re-reads and re-parses the stored JSON with Gson on every call. The default JSON has an
     * empty rows list, and any one of the three conditions is enough to return true.
     */
    fun shouldShowGuideAnimation(): Boolean {
        var screen_config_str by Preference("screen_ads", "{\"status\":0,\"data\":{\"rows\":[]},\"message\":\"SUCCESS\",\"timestamp\":1534259820,\"error_code\":\"\"}")
        val adsbean = Gson().fromJson(screen_config_str, AdsConfigBean::class.java)
        Logger.d(" guide anmation:${app_first_init} ${AdsModel.isShowAds(adsbean).isEmpty()} ${UUSpeedApplication.NO_ADS_VERSION}")

        return app_first_init || AdsModel.isShowAds(adsbean).isEmpty() || UUSpeedApplication.NO_ADS_VERSION

    }

    /**
     * Every branch ends in a skip request, and only the delay differs: 3000 ms with the animation,
     * 10 ms without it, and 100 ms when permissions are missing.
     */
    fun showNormalPermissonRequest() {
        if (shouldShowGuideAnimation()) {
            mPresenter.showGuideAnimation()
        }

        if (EasyPermissions.hasPermissions(this, *perms)) {
            Logger.d("All Permission Granted.")
            canJump = true

            if (shouldShowGuideAnimation()) {
                mPresenter.skip(this, 3000)
            } else {
                mPresenter.skip(this, 10)
            }
        } else {
            canJump = false
            // Each launch that finds the permissions missing adds one to the persisted counter,
            // e.g. 0 becomes 1.
            show_permission_request_count++
            mPresenter.skip(this, 100)
        }
    }

    fun showAppSecretDialog() {
        // Declared before the listeners, which capture it; it is assigned at create(), and the
        // buttons can only be clicked after show().
        var secretDialog: AlertDialog? = null
        val dialog_view = LayoutInflater.from(this).inflate(R.layout.app_secret_view, null)
        val main_tips_tv = dialog_view.findViewById<TextView>(R.id.secret_main_tips)
        main_tips_tv.setText("\t\t\t\t" + "欢迎您使用测网速，根据《常见类型移动互联网应用程序必要个人信息范围规定》，本App属于“实用工具类”，主要功能为“网速测试”服务，此功能无须个人信息，即可使用基本测速服务。")
        val secret_accept_tips = dialog_view.findViewById<TextView>(R.id.secret_accept_tips)
        val secret_text = "\t\t\t\t请您在使用我们提供的网速测试服务前仔细阅读" + "《用户协议》" + "和" + "《隐私政策》" + " 。请您知悉，您同意隐私政策仅代表您已了解应用提供的功能，以及功能运行所需的必要个人信息，并不代表您已同意我们可以收集非必要个人信息，非必要个人信息会根据您使用过程中的授权情况单独征求您的同意。"
        val secretSpan = SpannableString(secret_text)
        // Each bracketed title is six characters including both brackets, which is why each span
        // runs from its index to index + 6.
        val spanFirstIndex = secret_text.indexOf("《用户协议》")
        val spanSecondIndex = secret_text.indexOf("《隐私政策》")
        secretSpan.setSpan(AnnounceSpanOne(), spanFirstIndex, spanFirstIndex + 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        secretSpan.setSpan(AnnounceSpanTwo(), spanSecondIndex, spanSecondIndex + 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        secret_accept_tips.text = secretSpan
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        secret_accept_tips.movementMethod = LinkMovementMethod.getInstance()

        val btn_accept = dialog_view.findViewById<Button>(R.id.secret_accept)
        // Dismisses the dialog and starts the permission flow, then records consent and starts
        // config, the ad SDK and the map. shouldShowGuideAnimation does not read these flags, so
        // their later update does not change the delay.
        btn_accept.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                secretDialog?.dismiss()
                guide_background_transparent_docker.visibility = View.INVISIBLE
                showNormalPermissonRequest()
                UUSpeedApplication.app_secret_showed = true
                UUSpeedApplication.browse_model = false
                (UUSpeedApplication.context as UUSpeedApplication).initConfig()
                (UUSpeedApplication.context as UUSpeedApplication).initAdSDK()
                (UUSpeedApplication.context as UUSpeedApplication).setupAMap()

            }
        })

        val btn_cancel = dialog_view.findViewById<Button>(R.id.secret_cancel)
        // Turns on browse mode and starts only initConfig; the ad SDK and map setup are not run on
        // this path.
        btn_cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                UUSpeedApplication.app_secret_showed = false
                UUSpeedApplication.browse_model = true
                ToastUtils.showToast(this@GuideActivity, "当前为浏览模式")
                guide_background_transparent_docker.visibility = View.INVISIBLE
                showNormalPermissonRequest()
                (UUSpeedApplication.context as UUSpeedApplication).initConfig()
            }
        })
        val dialogView = AlertDialog.Builder(this@GuideActivity)
                .setView(dialog_view)
                .setTitle("个人隐私保护指引")
        // Back press and outside taps cannot close the dialog, so one of the two layout buttons
        // must be used.
        dialogView.setCancelable(false)
        secretDialog = dialogView.create()
        secretDialog?.show()

        // The builder sets no positive or negative button, so these lookups can be null and the
        // safe calls guard that.
        val button = secretDialog?.getButton(DialogInterface.BUTTON_POSITIVE)
        button?.visibility = View.GONE
        val b2 = secretDialog?.getButton(DialogInterface.BUTTON_NEGATIVE)
        b2?.visibility = View.GONE
    }

    override fun startAnimation() {
        // The rocket view's background must be an AnimationDrawable, or this cast throws
        // ClassCastException; the isRunning check keeps a running animation from restarting.
        var frameAnimation = guide_rocket_iv.getBackground() as AnimationDrawable;
        if (!frameAnimation.isRunning) {
            frameAnimation.start();
        }
    }

    override fun initData() {
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {

    }


    override fun showLoading() {
    }

    override fun start() {
    }

    override fun dismissLoading() {
    }

    override fun showError(msg: String, errorCode: Int) {
    }


    override fun onPermissionsDenied(requestCode: Int, p: MutableList<String>) {
        Logger.d("onPermissionsDenied:$requestCode:${p.size}")
        Logger.d(" denied:$p")

        // The threshold is met on the first denied callback, which schedules a skip after 1000 ms.
        requestPermissionsCount += perms.size
        if (requestPermissionsCount >= perms.size) {
            mPresenter.skip(this, 1000)
        }


    }

    override fun onPermissionsGranted(requestCode: Int, p: MutableList<String>) {
        Logger.d("onPermissionsGranted:$requestCode:${p.size}")
        Logger.d(" granted:$p")
        // Any granted callback schedules a skip after 1000 ms, whatever was granted.
        requestPermissionsCount += perms.size
        mPresenter.skip(this, 1000)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding the result lets EasyPermissions call onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching after super releases the presenter's reference to this view.
        mPresenter?.detachView()
    }

    //个人信息专项说明 隐私政策跳转
    inner class AnnounceSpanTwo : ClickableSpan() {
        /**
         * Uses a custom paint colour with no underline, so the clickable title stands out without
         * link styling.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.setColor(Color.parseColor("#AB5894f0"))
            ds.isUnderlineText = false
        }

        /**
         * Opens the policy page inside AdsWebviewActivity, passing its address in the "url" extra.
         */
        override fun onClick(widget: View) {
            val intent = Intent(this@GuideActivity, AdsWebviewActivity::class.java)
            intent.putExtra("url", "http://docs.example/static/html/announce.html");
            startActivity(intent)

        }

    }

    //个人信息专项说明 用户协议跳转
    inner class AnnounceSpanOne : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            ds.setColor(Color.parseColor("#AB5894f0"))
            ds.isUnderlineText = false
        }

        /**
         * Works like AnnounceSpanTwo, but opens the agreement page for the first bracketed title.
         */
        override fun onClick(widget: View) {
            val intent = Intent(this@GuideActivity, AdsWebviewActivity::class.java)
            intent.putExtra("url", "http://docs.example/static/html/agreement.html");
            startActivity(intent)

        }

    }
}
