/*
 * Shows the VIP package purchase screen: the signed-in user's avatar, name and remaining VIP days,
 * plus a selectable list of packages paid for through WeChat. Work runs through
 * VIPPackagePresenter, which is attached in start(), and results come back through the
 * VIPPackageContract.View overrides such as showVipPackage, callWXPay and updateUserData. Pressing
 * pay sends the chosen package id to unifiedorder. The returned order becomes a WeChat PayReq. A
 * local broadcast carrying type 0 then extends the stored expiry locally and queries the order.
 * User data lives in an ObjectBox store, and ident and token live in preferences.
 */
package com.telrirex.uuspeed.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.orhanobut.logger.Logger
import com.talrivo.htloading.view.HTLoading
import com.tencent.mm.opensdk.modelpay.PayReq
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.base.BaseActivity
import com.telrirex.uuspeed.mvp.contract.VIPPackageContract
import com.telrirex.uuspeed.mvp.model.bean.UnifiedOrderBean
import com.telrirex.uuspeed.mvp.model.bean.UserData
import com.telrirex.uuspeed.mvp.model.bean.VIPPackageBean
import com.telrirex.uuspeed.mvp.presenter.VIPPackagePresenter
import com.telrirex.uuspeed.utils.Preference
import com.telrirex.uuspeed.utils.ToastUtils
import com.telrirex.uuspeed.utils.Tools

import kotlinx.android.synthetic.main.activity_vip_package.*

import java.io.File

class PackageActivity : BaseActivity(), VIPPackageContract.View , ViewTreeObserver.OnGlobalLayoutListener {

    companion object {
        /**
         * Action that the local broadcast receiver registered in initView listens for; the sender
         * must use this exact string.
         */
        const val WX_PAY_ENTRY_ACTION = "com.telrirex.speed.wx.pay.register"
        /**
         * Returns -1 when the expiry is missing, empty or not positive, 0 when it has passed, and
         * otherwise the whole days left plus one. The value is read as epoch seconds, so a
         * non-numeric string throws NumberFormatException from toLong.
         */
        fun calcVIPTime(vip_indate: String?): Int {
            val result = -1
            if (vip_indate != null && vip_indate.isNotEmpty() && (vip_indate.toLong() > 0L)) {
                val indate = vip_indate.toLong()*1000
                val now = System.currentTimeMillis()
                if (indate >= now) {
                    // Integer division drops the partial day and the +1 counts it back. For
                    // example, 1.5 days left gives 1 + 1 = 2, and an expiry equal to now gives 1.
                    return (((indate - now) / (1000 * 60 * 60 * 24)) + 1).toInt()
                }
            } else {
                return result
            }
            // Reached only for a positive expiry that is already in the past.
            return 0
        }
    }

    private inner class LocalReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // When the extra is absent the value is -1, which matches no branch and is ignored.
            val type = intent.getIntExtra("type", -1)
            Logger.d("Pay Detail:$type")
            when (type) {
                0 -> {
                    // The expiry is extended on the device first, from the package index still
                    // selected, and then the order is queried with the prepay id saved in
                    // callWXPay. An empty id is sent if no order was stored.
                    updateUserData(localUpdatePackage(vip_package_selected))
                    mPresenter.orderquery(this@PackageActivity, ident, token, order?.prepayid ?: "")
                }
            }
        }
    }

    /**
     * Adds duration × 30 days, in seconds, to the stored expiry. For example, an expiry of 1000
     * with duration "3" gives 1000 + 3 × 2592000 = 7777000.
     */
    private fun localUpdatePackage(index: Int): String {
        val vip_indate = userData?.vip_indate ?: System.currentTimeMillis().toString()
        var duration = vip_packages?.data?.get(index)?.duration
        // A null duration or package counts as 0 and leaves the expiry unchanged, but a
        // non-numeric duration throws.
        val valaue: Int = duration?.toInt() ?: 0
        Logger.d(" local:$vip_indate duration:$valaue")
        return ((vip_indate.toLong() + valaue * 30 * 24 * 60 * 60L)).toString()
    }

    private val mPresenter: VIPPackagePresenter by lazy {
        VIPPackagePresenter()
    }

    var adapter: VipPackageListAdapter? = null
    var loading: HTLoading? = null
    /**
     * Both values are backed by preferences, so assigning "" here, as deleteLocalUserData does,
     * persists the logout.
     */
    var ident by Preference<String>("ident", "")
    var token by Preference<String>("token", "")
    var vip_packages: VIPPackageBean? = null
    /**
     * Position into vip_packages.data. It starts at 0, so the first package is paid for if the
     * user never taps a row.
     */
    var vip_package_selected: Int = 0
    var userData: UserData? = null
    /**
     * Saved by callWXPay so that the receiver can query the same prepay id after payment.
     */
    var order: UnifiedOrderBean? = null
    private val localReceiver = LocalReceiver()

    override fun initData() {
        activity_main_toolbar_title.text = "会员权益"
        activity_main_toolbar_back.visibility = View.VISIBLE
        activity_main_toolbar_back.setOnClickListener { finish() }
    }

    override fun layoutId(): Int {
        return R.layout.activity_vip_package
    }

    override fun closeActivity() {
        finish()
    }

    /**
     * Logout path: removes every UserData row from the box and clears the saved credentials.
     */
    override fun deleteLocalUserData() {
        Logger.d("Logout")
        val b = UUSpeedApplication.getObjectBox(this)?.boxFor(UserData::class.java)
        Logger.d("Logout find all:${b?.all?.size}")
        b?.removeAll()
        Logger.d("Logout find all:${b?.all?.size}")
        token = ""
        ident = ""
    }

    override fun showLoading(string: String) {
        loading?.setLoadingText(string)
        loading?.show()
    }

    override fun showFailed(string: String) {
        loading?.setFailedText(string)
        loading?.showFailed(800)
        // Every failure shown here closes the activity once the dialog is dismissed, including the
        // case where the package list is empty.
        loading?.setOnDialogDismissListener {
            finish()
        }

    }

    override fun showLoadingSuccess(string: String) {
        loading?.setSuccessText(string)
        loading?.showSuccess(800)
    }

    override fun showLoadingSuccess() {
        loading?.showSuccess(800)
    }

    override fun showLoading() {
        loading?.show()
    }

    override fun dismissLoading() {
        loading?.dismiss()
    }

    /**
     * The message and error code are not displayed; only a short failed state appears.
     */
    override fun showError(msg: String, errorCode: Int) {
        loading?.showFailed(200)
    }

    override fun showToast(msg: String?) {
        ToastUtils.showToast(this, msg)
    }

    override fun initView() {
        loading = HTLoading(this)
                .setLoadingText(getString(R.string.login_dailog_loading))
                .setSuccessText(getString(R.string.login_dailog_success))
                .setFailedText(getString(R.string.login_dailog_failed))
        loading?.setDismissDelay(300)

        //注册广播
        val intentFilter = IntentFilter()
        intentFilter.addAction(WX_PAY_ENTRY_ACTION)
        // Registered here and unregistered in onDestroy, so broadcasts reach this activity only
        // between those calls.
        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, intentFilter)
    }

    /**
     ** 加载用户信息
     */
    private fun loadUserData() {
        // Any exception is swallowed. If it happens before the assignment, userData keeps its
        // previous value.
        try {
            Logger.d("load user data")
            val boxStore = UUSpeedApplication.getObjectBox(UUSpeedApplication.context)
            var data = boxStore?.boxFor(UserData::class.java)?.all
            var user: UserData? = null
            // Only the first stored UserData row is used, and an empty box leaves userData null.
            if (data != null && data.size > 0) {
                user = UUSpeedApplication.getObjectBox(
                        UUSpeedApplication.context)?.boxFor(UserData::class.java)?.all?.get(0)
            }
            userData = user
        } catch (e: Exception) {
        }
    }

    /**
     ** 加载用户信息
     */
    fun showLoginAction() {
        // Reloads the user from storage on every call, so the header reflects any put done in
        // updateUserData. Nothing in the view changes when no user is stored.
        loadUserData()
        Logger.d("about:${userData}")
        if (userData != null) {
            //显示头像
            if (userData!!.avatar.isNotEmpty()) {
                // The avatar is read from a local file in filesDir whose name comes from
                // Tools.getAvatarIconName; nothing here downloads it.
                val file = File(UUSpeedApplication.context.filesDir.absolutePath + "/" + Tools.getAvatarIconName(userData!!.avatar))
                vip_user_icon.setImageBitmap(BitmapFactory.decodeFile(file.path))
            } else {
                vip_user_icon.setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.user_default_icon))
            }
            // Name fallback order is nickname, then mobile number, then a fixed placeholder.
            if (userData!!.nickname.isEmpty()) {
                if (userData!!.mobile.isEmpty()) {
                    vip_user_name.text = "未知"
                } else {
                    vip_user_name.text = userData!!.mobile
                }
            } else {
                vip_user_name.text = userData!!.nickname
            }
            //VIP状态展示
            showUserCrown(calcVIPTime(userData!!.vip_indate))
        }
    }

    /**
     ** VIP状态:VIP过期、VIP有效、VIP未开通
     */
    private fun showUserCrown(day: Int) {
        // A negative day count, meaning never opened, and 0, meaning expired, both use the grey
        // crown and differ only in the tip text and colour.
        if (day <= 0) {
            package_user_vip_crown_bg.setBackgroundResource(R.drawable.fragment_about_white_circular)
            package_user_vip_crown.setBackgroundResource(R.mipmap.vip_crown_grep)
            if (day < 0) {
                vip_tips.text = "暂未开通"
                vip_tips.setTextColor(Color.parseColor("#FF0090FF"))
            } else {
                vip_tips.text = "会员已过期"
                vip_tips.setTextColor(Color.parseColor("#FF6A604F"))
            }
        } else {
            package_user_vip_crown_bg.setBackgroundResource(R.drawable.fragment_about_blue_circular)
            package_user_vip_crown.setBackgroundResource(R.mipmap.vip_crown)
            val tips = "有效期剩余 ${day} 天"
            vip_tips.setTextColor(Color.parseColor("#FFBEA379"))
            val spanText = SpannableString(tips)
            // The span runs from index 6, just after the fixed prefix and space, up to the final
            // character. For 12 days the text has length 10, so characters 6..9 ("12 ") are
            // coloured.
            spanText.setSpan(ForegroundColorSpan(Color.parseColor("#FF0090FF")), 6, tips.length - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            vip_tips.text = spanText
        }
    }

    override fun start() {
        mPresenter.attachView(this)
        // The package request goes out before the header is filled, and the header is filled again
        // in showVipPackage's pay label and in onResume.
        mPresenter.getVIPPackage(this, ident, token)
        showLoginAction()
    }

    /**
     * The list height is estimated as the first row's height times the row count plus the
     * dividers. Rows of different heights would be sized wrong.
     */
    private fun setListViewHeightBaseOnChildren() {
        var totalHeight: Int = 0
        if (adapter == null || adapter!!.count <= 0) {
            totalHeight = 0
        } else {
            // 以第一项的高度估算整个列表的高度
            val listItem = adapter!!.getView(0, null, vip_package_list)!!
            listItem.measure(0, 0)
            totalHeight += listItem.measuredHeight * adapter!!.count
        }
        val params = vip_package_list.layoutParams
        Logger.d(" list height = ${(vip_package_list.dividerHeight * (adapter!!.count-1)) + totalHeight}")
        params.height = totalHeight + (vip_package_list.dividerHeight * (adapter!!.count-1))
        vip_package_list.layoutParams = params
    }

    /**
     * Called with the loaded packages. It builds the adapter, wires row selection to
     * vip_package_selected and the adapter highlight, and sets up the pay button.
     */
    override fun showVipPackage(packages: VIPPackageBean) {
        Logger.d(packages)
        vip_packages = packages
        adapter = VipPackageListAdapter(this, packages)
        adapter?.userData = userData
        // Focus goes to the container rather than the list, so the list does not take focus from
        // the page.
        vip_package_main_bg_ll.isFocusable = true
        vip_package_list.isFocusable = false
        vip_package_list.adapter = adapter
        vip_package_list.setOnItemClickListener { parent, view, position, id ->
            vip_package_selected = position
            adapter?.selected = position
            adapter?.notifyDataSetChanged()
            Logger.d(" selected packge:$vip_package_selected")
        }

        // A missing user counts as "0", which calcVIPTime maps to -1, so the button shows the
        // first-purchase label. Any user who has ever had VIP gets the renewal label.
        val indate = calcVIPTime(userData?.vip_indate ?: "0")
        if (indate >= 0) {
            pay_btn.text = "立即续费"
        } else {
            pay_btn.text = "立即支付"
        }
        if (packages.data.size>0) {
            pay_btn.setOnClickListener {
                //微信支付提交订单
                it.isClickable = false
                if (Tools.getInstance().isInstallWechat(this)) {
                    mPresenter.unifiedorder(this, this.ident, this.token,
                            packages.data[vip_package_selected].id)
                } else {
                    ToastUtils.showToast(this, "微信客户端没有安装!无法进行支付")
                    it.isClickable = true
                }
            }
        } else {
            closeVipPackageByTips()
        }
    }

    private fun closeVipPackageByTips() {
        showFailed("获取会员套餐失败!")
    }

    /**
     * Copies every field of the unified order into a WeChat PayReq. The timestamp becomes a
     * string, and wxpackage goes into packageValue.
     */
    override fun callWXPay(unifiedOrderBean: UnifiedOrderBean) {
        Logger.d(unifiedOrderBean)
        this.order = unifiedOrderBean
        //调起微信支付
        val req = PayReq()
        req.appId = unifiedOrderBean.appid
        req.partnerId = unifiedOrderBean.partnerid
        req.prepayId = unifiedOrderBean.prepayid
        req.packageValue = unifiedOrderBean.wxpackage
        req.nonceStr = unifiedOrderBean.noncestr
        req.timeStamp = unifiedOrderBean.timestamp.toString()
        req.sign = unifiedOrderBean.sign
        // Nothing is sent if the application returns no WeChat API.
        UUSpeedApplication.getWxApi(this)?.sendReq(req)
    }

    /**
     * Writes the new expiry into the cached user, saves it to the box, and refreshes both the
     * header and the adapter. It does nothing when no user is loaded.
     */
    override fun updateUserData(vip_indate: String) {
        val b = UUSpeedApplication.getObjectBox(this)?.boxFor(UserData::class.java)
        Logger.d("Update user data..")
        if (userData != null) {
            userData!!.vip_indate = vip_indate
            Logger.d("vip_indate:${userData!!.vip_indate}")
            b?.put(userData)
            showLoginAction()
            adapter?.userData = userData
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Runs when returning from the WeChat client. It reloads the user, pushes the user into the
     * adapter, and re-enables the pay button.
     */
    override fun onResume() {
        super.onResume()
        showLoginAction()
        adapter?.userData = userData
        adapter?.notifyDataSetChanged()
        //付款后按钮可点击
        pay_btn.isClickable = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration in initView. The presenter is detached so that it stops calling
        // back into this view.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver)
        mPresenter.detachView()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // 返回键关闭页面
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                this.finish()
            }
        }
        // The back key is still passed to the superclass after finish().
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Required by the OnGlobalLayoutListener interface that the class declares; this body does no
     * work.
     */
    override fun onGlobalLayout() {
    }

}
