/*
 * Shows the user's footmarks as small popups scattered over a world map image, and drives a
 * loading dialog from the presenter's callbacks. start attaches this view to FootmarkPresenter,
 * and gaining window focus asks it for footmarks using the ident and token stored in preferences.
 * The presenter answers through showFootmark, which creates one popup per city, or through the
 * loading, success and failure callbacks, which drive the HTLoading dialog built in initView.
 * Every popup is recorded in mPopups so that onDestroy can dismiss them all.
 */
package com.telrirex.uuspeed.ui.activity

import android.content.Context
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.orhanobut.logger.Logger
import com.talrivo.htloading.listener.OnDialogDismissListener
import com.talrivo.htloading.view.HTLoading
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.base.BaseActivity
import com.telrirex.uuspeed.mvp.contract.FootmarkContract
import com.telrirex.uuspeed.mvp.model.bean.Children
import com.telrirex.uuspeed.mvp.model.bean.FootmarkBean
import com.telrirex.uuspeed.mvp.model.bean.Row
import com.telrirex.uuspeed.mvp.model.bean.UserData
import com.telrirex.uuspeed.mvp.presenter.FootmarkPresenter
import com.telrirex.uuspeed.utils.Preference

import kotlin.random.Random

/**
 *  用户足迹页面的Activity
 */
class FootmarkActivity : BaseActivity(), FootmarkContract.View {

    /**
     * The presenter is created on first use, which is the attachView call in start.
     */
    private val mPresenter : FootmarkPresenter by lazy { FootmarkPresenter() }

    var loading: HTLoading? = null
    var showMark = false

    override fun layoutId(): Int {
        return R.layout.activity_user_footmark
    }

    /**
     * The back key finishes the activity, and the event is still passed on to super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            Logger.d(" footmark back...")
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun initView() {
        // loading view init
        loading = HTLoading(this)
            .setLoadingText(getString(R.string.login_dailog_loading))
            .setSuccessText(getString(R.string.login_dailog_success))
            .setFailedText(getString(R.string.login_dailog_failed))
        loading?.setDismissDelay(300)

    }

    override fun start() {
        mPresenter.attachView(this)
    }

    /**
     * Both values are read from and written to Preference under these keys, and
     * deleteLocalUserData resets both.
     */
    var ident: String by Preference("ident", "")
    var token: String by Preference("token", "")

    /**
     * showMark becomes true only inside showFootmark, so each focus gain before a response arrives
     * sends the request again.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        //足迹只加载一次
        if (hasFocus && !showMark) mPresenter.getFootmark(this, ident, token)

        super.onWindowFocusChanged(hasFocus)
    }

    override fun initData() {
        val toolbarTitle = findViewById<TextView>(R.id.activity_main_toolbar_title)
        //我的足迹
        toolbarTitle.text = "足迹"
        val toolbarLeftBtn = findViewById<LinearLayout>(R.id.activity_main_toolbar_back)
        toolbarLeftBtn.visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.activity_main_toolbar_back).setOnClickListener(
            object : View.OnClickListener{
                override fun onClick(v: View?) {
                    finish()
                }
            }
        )
    }

    // 返回 [屏幕x, 屏幕y, 宽, 高]
    fun getLocation(v: View): IntArray {
        val result = IntArray(4)
        val location = IntArray(2)
        v.getLocationOnScreen(location)
        result[0] = location[0]
        result[1] = location[1]
        v.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        result[2] = v.width
        result[3] = v.height
        return result
    }


    /**
     * Popups are windows separate from the activity's view tree, so they are kept here and
     * dismissed in onDestroy before the activity goes away.
     */
    private val mPopups = mutableListOf<PopupWindow>()

    override fun onDestroy() {
        for (popup in mPopups) popup.dismiss()
        mPopups.clear()
        super.onDestroy()
    }

    /**
     * Each child of each row yields one popup. All of them share the map bounds, which are
     * measured once before the loop.
     */
    override fun showFootmark(footmark: FootmarkBean) {
        val bgView = findViewById<ImageView>(R.id.footmark_world_map)
        val pos = getLocation(bgView)

        for (country: Row in footmark.data.rows){
            for (child: Children in country.children){
                setPopFootmark(pos, child.name, child.total)
            }
        }
        showMark = true
    }

    /**
     * Builds a non-touchable popup showing the city and its count, then shows it at a random point
     * inside the map bounds. With pos [0, 200, 1080, 600] and random values 0.5 and 0.25, x is 540
     * and y is 350. Gravity 0 means the two numbers are used as screen offsets from the top left.
     */
    fun setPopFootmark(pos: IntArray, city : String, count : String){
        try {
            val mInflater = UUSpeedApplication.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                    as LayoutInflater

            val markView = mInflater.inflate(R.layout.activity_footmark_showtype, null)

            val mPopupWindow = PopupWindow(markView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            mPopups.add(mPopupWindow)

            val cityText = markView.findViewById<TextView>(R.id.footmark_show_city)
            val countText = markView.findViewById<TextView>(R.id.footmark_show_count)

            // In light mode both labels switch to the light-mode blue; otherwise they keep the
            // colors from the layout.
            if (UUSpeedApplication.isLightMode()){
                cityText.setTextColor(ContextCompat.getColor(this, R.color.light_mode_blue))
                countText.setTextColor(ContextCompat.getColor(this, R.color.light_mode_blue))
            }

            cityText.text = city
            countText.text = count

            mPopupWindow.animationStyle = android.R.style.Animation_Dialog
            mPopupWindow.isTouchable = false
            mPopupWindow.isFocusable = true

            // 在地图范围内随机位置显示
            mPopupWindow.showAtLocation(findViewById<RelativeLayout>(R.id.main_footmark), 0,
                pos[0]+(pos[2]*Random.nextFloat()).toInt(), pos[1]+(pos[3]*Random.nextFloat()).toInt())
        }catch (e: Exception){
        }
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
     * The message and the code are not shown; only the generic failed state appears.
     */
    override fun showError(msg: String, errorCode: Int) {
        loading?.showFailed(200)
    }


    override fun showLoading(string: String) {
        loading?.setLoadingText(string)
        loading?.show()
    }


    /**
     * A dismiss listener is registered, so the activity finishes once the failure dialog has
     * closed.
     */
    override fun showFailed(string: String) {
        loading?.setFailedText(string)
        loading?.showFailed(800)
        loading?.setOnDialogDismissListener(object : OnDialogDismissListener {
            override fun dialogDismiss() { finish() }
        })
    }

    override fun showLoadingSuccess(string: String) {
        loading?.setSuccessText(string)
        loading?.showSuccess(800)
    }

    override fun closeActivity() {
        this.finish()
    }

    /**
     * Removes every UserData entry from the ObjectBox box and logs the count before and after. If
     * the store or the box is null, the calls are skipped and only the token and ident preferences
     * are cleared.
     */
    override fun deleteLocalUserData() {
        Logger.d("Logout")
        val realmConfig = UUSpeedApplication.getObjectBox(this)
        val realm = realmConfig?.boxFor(UserData::class.java)
        Logger.d("Logout find all:${realm?.all?.size.toString()}")
        realm?.removeAll()
        Logger.d("Logout find all:${realm?.all?.size.toString()}")
        token = ""
        ident = ""
    }


}
