/*
 * Runs the phone-number login and registration screen. It checks the number, an optional image
 * code and the agreement checkbox, then asks LoginPresenter for an SMS code and opens
 * SmsCodeActivity, finishing with RESULT_OK when that screen succeeds. A WeChat path sends an auth
 * request, and a local broadcast carrying the returned code triggers the presenter's WeChat login.
 * The presenter calls back through the LoginContract.View methods here, so attachView in initData
 * must come before any request, and detachView runs in onDestroy. When user data comes back,
 * saveUserData stores it, persists token and ident, and downloads the avatar before showing
 * success and closing.
 */
package com.telrirex.uuspeed.ui.activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.gson.Gson
import com.orhanobut.logger.Logger
import com.talrivo.htloading.view.HTLoading
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.base.BaseActivity
import com.telrirex.uuspeed.mvp.contract.LoginContract
import com.telrirex.uuspeed.mvp.model.bean.UserData
import com.telrirex.uuspeed.mvp.presenter.LoginPresenter
import com.telrirex.uuspeed.utils.CodeUtils
import com.telrirex.uuspeed.utils.Preference
import com.telrirex.uuspeed.utils.ToastUtils
import com.telrirex.uuspeed.utils.Tools

import java.io.File

import kotlinx.android.synthetic.main.activity_login.*

import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import zlc.season.rxdownload.RxDownload
import zlc.season.rxdownload.entity.DownloadStatus

class LoginActivity : BaseActivity(), LoginContract.View {


    /**
     * Every dialog call is null-safe, so a presenter callback that arrives before initView builds
     * the dialog does nothing.
     */
    override fun showLoading(string: String) {
        loading?.setLoadingText(string)
        loading?.show()
    }

    override fun showFailed(string: String) {
        loading?.setFailedText(string)
        loading?.showFailed(200)
    }

    override fun showLoadingSuccess(string: String) {
        loading?.setSuccessText(string)
        loading?.showSuccess(200)
    }

    /**
     * Mirrors the cb checkbox through its change listener and gates both the SMS login button and
     * the WeChat button; initView resets it to false.
     */
    var  isAnnounceSeletced:Boolean=false
    var loading: HTLoading? = null




    /**
     * The image-code views are shown before the bitmap is checked, and sum_code is only updated
     * when a bitmap is produced, so a failed render keeps the previous expected code.
     */
    private fun setSumImageCode(sumCode: String) {
        activity_login_code.visibility=View.VISIBLE
        activity_login_code_input_ly.visibility=View.VISIBLE
        val createBitmap = CodeUtils.getInstance().createBitmap(sumCode)
        if (createBitmap != null) {
            activity_login_code.setImageBitmap(createBitmap)
            sum_code=sumCode
        }

    }

    override fun showSumCode(sumCode: String) {
        setSumImageCode(sumCode)
        //打开键盘
        activity_code_et.requestFocus()
    }

    /**
     * Clearing sum_code to "" matters for the login button. With the image code hidden, the empty
     * input field equals sum_code and that check passes.
     */
    override fun disSumCode() {
        activity_login_code.visibility=View.GONE
        activity_login_code_input_ly.visibility=View.GONE
        activity_code_et.setText("")
        sum_code=""
    }

    /**
     * The two SMS_ values are the request codes matched in onActivityResult. LOGIN_TYPE and
     * REGISTER_TYPE are the values of the "type" extra, and WECHAT_ACTION is the local broadcast
     * action the receiver listens for.
     */
    companion object {
        const val SMS_LOGIN_CODE = 10086
        const val SMS_REGISTER_CODE = 10088
        const val LOGIN_TYPE = 1
        const val REGISTER_TYPE = 2
        const val WECHAT_ACTION = "com.telrirex.speed.wx.oauth"
    }

    val mPresenter: LoginPresenter by lazy { LoginPresenter() }

    /**
     * Registered in initData and unregistered in onDestroy, so WeChat codes are only handled while
     * this screen exists.
     */
    private val localReceiver: LocalReceiver = LocalReceiver()

    /**
     * Both are backed by Preference under the shown keys, so they persist across launches.
     * onResume reads them for getRewardList, and saveUserData overwrites them.
     */
    var token: String by Preference(key = "token", default = "")
    var ident:String by Preference(key = "ident", default="")

    //用户请求短信验证码的行为类型
    var action_type = 1

    //上一次请求短信验证码的时间
    var last_request_sms_code: Long by Preference(key = "last_request_sms_code", default = 0L)

    //用户输入并请求验证码的电话号码
    var input_user_mobile_number: String by Preference(key = "input_user_mobile_number", default = "")
    /**
     * The image code the user must type; "" means no image code is currently required.
     */
    var sum_code: String = ""
    override fun showLoading() {
        loading?.show()
    }

    override fun dismissLoading() {
        loading?.dismiss()
    }

    /**
     * The runnable runs on the UI thread only when the dialog's dismiss listener fires.
     */
    override fun dismissLoading(runnable: Runnable) {
        loading?.dismiss()
        loading?.setOnDialogDismissListener {
            this@LoginActivity.runOnUiThread(runnable)
        }
    }

    /**
     * msg and errorCode are not shown; the dialog uses whatever failed text was set last.
     */
    override fun showError(msg: String, errorCode: Int) {
        loading?.showFailed(200)
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver)
        mPresenter.detachView()
    }

    /**
     * Attaching first lets the presenter call back into this view. A missing "type" extra falls
     * back to 1 (LOGIN_TYPE), and registration hides the third-party row and its divider.
     */
    override fun initData() {
        mPresenter.attachView(this)
        var type = intent.getStringExtra("title")
        action_type = intent.getIntExtra("type", 1)
        if (action_type == REGISTER_TYPE) {
            activity_login_show_line_ll.visibility=View.INVISIBLE
            activity_login_third_ll.visibility=View.INVISIBLE
        }

        val intentFilter = IntentFilter()
        intentFilter.addAction(WECHAT_ACTION)
        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, intentFilter)
        activity_main_toolbar_title.setText(type)
        activity_main_toolbar_back.visibility = View.VISIBLE
        activity_main_toolbar_back.setOnClickListener {
            finish()
        }

        // X scales from 0 to 1 with Y fixed and the pivot at the left edge, so the line grows left
        // to right over 1000 ms. fillAfter keeps it at full width afterwards.
        var animation = ScaleAnimation(0f, 1f, 1f, 1f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f)
        animation.setDuration(1000)
        animation.setFillAfter(true)
        activity_login_et_animation_line.clearAnimation()
        activity_login_et_animation_line.animation = animation

        // Starts with the image-code views hidden and sum_code empty, which sends the first
        // request through getCode.
        disSumCode()

    }

    /**
     * Runs on every resume with the stored ident and token, which are still "" before any login.
     */
    override fun onResume() {
        super.onResume()
        mPresenter.getRewardList(this,ident, token)
    }

    /**
     * Passes the stored number and a request code chosen by action_type. The timestamp is written
     * only here, after launching, which starts the 60-second throttle.
     */
    override fun gotoSmsCodeActivity() {
        disSumCode()
        var intent = Intent(this@LoginActivity, SmsCodeActivity::class.java)
        intent.putExtra("mobile", input_user_mobile_number)
        if (action_type == LOGIN_TYPE) {
            intent.putExtra("action", getString(R.string.login_type_normal))
            intent.putExtra("type", 1)
            startActivityForResult(intent, SMS_LOGIN_CODE)
        } else {
            intent.putExtra("action", getString(R.string.login_type_register))
            intent.putExtra("type", 2)
            startActivityForResult(intent, SMS_REGISTER_CODE)
        }
        this.last_request_sms_code = System.currentTimeMillis()

    }
    /**
     * The dismiss delay of 300 ms applies to every later dismiss of this shared dialog.
     */
    override fun initView() {
        loading = HTLoading(this).setLoadingText(getString(R.string.login_dailog_loading))
                .setSuccessText(getString(R.string.login_dailog_success))
                .setFailedText(getString(R.string.login_dailog_failed))
        loading?.setDismissDelay(300)
        val act = this@LoginActivity
        isAnnounceSeletced=false

        // Prefills the last number the user requested a code for and puts the cursor at its end.
        if(input_user_mobile_number!=""){
            activity_login_et.setText(input_user_mobile_number)
            activity_login_et.setSelection(input_user_mobile_number.length)
        }
        // The checks run in order: valid phone number, then matching image code, then accepted
        // agreement. Only when all three pass is a code requested.
        activity_login_btn.setOnClickListener {
            var telNumber : String= activity_login_et.text.toString().trim()
            var sum_code_et : String =activity_code_et.text.toString()


            sum_code_et=sum_code_et.trim()
            //没有填手机号，或者手机号不合法
            if(telNumber.length== 0 || !Tools.getInstance().isChinaPhoneLegal(telNumber)){
                ToastUtils.showToast(act,getString(R.string.login_phone_input_tips))
            }
            //手机号合法，图形验证码不匹配
            else if(sum_code_et!=sum_code){
                ToastUtils.showToast(act,getString(R.string.login_code_input_tips))
            }
            else if (!isAnnounceSeletced) {
                ToastUtils.showToast(act, "同意测网速协议以及隐私政策方可登录!")
            }
            else{
                Logger.d(" cb seletced")
                var now = System.currentTimeMillis()
                // Saved before the request because gotoSmsCodeActivity reads it when the presenter
                // reports success.
                input_user_mobile_number = telNumber
                //获取验证码与上次时间超过60s
                if (now - last_request_sms_code >= 60 * 1000) {
                    // A visible image-code input means the presenter asked for one, so the typed
                    // code goes along with the number.
                    if(activity_login_code_input_ly.visibility==View.GONE){
                        mPresenter.getCode(act, telNumber)
                    }else{
                        mPresenter.getCodeWithSum(act,telNumber,sum_code_et)
                    }
                }
                //获取验证码与上次时间小于60s
                else if(now-last_request_sms_code<60*1000){
                    ToastUtils.showToast(act,getString(R.string.login_request_code_too_fast_tips) + (60 - ((now - last_request_sms_code) / 1000).toInt()).toString()+"s)")

                }
                else{
                    ToastUtils.showToast(act,getString(R.string.login_request_code_too_fast))
                }
            }


        }
        //协议
        activity_login_agreement.setOnClickListener {
            var intent = Intent(this, AdsWebviewActivity::class.java)
            intent.putExtra("url", "http://view.netmeter.example/static/html/statement.html")
            startActivity(intent)
        }
        //公告
        activity_login_announce.setOnClickListener {
            var intent = Intent(this, AdsWebviewActivity::class.java)
            intent.putExtra("url", "http://view.netmeter.example/static/html/announce.html")
            startActivity(intent)
        }
        // Requires both the accepted agreement and an installed WeChat. The SendAuth request uses
        // scope snsapi_userinfo and a fixed state, and the result arrives later as a WECHAT_ACTION
        // broadcast.
        activity_login_third_btn.setOnClickListener {
            if (isAnnounceSeletced) {

                if (Tools.getInstance().isInstallWechat(this))
                {
                    val req = SendAuth.Req()
                    req.scope = "snsapi_userinfo"
                    req.state = "diandi_wx_login" //用于保持请求和回调的状态，授权请求后原样带回给第三方
                    val api: IWXAPI? = UUSpeedApplication.getWxApi(this)
                    api?.sendReq(req)
                } else
                {
                    ToastUtils.showToast(this, getString(R.string.login_wechat_tips))
                }
            }
            else {
                ToastUtils.showToast(act, "同意测网速协议以及隐私政策方可登录!")
            }
        }
        // This listener is the only place isAnnounceSeletced becomes true. The row click below
        // toggles the checkbox, so tapping the row also fires it.
        cb.setOnCheckedChangeListener { compoundButton, b ->
            Logger.d(" onCheck :"+b)
            isAnnounceSeletced = b
        }
        cb_ll.setOnClickListener {
            Logger.d(" on cb_ll")
            cb.isChecked=!cb.isChecked
        }
        // Tapping the image asks the presenter for a new image code, but only after the phone
        // number passes the same check as the login button.
        activity_login_code.setOnClickListener {
            var telNumber : String= activity_login_et.text.toString().trim()
            if(telNumber.length== 0 || !Tools.getInstance().isChinaPhoneLegal(telNumber)){
                ToastUtils.showToast(act,getString(R.string.login_phone_input_tips))
            }
            else{
                mPresenter.getSum(act,telNumber)
            }
        }
    }


    /**
     * 接受本地广播, 接收到广播后请求登录接口
     */
    private inner class LocalReceiver : BroadcastReceiver() {
        /**
         * Only a non-null "code" extra triggers the WeChat login; the presenter then reports back
         * through this view.
         */
        override fun onReceive(context: Context, intent: Intent) {
            Logger.d(" code received")
            val code = intent.getStringExtra("code")
            if (code != null) {
                mPresenter.wechatLogin(this@LoginActivity, code)

            }

        }
    }

    override fun layoutId(): Int = R.layout.activity_login

    override fun start() {

    }

    /**
     * 短信验证码返回
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK closes this screen. Login returns no data, while registration forwards
        // SmsCodeActivity's data to the caller.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SMS_LOGIN_CODE) {
                setResult(Activity.RESULT_OK)
                this@LoginActivity.finish()
            } else if (requestCode == SMS_REGISTER_CODE) {
                setResult(Activity.RESULT_OK, data)
                this@LoginActivity.finish()
            }
        }
    }

    /**
     * Gson throws on malformed JSON before anything is stored. removeAll followed by put leaves
     * exactly one UserData record. If the object box is null, nothing goes to the database, but
     * token and ident are still saved.
     */
    override fun saveUserData(mToken: String, userData: String) {
        Logger.d("login save user data..")
        Logger.d("info:" + userData)
        //存入数据库用户信息
        val gson = Gson()
        var data = gson.fromJson(userData, UserData::class.java)

        val ud = UUSpeedApplication.getObjectBox(this)?.boxFor(UserData::class.java)
        ud?.removeAll()
        ud?.put(data)
        Logger.d(data.toString())

        // The token and ident are written after the database update. The reward list is then
        // refreshed with the new credentials, and the avatar step finishes the flow.
        token = mToken
        ident=data.openuserident
        Logger.d("token saved")
        mPresenter.getRewardList(this,ident, token)
        downloadAvatar(data.avatar)


    }
    /**
     * 下载用户头像并保存到本地
     */
    private fun downloadAvatar(imgUrl:String) {
        // With no avatar URL, success is shown at once and the activity finishes with RESULT_OK
        // once the dialog is dismissed.
        if (imgUrl == "") {
            showLoadingSuccess(getString(R.string.login_success))
            loading?.setOnDialogDismissListener {
                setResult(RESULT_OK)
                finish()
            }
            return
        }
        // The avatar goes into the app's files directory under the name Tools.getAvatarIconName
        // derives from the URL.
        var file = File(UUSpeedApplication.context.filesDir.absolutePath + "/" + Tools.getAvatarIconName(imgUrl))
        // The download runs on the io scheduler with callbacks on the main thread. Progress in
        // onNext is ignored; only onCompleted and onError finish the login.
        RxDownload.getInstance().download(imgUrl, file.name, file.parent)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<DownloadStatus>() {
                    override fun onCompleted() {
                        // Stops a download that finishes after the activity is destroyed from
                        // touching its dialog or calling finish.
                        if (isDestroyed) return
                        showLoadingSuccess(getString(R.string.login_success))
                        loading?.setOnDialogDismissListener {
                            setResult(RESULT_OK)
                            finish()
                        }
                    }

                    override fun onNext(t: DownloadStatus?) {
                    }
                    // Blanks the avatar of the stored record so it does not point at a missing
                    // file, and swallows any storage exception. Login still ends in success, so a
                    // failed avatar never blocks it.
                    override fun onError(e: Throwable) {
                        Logger.d("获取头像:" + imgUrl + "失败")
                        try {
                            var d = UUSpeedApplication.getObjectBox(UUSpeedApplication.context)?.boxFor(UserData::class.java)
                            if (d!!.all.size>0){
                                var ud = d!!.all[0]
                                ud.avatar=""
                                d!!.removeAll()
                                d!!.put(ud)
                            }
                        }catch (e:Exception){

                        }
                        if (isDestroyed) return

                        showLoadingSuccess(getString(R.string.login_success))
                        loading?.setOnDialogDismissListener {
                            setResult(RESULT_OK)
                            finish()
                        }
                    }


                })

    }


}
