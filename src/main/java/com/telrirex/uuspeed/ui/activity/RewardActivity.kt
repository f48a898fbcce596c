/*
 * Shows the reward packages fetched by RewardPresenter, starts a WeChat payment for the chosen
 * one, and extends the locally stored VIP expiry when a local broadcast reports success. initView
 * builds the loading dialog and registers LocalReceiver for WX_PAY_ENTRY_ACTION. start attaches
 * the presenter, requests the packages and loads the stored UserData; the presenter then calls
 * back into showRewardPackage, order and callWXPay. The adapter's clickable flag locks the list
 * while an order is in flight and is set back by resetListItem, onResume or a missing WeChat
 * client. On a success broadcast the receiver clears the four lock values, writes the new expiry
 * and asks the presenter to query the order by the saved prepay id.
 */
package com.telrirex.uuspeed.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.orhanobut.logger.Logger
import com.talrivo.htloading.listener.OnDialogDismissListener
import com.talrivo.htloading.view.HTLoading
import com.tencent.mm.opensdk.modelpay.PayReq
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.base.BaseActivity
import com.telrirex.uuspeed.mvp.contract.RewardPackageContract
import com.telrirex.uuspeed.mvp.model.bean.RewardPackageBean
import com.telrirex.uuspeed.mvp.model.bean.UnifiedOrderBean
import com.telrirex.uuspeed.mvp.model.bean.UserData
import com.telrirex.uuspeed.mvp.presenter.RewardPresenter
import com.telrirex.uuspeed.utils.NoScrollListView
import com.telrirex.uuspeed.utils.Preference
import com.telrirex.uuspeed.utils.ToastUtils
import com.telrirex.uuspeed.utils.Tools

class RewardActivity : BaseActivity(), RewardPackageContract.View, ViewTreeObserver.OnGlobalLayoutListener {

    private val mPresenter: RewardPresenter by lazy {
        RewardPresenter()
    }

    var adapter: RewardPackageListAdapter? = null
    override fun layoutId(): Int = R.layout.activity_reward_layout
    var reward_packages: RewardPackageBean? = null
    /**
     * Both values go through the Preference delegate under the keys "ident" and "token",
     * defaulting to an empty string; deleteLocalUserData writes them back to empty.
     */
    var ident by Preference("ident", "")
    var token by Preference("token", "")
    var loading: HTLoading? = null
    var userData: UserData? = null
    private val localReceiver: LocalReceiver = LocalReceiver()
    /**
     * Holds the last order handed to callWXPay so the receiver can query it by prepayid after the
     * payment result arrives.
     */
    var order:UnifiedOrderBean? = null
    override fun initData() {
        var toolbar_title = findViewById<TextView>(R.id.activity_main_toolbar_title)
        toolbar_title.text = "赞赏"

        var back = findViewById<LinearLayout>(R.id.activity_main_toolbar_back)
        back.visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.activity_main_toolbar_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        showTotalRewardCount()
    }

    override fun showTotalRewardCount() {
        Logger.d("${UUSpeedApplication.reward_ads_count}:${UUSpeedApplication.reward_user_count}")
        val total_value = findViewById<TextView>(R.id.total_reward_count)
        // The two application-level counts are summed before being passed to toScaleBitDouble with
        // a scale argument of 2.
        total_value.text = Tools.getInstance().toScaleBitDouble(UUSpeedApplication.reward_ads_count+UUSpeedApplication.reward_user_count,2).toString()
    }

    override fun closeActivity() {
        finish()
    }

    override fun showRewardPackage(packages: RewardPackageBean) {
        Logger.d(packages)
        reward_packages = packages
        // The activity is passed both as the context and as the third argument, and the adapter
        // gets the current userData before the list shows.
        adapter = RewardPackageListAdapter(this, packages,this)
        adapter?.userData = userData
        val reward_package_listview = findViewById<NoScrollListView>(R.id.reward_package_list)
        reward_package_listview.setAdapter(adapter)
        // The list only becomes tappable once packages and an adapter exist, because order reads
        // both through non-null assertions.
        adapter?.clickable = true
    }

    override fun order() {
        // Locks the list first so a second tap cannot start another order; only the no-WeChat
        // branch below unlocks it here.
        adapter?.clickable = false
        if (Tools.getInstance().isInstallWechat(this)) {
            try {
                // Sends the id of the package at the adapter's selected index along with ident and
                // token; any exception here is swallowed and the list stays locked.
                mPresenter.unifiedorder(this, ident, token,reward_packages!!.data.get(adapter!!.selected).id)
            } catch (e: Exception) {
            }
        }else{
            ToastUtils.showToast(this,"微信客户端没有安装!无法进行支付")
            adapter?.clickable = true
        }
    }

    override fun deleteLocalUserData() {
        Logger.d("Logout")
        // Removes every UserData row, logging the count before and after, then clears the
        // in-memory copy and both preferences.
        var objectBox = UUSpeedApplication.getObjectBox(this)
        val box = objectBox?.boxFor(UserData::class.java)
        Logger.d("Logout find all:${box?.all?.size}")
        box?.removeAll()
        Logger.d("Logout find all:${box?.all?.size}")
        userData = null
        token=""
        ident=""
    }

    override fun showLoading(string: String) {
        loading?.setLoadingText(string)
        loading?.show()
    }

    override fun showFailed(string: String) {
        loading?.setFailedText(string)
        loading?.showFailed(800)
        // After the failure dialog closes, the listener finishes the activity.
        loading?.setOnDialogDismissListener(object : OnDialogDismissListener {
            override fun dialogDismiss() {
                finish()
            }
        })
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

    override fun showError(msg: String, errorCode: Int) {
        loading?.showFailed(200)
    }

    override fun showToast(msg: String) {
        ToastUtils.showToast(this, msg)
    }

    override fun initView() {
        loading = HTLoading(this)
                .setLoadingText(getString(R.string.login_dailog_loading))
                .setSuccessText(getString(R.string.login_dailog_success))
                .setFailedText(getString(R.string.login_dailog_failed))
        loading?.setDismissDelay(300)

        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        val filter = IntentFilter()
        filter.addAction(WX_PAY_ENTRY_ACTION)
        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver,filter)
    }

    private fun loadUserData() {
        try {
            Logger.d("load user data")
            val all = UUSpeedApplication.getObjectBox(UUSpeedApplication.context)?.boxFor(UserData::class.java)?.all
            // Takes the first stored UserData row, or null when none exist; if the store throws,
            // userData keeps its previous value.
            if (all != null && all.size > 0) {
                userData = UUSpeedApplication.getObjectBox(UUSpeedApplication.context)?.boxFor(UserData::class.java)?.all?.get(0)
            } else {
                userData = null
            }
        } catch (e: Exception) {

        }

    }

    override fun start() {
        // The view is attached before the request so the presenter's callbacks have a view to
        // reach.
        mPresenter.attachView(this)
        mPresenter.getRewardPackage(this, ident, token)
        loadUserData()
    }

    override fun callWXPay(unifiedOrderBean: UnifiedOrderBean) {
        Logger.d(unifiedOrderBean)
        order = unifiedOrderBean
        val req = PayReq()
        req.appId = unifiedOrderBean.appid
        req.partnerId=unifiedOrderBean.partnerid
        req.prepayId =unifiedOrderBean.prepayid
        req.packageValue = unifiedOrderBean.wxpackage
        req.nonceStr = unifiedOrderBean.noncestr
        // The order's timestamp is converted to a string because PayReq takes it as one.
        req.timeStamp = unifiedOrderBean.timestamp.toString()
        req.sign = unifiedOrderBean.sign
        UUSpeedApplication.getWxApi(this)?.sendReq(req)
    }

    private fun localUpdatePackage(i: Int): String {
        // Without a stored expiry it falls back to the current time in milliseconds; a missing
        // duration counts as 0 and leaves the date unchanged.
        var vip_indate = userData?.vip_indate?:System.currentTimeMillis().toString()
        val duration = reward_packages?.data?.get(i)?.duration?.toInt()?:0
        Logger.d(" local:${vip_indate} duration:${duration}")
        // The duration is multiplied out as months of 30 days in seconds, e.g. "1700000000" with
        // duration 1 gives 1700000000 + 2592000 = "1702592000".
        return  (vip_indate.toLong()+duration*30*24*60*60L).toString()
    }

    override fun updateUserData(vip_indate: String) {
        val box = UUSpeedApplication.getObjectBox(this)?.boxFor(UserData::class.java)
        Logger.d("Update user data..")
        // Only a loaded user with a non-empty expiry is updated; it is saved with put and the
        // adapter is refreshed to show it.
        if(userData!=null&&vip_indate.length>0) {
            userData!!.vip_indate = vip_indate
            Logger.d("vip_indate:${userData!!.vip_indate}")
            box?.put(userData)
            adapter?.userData = userData
            adapter?.notifyDataSetChanged()
        }
    }

    override fun resetListItem() {
        adapter?.clickable = true
    }

    override fun onResume() {
        super.onResume()
        // Each time the activity resumes it rereads the stored user and unlocks the list, so a
        // finished or abandoned payment does not leave taps blocked.
        loadUserData()
        adapter?.userData = userData
        adapter?.clickable = true
        adapter?.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver)
        mPresenter.detachView()
    }

    override fun onGlobalLayout() {
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    private inner class LocalReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The "type" extra defaults to -1 when absent, so only an explicit 0 is treated as
            // success.
            val errorCode = intent.getIntExtra("type", -1)
            Logger.d("Pay Detail:${errorCode}")
            if (errorCode == 0) { // 支付成功
                UUSpeedApplication.pinglock = -1
                UUSpeedApplication.gamelock = -1
                UUSpeedApplication.videolock = -1
                UUSpeedApplication.trafficlock = -1
                ToastUtils.showToast(this@RewardActivity,"感谢您的支持与鼓励!")
                // The expiry is updated locally from the selected package before orderquery runs
                // with the stored prepay id, or an empty string if no order was saved.
                updateUserData(localUpdatePackage(adapter?.selected?:-1))
                mPresenter.orderquery(this@RewardActivity,ident,token,order?.prepayid?:"")
            }
        }
    }
    companion object {
        /**
         * Returns -1 for a null, empty or non-positive value, 0 once the expiry (seconds since the
         * epoch) has passed, otherwise whole remaining days plus one; 1.5 days left gives 1 + 1 =
         * 2. A non-numeric string makes toLong throw.
         */
        fun calcVIPTime(vip_indate: String?): Int {
            var vip_duration: Int = -1
            if(vip_indate!=null && vip_indate.isNotEmpty()&&vip_indate.toLong()>0) {
                val currentTimeMillis = java.lang.Long.valueOf(vip_indate) * 1000
                val currentTime = System.currentTimeMillis()
                if (currentTimeMillis >= currentTime){
                    val diff = currentTimeMillis - currentTime
                    vip_duration = (diff/(24 * 60 *60 *1000)+1).toInt()
                } else {
                    vip_duration = 0
                }
            }
            return vip_duration
        }
        /**
         * Receivers only get broadcasts sent with exactly this action string.
         */
        const val WX_PAY_ENTRY_ACTION = "com.telrirex.speed.wx.pay.register"
    }
}
