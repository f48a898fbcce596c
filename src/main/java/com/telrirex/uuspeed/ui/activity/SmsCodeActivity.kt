/*
 * Drives the SMS-code step of phone login and registration. It shows the mobile number passed in
 * the Intent, runs a 60-second resend countdown, and checks the user's input before handing the
 * work to SmsCodePresenter. The presenter calls back through the SmsCodeContract.View methods,
 * which switch between the SMS-code row and an image-captcha row whose expected text is kept in
 * sum_code. On login, saveUserData stores the user in ObjectBox and in the token and ident
 * preferences, then downloadAvatar fetches the avatar before the activity returns RESULT_OK. The
 * callbacks expect initView to have built the loading dialog and initData to have attached the
 * presenter.
 */
package com.telrirex.uuspeed.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson
import com.orhanobut.logger.Logger
import com.talrivo.htloading.view.HTLoading
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.base.BaseActivity
import com.telrirex.uuspeed.mvp.contract.SmsCodeContract
import com.telrirex.uuspeed.mvp.model.bean.UserData
import com.telrirex.uuspeed.mvp.presenter.SmsCodePresenter
import com.telrirex.uuspeed.utils.CodeUtils
import com.telrirex.uuspeed.utils.Preference
import com.telrirex.uuspeed.utils.ToastUtils
import com.telrirex.uuspeed.utils.Tools
import com.telrirex.uuspeed.utils.UUCountDownTimer

import io.objectbox.Box

import java.io.File

import kotlinx.android.synthetic.main.activity_sms_code.*

import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import zlc.season.rxdownload.RxDownload
import zlc.season.rxdownload.entity.DownloadStatus

@Suppress("PrivatePropertyName")
class SmsCodeActivity : BaseActivity(), SmsCodeContract.View {

    /**
     * Values for the "type" extra. initData defaults to LOGIN_TYPE, and any other value, not only
     * REGISTER_TYPE, sends the button to registerPhone.
     */
    companion object {
        const val LOGIN_TYPE = 1
        const val REGISTER_TYPE = 2
    }

    /**
     * Holds the text of the captcha image currently shown. It is set only when CodeUtils returns a
     * bitmap, reset to "" by disSumCode, and compared exactly with the user's captcha input.
     */
    var sum_code = ""
    /**
     * Delegated to Preference under key "token" with default "". It is written in saveUserData and
     * read when registering a phone.
     */
    var token by Preference("token", "")

    /**
     * Delegated to Preference under key "ident". saveUserData sets it to the saved user's mobile.
     */
    var ident by Preference("ident", "")

    /**
     * Stays null until initView builds it, so the dialog callbacks do nothing if the presenter
     * reports earlier.
     */
    var loading: HTLoading? = null
    val mPresenter: SmsCodePresenter by lazy { SmsCodePresenter() }
    /**
     * Counts down 60 s in 1 s steps. onTick shows whole seconds by integer division, so 59400 ms
     * remaining shows "59s".
     */
    private val timer: UUCountDownTimer = object : UUCountDownTimer(60000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            Logger.d((millisUntilFinished.div(1000)).toString())
            runOnUiThread {
                activity_sms_code_counter.text = (millisUntilFinished / 1000).toInt().toString() + "s"
            }
        }

        // When the countdown ends, the counter is hidden and the retry link takes its place.
        override fun onFinish() {
            runOnUiThread {
                activity_sms_code_counter.visibility = View.GONE
                activity_sms_code_retry.visibility = View.VISIBLE
            }
        }
    }


    var number = ""
    /**
     * Starts at 1, which equals LOGIN_TYPE, and is overwritten from the Intent in initData.
     */
    var type = 1

    /**
     * Returns RESULT_OK with code -1, while registerPhoneSuccess returns code 0 plus the phone.
     * The login path ends with RESULT_OK and no extras.
     */
    override fun logout() {
        val intent = Intent()
        intent.putExtra("code", -1)
        setResult(Activity.RESULT_OK, intent)
        this.finish()
    }


    override fun registerPhoneSuccess() {
        val intent = Intent()
        intent.putExtra("code", 0)
        intent.putExtra("phone", number)
        setResult(Activity.RESULT_OK, intent)
        this.finish()
    }

    override fun registerPhoneFailed() {
    }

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

    override fun start() {
    }


    /**
     * If createBitmap returns null, both rows are still shown but sum_code keeps its old value, so
     * a typed captcha cannot match the new image.
     */
    private fun setSumImageCode(sumCode: String) {
        activity_sms_sum_code.visibility = View.VISIBLE
        activity_sms_sum_code_input_ly.visibility = View.VISIBLE
        val bitmap = CodeUtils.getInstance().createBitmap(sumCode)
        if (bitmap != null) {
            activity_sms_sum_code.setImageBitmap(bitmap)
            sum_code = sumCode
        }
    }

    /**
     * Swaps the SMS input for the captcha row and focuses it. disSumCode reverses every change
     * made here.
     */
    override fun showSumCode(sumCode: String) {
        setSumImageCode(sumCode)
        activity_sms_sum_code_et.requestFocus()
        activity_sms_code_input_ly.visibility = View.GONE
        activity_sms_code_et_animation_line.visibility = View.GONE
        activity_sms_code_btn.text = getString(R.string.login_send_code)
    }

    override fun disSumCode() {
        activity_sms_code_input_ly.visibility = View.VISIBLE
        activity_sms_code_et_animation_line.visibility = View.VISIBLE
        activity_sms_sum_code.visibility = View.GONE
        activity_sms_sum_code_input_ly.visibility = View.GONE
        activity_sms_sum_code_et.setText("")
        sum_code = ""
        // Restores the button label from the "action" extra, the same value initData set.
        val action = intent.getStringExtra("action")
        activity_sms_code_btn.text = action
    }

    override fun showLoading() {
        loading?.show()
    }

    override fun dismissLoading() {
        loading?.dismiss()
    }

    /**
     * Ignores msg and errorCode and shows the failed state with whatever failed text the dialog
     * last held.
     */
    override fun showError(msg: String, errorCode: Int) {
        loading?.showFailed(200)
    }

    /**
     * The presenter is attached first so its callbacks have a view to reach. The countdown then
     * starts at once through showTimer.
     */
    override fun initData() {
        mPresenter.attachView(this)
        val action = intent.getStringExtra("action")
        type = intent.getIntExtra("type", LOGIN_TYPE)
        activity_sms_code_btn.text = action
        activity_main_toolbar_title.text = getString(R.string.login_sms_code)
        activity_main_toolbar_back.visibility = View.VISIBLE
        activity_main_toolbar_back.setOnClickListener { this.finish() }
        number = intent.getStringExtra("mobile") ?: ""
        activity_sms_mobile_number.text = number
        activity_sms_sum_code_input_ly.visibility = View.GONE
        showTimer()
    }

    /**
     * Cancelling before start restarts the countdown from 60 s instead of overlapping a second
     * run. disSumCode also hides any captcha.
     */
    override fun showTimer() {
        timer.cancel()
        activity_sms_code_counter.visibility = View.VISIBLE
        activity_sms_code_retry.visibility = View.GONE
        timer.start()
        disSumCode()
    }

    /**
     * Stops the countdown and shows retry straight away, hiding any captcha.
     */
    override fun showResendCode() {
        timer.cancel()
        activity_sms_code_counter.visibility = View.GONE
        activity_sms_code_retry.visibility = View.VISIBLE
        disSumCode()
    }

    override fun initView() {
        // These are default texts. The String overloads of showLoading, showFailed and
        // showLoadingSuccess overwrite them per call.
        loading = HTLoading(this)
                .setLoadingText(getString(R.string.login_dailog_loading))
                .setSuccessText(getString(R.string.login_dailog_success))
                .setFailedText(getString(R.string.login_dailog_failed))
        loading?.setDismissDelay(300)
        // The captcha row's visibility decides the mode. When it is hidden, a 6-character SMS code
        // goes to phoneLogin, or for any other type to registerPhone with the stored ident and
        // token. When it is shown, the captcha input must be 6 characters and equal sum_code
        // exactly, case included, before getCodeWithSum is called.
        activity_sms_code_btn.setOnClickListener {
            val code = activity_sms_code_et.text.toString()
            val sum_code_input = activity_sms_sum_code_et.text.toString()
            when (activity_sms_sum_code_input_ly.visibility) {
                View.GONE -> {
                    if (!code.isEmpty() && code.length == 6) {
                        if (type == LOGIN_TYPE) {
                            mPresenter.phoneLogin(this, code, number)
                        } else {
                            mPresenter.registerPhone(this, ident, token, number, code)
                        }
                    } else {
                        ToastUtils.showToast(this, getString(R.string.login_input_sms_code_tips))
                    }
                }

                else -> {
                    if (sum_code_input.isNotEmpty() && sum_code_input.length == 6 && sum_code_input == sum_code) {
                        mPresenter.getCodeWithSum(this, number, sum_code_input)
                    } else {
                        ToastUtils.showToast(this, getString(R.string.login_code_input_tips))
                    }
                }
            }
        }
        // A new code is requested only when the trimmed captcha input equals sum_code and the
        // captcha row is hidden. After disSumCode both are "", so retry calls getCode. With the
        // captcha visible, a matching entry does nothing and a mismatch shows a toast.
        activity_sms_code_retry.setOnClickListener {
            val sumCodeInput = activity_sms_sum_code_et.text.toString()
            val code_input = sumCodeInput.trim()
            when (code_input) {
                sum_code -> {
                    if (activity_sms_sum_code_input_ly.visibility == View.GONE)
                        mPresenter.getCode(this, number)
                }
                else -> if (code_input != sum_code) {
                    ToastUtils.showToast(this, getString(R.string.login_code_input_tips))
                }
            }
        }
        // Tapping the captcha image asks the presenter for a new one for the same number.
        activity_sms_sum_code.setOnClickListener {
            mPresenter.getSum(this, number)
        }
    }


    /**
     * The box is emptied before the put, so only the new user stays stored. token and ident are
     * set before getRewardList, which is passed both.
     */
    override fun saveUserData(mToken: String, userData: String) {
        Logger.d("login save user data SmscodeActivity..")
        Logger.d("info:$userData")
        val data = Gson().fromJson(userData, UserData::class.java)
        val userBox: Box<UserData>? = UUSpeedApplication.getObjectBox(this@SmsCodeActivity)?.boxFor(UserData::class.java)
        userBox?.removeAll()
        userBox?.put(data)
        Logger.d(data.toString())
        this@SmsCodeActivity.token = mToken
        // ident takes the mobile from the parsed user, not the number shown on this screen.
        this@SmsCodeActivity.ident = data.mobile
        Logger.d("token saved")
        mPresenter.getRewardList(this@SmsCodeActivity, ident, this@SmsCodeActivity.token)
        downloadAvatar(data.avatar)
    }

    /**
     * An empty URL finishes at once. Otherwise the file goes into the app's files directory under
     * the name from Tools.getAvatarIconName, passed as name and parent directory.
     */
    private fun downloadAvatar(imgUrl: String) {
        if (imgUrl == "") {
            showLoadingSuccess(getString(R.string.login_success))
            setResult(Activity.RESULT_OK)
            this@SmsCodeActivity.finish()
        } else {
            val fileDir = UUSpeedApplication.context.filesDir.absolutePath
            val file = File(fileDir + "/" + Tools.getAvatarIconName(imgUrl))
            RxDownload.getInstance()
                    .download(imgUrl, file.name, file.parent)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<DownloadStatus>() {
                        override fun onCompleted() {
                            // The download can end after the activity is destroyed, so in that
                            // case no dialog or result is touched.
                            if (isDestroyed) return
                            showLoadingSuccess(getString(R.string.login_success))
                            setResult(Activity.RESULT_OK)
                            this@SmsCodeActivity.finish()
                        }

                        override fun onNext(status: DownloadStatus) {
                        }

                        // A failed download still ends as a successful login. The first stored
                        // user's avatar is set to "" and written back, and finishing waits for the
                        // dialog to dismiss.
                        override fun onError(e: Throwable) {
                            Logger.d("获取头像:$imgUrl" + "失败")
                            // Clear the stored avatar url of the saved user
                            try {
                                val userBox: Box<UserData>? = UUSpeedApplication.getObjectBox(UUSpeedApplication.context)?.boxFor(UserData::class.java)
                                // Any exception in this block, including from the !! checks, is
                                // caught and ignored, so the login still completes.
                                if (userBox != null && userBox.all?.size!! > 0) {
                                    val userData = userBox.all!![0]
                                    userData.avatar = ""
                                    userBox.removeAll()
                                    userBox.put(userData)
                                }
                            } catch (e: Exception) {
                            }
                            if (isDestroyed) return
                            showLoadingSuccess(getString(R.string.login_success))
                            // Unlike onCompleted, the result is set and the activity finished only
                            // from the dialog's dismiss listener.
                            this@SmsCodeActivity.loading?.setOnDialogDismissListener {
                                this@SmsCodeActivity.setResult(Activity.RESULT_OK)
                                this@SmsCodeActivity.finish()
                            }
                        }

                    })
        }
    }
    /**
     * Cancelling the timer stops ticks from posting updates to views of a destroyed activity.
     * Detaching drops the presenter's link to this view.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
        mPresenter.detachView()
    }

    override fun layoutId(): Int = R.layout.activity_sms_code

    /**
     * Replaces any saved user with the fixed sample record below.
     */
    fun tesetUser() {
        val userStr = "{\"id\":\"903\",\"nickname\":\"\",\"avatar\":\"\",\"mobile\":\"13800000000\",\"point\":\"0\",\"device_id\":\"5542185\",\"login_count\":\"1\",\"login_status\":\"0\",\"add_time\":\"2018-10-16 11:27:19\",\"last_login_time\":\"2018-10-16 11:27:19\",\"last_login_ip\":\"203.0.113.10\",\"is_delete\":\"0\",\"openid\":\"\",\"from_type\":\"0\",\"beizhu\":\"\",\"uid\":\"903\",\"sex\":\"0\",\"birthday\":\"\",\"imei\":\"35000000000000\",\"brand\":\"HTC\",\"model\":\"HTC U-3w\",\"soft_version\":\"3.1.0\",\"os_type\":\"Android\",\"os_version\":\"7.1.1\",\"area_id\":\"\",\"region_id\":\"\",\"city_id\":\"\",\"district_id\":\"\",\"reportCount\":\"76\"}"
        val userData = Gson().fromJson(userStr, UserData::class.java)
        // If getObjectBox returns null, nothing is stored, since every box call here is null-safe.
        val userBox: Box<UserData>? = UUSpeedApplication.getObjectBox(this@SmsCodeActivity)?.boxFor(UserData::class.java)
        userBox?.removeAll()
        userBox?.put(userData)
        Logger.d(userData.toString())
    }
}
