/*
 * Shows and edits the locally stored user profile, which is kept as the first UserData row in the
 * ObjectBox store. loadUserData caches that row in userData and city_items, and setUserInfo paints
 * it into the text views. Pickers and child activities then change only the view text until a save
 * sends the fields to UserDetailPresenter. The presenter is attached in initView and detached in
 * onDestroy, and the UserDetailContract.View update overrides write the row and reload the cache.
 * Avatars go from picker to crop to a fixed file under filesDir, which is uploaded and then copied
 * to a name derived from the returned URL.
 */
package com.telrirex.uuspeed.ui.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.codbking.widget.CityPickDialog
import com.codbking.widget.DatePickDialog
import com.codbking.widget.OnCityPickSureLisener
import com.codbking.widget.OnSexPickSureLisener
import com.codbking.widget.OnSureLisener
import com.codbking.widget.SexPickDialog
import com.codbking.widget.bean.DateType
import com.codbking.widget.bean.SexType
import com.orhanobut.logger.Logger
import com.talrivo.htloading.view.HTLoading
import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.base.BaseActivity
import com.telrirex.uuspeed.mvp.contract.UserDetailContract
import com.telrirex.uuspeed.mvp.model.bean.HistoryData
import com.telrirex.uuspeed.mvp.model.bean.UserData
import com.telrirex.uuspeed.mvp.presenter.UserDetailPresenter
import com.telrirex.uuspeed.utils.CodeUtils
import com.telrirex.uuspeed.utils.Preference
import com.telrirex.uuspeed.utils.ToastUtils
import com.telrirex.uuspeed.utils.Tools
import com.telrirex.uuspeed.view.PhotoPopupWindow
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import com.yalantis.ucrop.util.FileUtils
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine

import java.io.File
import java.io.FileOutputStream
import java.util.Date

import kotlinx.android.synthetic.main.activity_user_detail.*

import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest

/**
 * Acts both as the presenter's view and as the EasyPermissions callback target.
 * onRequestPermissionsResult forwards results into EasyPermissions, which calls
 * onPermissionsGranted or onPermissionsDenied here.
 */
class UserDetailActivity : BaseActivity(), UserDetailContract.View,EasyPermissions.PermissionCallbacks {

    /**
     * Request code for the Matisse picker. It and every other request code must stay distinct from
     * each other and from UCrop.REQUEST_CROP, NICKNAME_INPUT and REGISTER_ACION, because
     * onActivityResult dispatches on all of them in one when.
     */
    val REQUEST_CODE_CHOOSE = 11251
    private val REQUEST_IMAGE_CAPTURE = 1//表示相机
    private val REQUEST_SMALL_IMAGE_CUTTING = 2//表示调用照片剪切
    private val REQUEST_BIG_IMAGE_CUTTING = 3//表示调用头像剪切
    /**
     * Name of the cropped avatar file. The upload and copy paths spell out the same icon.jpg path
     * literally, so a change here must be made there too.
     */
    private val IMAGE_FILE_NAME = "icon.jpg"//头像文件名称
    private var REQUEST_IMAGE_GET = 0//表示相册
    var loading:HTLoading?=null
    private var mPhotoPopupWindow: PhotoPopupWindow? = null
    /**
     * Cache of the first stored UserData row, refreshed by loadUserData. It is null when the box
     * is empty. The save and change-check paths dereference it with !!, so they assume a stored
     * user exists.
     */
    var userData:UserData?=null
    private var icon = ""
    val mPresenter:UserDetailPresenter by lazy { UserDetailPresenter() }
    /**
     * Session ident and token, read and written through the Preference delegate. Every presenter
     * call passes them along, and deleteLocalUserData blanks both.
     */
    var ident by Preference("ident","")
    var token by Preference("token", "")
    /**
     * Holds the region, city and district idents at indexes 0, 1 and 2. The save path reads them
     * in that order, and the city picker replaces the whole list.
     */
    var city_items: MutableList<String>? = mutableListOf("","","")
    /**
     * Receives the REGISTER_WECHAT_ACTION broadcast. It is registered in initView and unregistered
     * in onDestroy.
     */
    private var localReceiver = LocalReceiver()

    /**
     * Storage permission checked before the album picker opens, and requested under
     * PERMISSION_REQUEEST.
     */
    val sdcardPerms = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE
    )
    internal val PERMISSION_REQUEEST = 10096

    override fun layoutId(): Int  = R.layout.activity_user_detail

    companion object {
        /**
         * Request code for the phone-binding LoginActivity. Its result code is read in
         * onActivityResult.
         */
        const val REGISTER_ACION = 21023
        /**
         * Local broadcast action that carries a code string to LocalReceiver, which hands it to
         * registerWechat.
         */
        const val REGISTER_WECHAT_ACTION = "com.telrirex.speed.wx.oauth.register"
    }

    /**
     * Stores the uploaded avatar URL on the first row and reloads the cache. It then copies the
     * freshly cropped icon.jpg into filesDir under the name Tools.getAvatarIconName gives for that
     * URL, which is the file setUserInfo decodes later, and shows it. If the box is empty, get(0)
     * throws, and the catch skips everything, the copy included.
     */
    override fun updateIconUrl(url:String){
        val it = UUSpeedApplication.getObjectBox(this)
        val data_users = it?.boxFor(UserData::class.java)
        try {
            var data:UserData? = (data_users?.all)?.get(0)
            data?.avatar = url
            data_users?.put(data)
            loadUserData()

            // Fixed crop output, written by startCrop or setPicToView.
            val iconFIle = File(UUSpeedApplication.context.filesDir.absolutePath+"/uuspeed/smallIcon/icon.jpg")
            Logger.d(" icon exits:"+iconFIle.exists())

            val iconUrlFile = File(UUSpeedApplication.context.filesDir.absolutePath+"/"+Tools.getAvatarIconName(url))
            FileUtils.copyFile(iconFIle.path,iconUrlFile.path)
            activity_user_detail_icon_iv.setImageBitmap(BitmapFactory.decodeFile(File(UUSpeedApplication.context.filesDir.absolutePath+"/"+Tools.getAvatarIconName(url)).path))
        }catch (e:Exception){
        }
    }

    /**
     * Called from the REGISTER_ACION result with code 0. Like the other updaters, it edits only
     * the first row, and an empty box leaves everything unchanged through the caught exception.
     * The caller repaints with setUserInfo.
     */
    private fun updateUserPhoneNumber(mobile:String){
        val it = UUSpeedApplication.getObjectBox(this)
        val data_users = it?.boxFor(UserData::class.java)
        try {
            var data:UserData? = (data_users?.all)?.get(0)
            data?.mobile = mobile
            data_users?.put(data)
            loadUserData()

        }catch (e:Exception){
        }
    }

    /**
     * Stores the given open id on the first row, then reloads and repaints. By contrast,
     * updateLocalUserData only reloads the cache.
     */
    override fun updateUserOpenId(open_id:String){
        val it = UUSpeedApplication.getObjectBox(this)
        val data_users = it?.boxFor(UserData::class.java)
        try {
            var data:UserData? = (data_users?.all)?.get(0)
            data?.openuserident = open_id
            data_users?.put(data)
            loadUserData()
            setUserInfo()
        }catch (e:Exception){
        }
    }

    override fun closeActivity() {
        finish()
    }

    /**
     * Clears the session: it removes every UserData row, blanks token and ident, resets
     * UUSpeedApplication.medalresult and closes the screen. The two size logs show the row count
     * before and after removeAll. The phone-binding result with code -1 also lands here.
     */
    override fun deleteLocalUserData() {
        Logger.d("Logout")
        val userBox = UUSpeedApplication.getObjectBox(this)?.boxFor(UserData::class.java)
        Logger.d("Logout find all:${userBox?.all?.size}")
        userBox?.removeAll()
        Logger.d("Logout find all:${userBox?.all?.size}")
        token = ""
        ident = ""
        UUSpeedApplication.medalresult = ""
        finish()
    }

    override fun showLoading(string:String) {
        loading?.setLoadingText(string)
        loading?.show()
    }

    /**
     * Failure and success both pass 800 to HTLoading. showError passes 200 and ignores its message
     * and code.
     */
    override fun showFailed(string: String) {
        loading?.setFailedText(string)
        loading?.showFailed(800)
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

    override fun showError(msg:String, errorCode: Int) {
       loading?.showFailed(200)
    }

    override fun start() {

    }

    /**
     * Reports whether the nickname, sex, birthday or home text differs from the cached row. Sex is
     * compared as stringToSexType(text).type minus 1, the same value the save sends, against
     * userData.sex. Home is compared with the string getUserCityHome builds from the stored
     * idents. Requires userData to be non-null.
     */
    private fun isUserDataChange():Boolean{
        var change = false
        if(isTextDataChange(activity_user_detail_name_tv,userData!!.nickname,getString(R.string.user_detail_default))
            || (stringToSexType(activity_user_detail_sex_tv.text.toString()).type-1).toString() != userData!!.sex
            || isTextDataChange(activity_user_detail_birthday_tv,userData!!.birthday,getString(R.string.user_detail_default))
            || isTextDataChange(activity_user_detail_home_tv,getUserCityHome(userData!!.region_userident,userData!!.city_userident,userData!!.district_userident),getString(R.string.user_detail_default))){
            change = true
        }
        return change
    }

    /**
     * Returns true only when the text is neither the placeholder s nor the stored value. With
     * stored nickname Ann: showing the placeholder gives false, Ann gives false, and Bob gives
     * true. So setting a field back to the placeholder does not count as a change.
     */
    private fun isTextDataChange(dataview:TextView,local:String,s:String):Boolean{
        Logger.d(dataview.text.toString() + " " + local + " " + s)
        if(dataview.text.toString() != s
            && dataview.text.toString() != local){
            return true
        }else{
            return false
        }
    }

    /**
     * Gives the value to send for a field: the view text, or an empty string when the text is
     * empty or equals s. For example, a view still showing the literal passed by the save calls
     * sends an empty string.
     */
    private fun getTextDataView(dataview:TextView,s:String):String{
        if(dataview.text.toString() != s
            && dataview.text.toString() != ""){
            return dataview.text.toString()
        }else{
            return ""
        }
    }

    /**
     * Configures the toolbar. Back asks whether to save when isUserDataChange is true, and the
     * share text slot becomes the save button.
     */
    override fun initData() {
        activity_main_toolbar_title.text = getString(R.string.user_detail_title)
        activity_main_toolbar_back.visibility = View.VISIBLE
        activity_main_toolbar_back.setOnClickListener {
            if(isUserDataChange()){
                showTipsDialog()
            }else{
                finish()
            }
        }
        activity_main_toolbar_share.visibility = View.GONE
        activity_main_toolbar_share_bg.visibility = View.GONE
        activity_main_toolbar_share_tv.visibility = View.VISIBLE
        activity_main_toolbar_share_tv.text = getString(R.string.user_detail_save)

        // Saves only when something changed; otherwise it shows a toast. After the flag, ident and
        // token, the arguments follow updateLocalUserData's parameter order: area (always empty
        // here), avatar, birthday, city, district, nickname, region, sex.
        activity_main_toolbar_share_tv.setOnClickListener {
            if(isUserDataChange()){
                mPresenter.uploadUserDetail(this,false,ident,token,"",
                    userData!!.avatar,getTextDataView(activity_user_detail_birthday_tv,"未设置"),city_items!!.get(1),city_items!!.get(2),
                    getTextDataView(activity_user_detail_name_tv,"未设置"),city_items!!.get(0),
                    (stringToSexType(activity_user_detail_sex_tv.text.toString()).type-1).toString())
            }else
                ToastUtils.showToast(this,getString(R.string.user_detail_save_tips))

        }
    }


    /**
     * Reads all rows, caches the first in userData and copies its three location idents into
     * city_items in place. An empty box sets userData to null and city_items to a fresh list of
     * three blanks. Any exception is swallowed, which leaves the previous cache in place.
     */
    private fun loadUserData(){
        try {
            Logger.d("load user data")
            val userBox = UUSpeedApplication.getObjectBox(this)?.boxFor(UserData::class.java)
            val users = userBox?.all
            if (users != null && users.size > 0) {
                userData = UUSpeedApplication.getObjectBox(this)?.boxFor(UserData::class.java)?.all?.get(0)
                if(userData != null){
                    city_items!![0] = userData!!.region_userident
                    city_items!![1] = userData!!.city_userident
                    city_items!![2] = userData!!.district_userident
                }else{
                    city_items!![0] = ""
                    city_items!![1] = ""
                    city_items!![2] = ""
                }
            } else {
                userData = null
                city_items = mutableListOf("","","")
            }
        }catch (e:Exception){
        }
    }



    /**
     * Joins the idents into one display string. The city is skipped when it equals the region or
     * is shorter than two characters. For example, (A1, B2, C3) gives A1B2C3, (X1, X1, Y1) gives
     * X1Y1, and (A1, B, C3) gives A1C3. The check compares against return_s, which at that point
     * holds only the region.
     */
    private fun getUserCityHome(region_id:String,city_id:String,district_id:String):String{
        var return_s = ""
        return_s += region_id
        if(city_id != return_s && city_id.length >= 2){
            return_s += city_id
        }
        return_s += district_id
        Logger.d("selected:"+return_s)
        return return_s
    }

    /**
     * Paints the cached row into the views, so call it after loadUserData. A stored avatar is
     * decoded from the filesDir file named by Tools.getAvatarIconName. Without an avatar, the
     * default icon depends on whether themeType is 4. Sex 0 shows the man string and any other
     * value the woman string. The phone row is visible only while no mobile number is stored.
     */
    private fun setUserInfo(){
        if(userData != null){

            if(userData!!.avatar != ""){
                val userIconIconName = File(UUSpeedApplication.context.filesDir.absolutePath+"/"+Tools.getAvatarIconName(userData!!.avatar))
                activity_user_detail_icon_iv.setImageBitmap(BitmapFactory.decodeFile(userIconIconName.path))
            }else{
                if(UUSpeedApplication.themeType == 4) {
                    activity_user_detail_icon_iv.setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.user_default_light_icon))
                }else{
                    activity_user_detail_icon_iv.setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.user_default_icon))
                }
            }

            if(userData!!.nickname.isEmpty()){
                activity_user_detail_name_tv.text = getString(R.string.user_detail_default)
            }else{
                activity_user_detail_name_tv.text = userData!!.nickname
            }

            if(userData!!.sex == "0"){
                activity_user_detail_sex_tv.text = getString(R.string.user_detail_sex_man)
            }else{
                activity_user_detail_sex_tv.text = getString(R.string.user_detail_sex_woman)
            }

            if(userData!!.birthday.isEmpty()){
                activity_user_detail_birthday_tv.text = getString(R.string.user_detail_default)
            }else{
                activity_user_detail_birthday_tv.text =userData!!.birthday
            }

            val cityHome = getUserCityHome(userData!!.region_userident,userData!!.city_userident,userData!!.district_userident)
            if(cityHome.isEmpty()){
                activity_user_detail_home_tv.text = getString(R.string.user_detail_default)
            }else{
                activity_user_detail_home_tv.text =cityHome
            }

            if(userData!!.add_time.isEmpty()){
                activity_user_detail_register_date_tv.text = "未知"
            }else{
                activity_user_detail_register_date_tv.text =userData!!.add_time
            }

            if(userData!!.uuserident.isEmpty()){
                activity_user_detail_device_id_tv.text = "未知"
            }else{
                activity_user_detail_device_id_tv.text =userData!!.uuserident
            }
            activity_user_detail_mobile.visibility = if (userData!!.mobile.isEmpty()) View.VISIBLE else View.GONE

        }else{
            activity_user_detail_name_tv.text = getString(R.string.user_detail_default)
            activity_user_detail_sex_tv.text = getString(R.string.user_detail_sex_man)
            activity_user_detail_birthday_tv.text = getString(R.string.user_detail_default)
            activity_user_detail_home_tv.text = getString(R.string.user_detail_default)
        }

    }

    /**
     * Writes all eight profile fields onto the first row and reloads the cache. The views are not
     * repainted here.
     */
    override fun updateLocalUserData(area_id:String,avatar:String,birthday:String,city_id:String,
                                     district_id:String,nickname:String,region_id:String,sex:String){
        val it = UUSpeedApplication.getObjectBox(this)
        val data_users = it?.boxFor(UserData::class.java)
        try {
            var data:UserData? = (data_users?.all)?.get(0)
            data?.area_userident = area_id
            data?.avatar = avatar
            data?.birthday = birthday
            data?.city_userident = city_id
            data?.district_userident = district_id
            data?.nickname = nickname
            data?.region_userident = region_id
            data?.sex = sex
            data_users?.put(data)
            loadUserData()

        }catch (e:Exception){
        }
    }

    /**
     * Shown when leaving with unsaved edits. Yes uploads the same fields as the toolbar save but
     * passes true where that passes false. No discards the edits and finishes.
     */
    fun showTipsDialog(){
        var dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setTitle(R.string.user_detail_dailog_title).setMessage(R.string.user_detail_dailog_msg)
            .setPositiveButton(R.string.user_detail_dailog_yes, object:DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface?, i: Int) {
                    mPresenter.uploadUserDetail(this@UserDetailActivity,true,ident,token,"",
                        userData!!.avatar,getTextDataView(activity_user_detail_birthday_tv,"未设置"),city_items!!.get(1),city_items!!.get(2),getTextDataView(activity_user_detail_name_tv,"未设置"),city_items!!.get(0),
                    (stringToSexType(activity_user_detail_sex_tv.text.toString()).type-1).toString())
                }
            })
            .setNegativeButton(R.string.user_detail_dailog_cancel, object:DialogInterface.OnClickListener{
                override fun onClick(di: DialogInterface?, i: Int) {
                    di?.dismiss()
                    finish()
                }

            })
        val dialog: AlertDialog =  dialogBuilder.create()
        dialog.show()
    }

    /**
     * Attaches the presenter and registers the receiver before anything can use them, and builds
     * the loading dialog. It then loads and paints the stored user in that order, because
     * setUserInfo reads what loadUserData cached.
     */
    override fun initView() {
        mPresenter.attachView(this)
        var intentFilter = IntentFilter()
        intentFilter.addAction(REGISTER_WECHAT_ACTION)
        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, intentFilter);

        loading  = HTLoading(this).setLoadingText(getString(R.string.login_dailog_loading)).setSuccessText(getString(R.string.login_dailog_success)).setFailedText(getString(R.string.login_dailog_failed))
        loading?.setDismissDelay(300)
        loadUserData()
        setUserInfo()

        // Opens the picker directly when storage access is already held. Otherwise a
        // non-cancelable dialog explains first; its confirm button requests the permission
        // straight away, and a grant leads back to loadMatisse through onPermissionsGranted.
        // Cancel does nothing.
        activity_user_detail_icon.setOnClickListener {
            if (EasyPermissions.hasPermissions(this, *sdcardPerms)) {
                loadMatisse()
            } else {
                val dlg = AlertDialog.Builder(this).setTitle(getString(R.string.guide_request_permission_title)).setMessage("尊敬的用户，为了读取相册中的图片作为头像，" +
                        "需要授权存储卡权限；\n" + "如果您同意授权，请点击确认").setPositiveButton("确定", object : DialogInterface.OnClickListener{
                    override fun onClick(di: DialogInterface?, i: Int) {
                        val request = PermissionRequest.Builder(this@UserDetailActivity,
                                PERMISSION_REQUEEST,
                                *sdcardPerms).build()
                        request.helper.directRequestPermissions(PERMISSION_REQUEEST,*sdcardPerms)
                    }

                }).setNegativeButton("取消", object : DialogInterface.OnClickListener{
                    override fun onClick(di: DialogInterface?, i: Int) {

                    }

                })
                dlg.setCancelable(false)
                dlg.show()
            }
        }

        // Passes the current text, which may be the placeholder, as the starting nickname. The
        // result is handled under NICKNAME_INPUT.
        activity_user_detail_name.setOnClickListener {
            val intent = Intent(this,UserNicknameInputActivity::class.java)
            intent.putExtra("nick",activity_user_detail_name_tv.text.toString())
            startActivityForResult(intent,UserNicknameInputActivity.NICKNAME_INPUT)
        }

        // Sex is edited only in the text view. stringToSexType reads that text back on save, so
        // the names the picker writes decide what is sent. TYPE_UNKNOWN is never given as the
        // starting choice.
        activity_user_detail_sex.setOnClickListener {
            val dialog = SexPickDialog(this)
            dialog.setTitle(R.string.user_detail_choose_sex)
            val current = stringToSexType(activity_user_detail_sex_tv.text.toString())
            Logger.d(current.name)
            if(current != SexType.TYPE_UNKNOWN) {
                dialog.setStartSex(current)
            }
            dialog.setOnChangeLisener(null)
            dialog.setOnSureLisener(object : OnSexPickSureLisener {
                override fun onSure(type: SexType?) {
                    Logger.d("pick:"+type?.name)
                    activity_user_detail_sex_tv.text = type?.getName()
                }
            })
            dialog.show()


        }

        activity_user_detail_birthday.setOnClickListener {
            val dialog = DatePickDialog(this)
            //设置上下年分限制
            dialog.setYearLimt(100)
            dialog.setYearFuture(true)
            //设置标题
            dialog.setTitle(R.string.user_detail_choose_time)
            //设置类型
            dialog.setType(DateType.TYPE_YMD)
            //设置消息体的显示格式，日期格式
            dialog.setMessageFormat("yyyy-MM-dd")
            // Seeds the picker only when the current text parses as yyyy-MM-dd. The picked date is
            // written back as text and sent on save.
            val startDate = Tools.getInstance().timeStringToDate(activity_user_detail_birthday_tv.text.toString(),"yyyy-MM-dd")
            if(startDate != null){
                dialog.setStartDate(startDate)
            }
            dialog.setOnChangeLisener(null)
            //设置点击确定按钮回调
            dialog.setOnSureLisener(object : OnSureLisener {
                override fun onSure(date: Date) {
                    activity_user_detail_birthday_tv.text = Tools.getInstance().formatYearTime(date.time)
                }

            })
            dialog.show()
        }

        activity_user_detail_home.setOnClickListener {
            val dialog = CityPickDialog(this)
            dialog.setTitle(R.string.user_detail_choose_location)
            var current = activity_user_detail_home_tv.text.toString()
            if (current != getString(R.string.user_detail_default)) {
                dialog.setStartLocation(current)
            }
            dialog.setOnChangeLisener(null)
            // The sure callbacks give a display string, which goes into the home text, and the id
            // list, which replaces city_items wholesale for the next save.
            dialog.setOnSureLisener(object : OnCityPickSureLisener {
                override fun onSureItems(items: MutableList<String>?) {
                    city_items = items
                    if(city_items != null){
                        Logger.d("${city_items?.size} ${city_items?.get(0)}")

                    }
                }

                override fun onSure(sexType: String?) {
                    activity_user_detail_home_tv.text = sexType
                }

            })
            dialog.show()
        }

        // A user without a phone binds one: LoginActivity in its register mode hands the SMS screen's
        // code and phone back for REGISTER_ACION.
        activity_user_detail_mobile.setOnClickListener {
            val intent = Intent(this, LoginActivity::class.java)
            intent.putExtra("title", "绑定手机号")
            intent.putExtra("type", LoginActivity.REGISTER_TYPE)
            startActivityForResult(intent, REGISTER_ACION)
        }

        // Logout and account deletion both go through the presenter with the current ident and
        // token. Deletion asks for confirmation first.
        activity_user_detail_logout.setOnClickListener {
            mPresenter.logout(this,ident,token)
        }

        activity_user_detail_delete.setOnClickListener {
            var dialogBuilder = AlertDialog.Builder(this)
            dialogBuilder.setTitle("温馨提示").setMessage(" 注销后信息无法恢复，是否确认注销？")
                .setPositiveButton("确定", object:DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface?, i: Int) {
                        mPresenter.delUser(this@UserDetailActivity,ident,token)
                    }

                })
                .setNegativeButton("取消", object: DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface?, i: Int) {

                        di?.dismiss()
                    }

                })
            val dialog: AlertDialog =  dialogBuilder.create()
            dialog.show()
        }
    }


    /**
     * Opens the picker for a single item, with the result coming back under REQUEST_CODE_CHOOSE.
     * There the first path is turned into a content Uri and handed to startCrop.
     */
    internal fun loadMatisse() {
        Matisse.from(this)
                .choose(MimeType.ofAll())
                .countable(true)
                .maxSelectable(1)
                .theme(R.style.Matisse_Dracula)
                .gridExpectedSize(resources.getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .imageEngine(GlideEngine())
                .forResult(REQUEST_CODE_CHOOSE)

    }

    /**
     * Starts the system crop intent for a 1:1, 300 by 300 image returned inline in the data extra.
     * setPicToView reads it under REQUEST_SMALL_IMAGE_CUTTING.
     */
    private fun startSmallPhotoZoom(uri: Uri) {
        val intent = Intent("com.android.camera.action.CROP")
        intent.setDataAndType(uri, "image/*")
        intent.putExtra("crop", "true")
        //裁剪框的比例，1：1  
        intent.putExtra("aspectX", 1)
        intent.putExtra("aspectY", 1)
        //裁剪后输出图片的尺寸大小  
        intent.putExtra("outputX", 300)
        intent.putExtra("outputY", 300)
        intent.putExtra("scale", true)
        intent.putExtra("return-data", true)
        startActivityForResult(intent, REQUEST_SMALL_IMAGE_CUTTING)
    }

    /**
     * Writes the inline bitmap from the crop intent to filesDir/uuspeed/smallIcon/icon.jpg as JPEG
     * at quality 100, creating the folder and a .nomedia marker first. It then uploads that path.
     * The upload call sits outside the storage-state check, so it runs for any intent that has
     * extras.
     */
    private fun setPicToView(data: Intent) {
        Logger.d("setPicToView")
        val extras = data.extras
        if (extras != null) {
            val photo = extras.getParcelable<Bitmap>("data")
            if (Environment.getExternalStorageState() == android.os.Environment.MEDIA_MOUNTED) {
                val dictFile = File(UUSpeedApplication.context.filesDir.absolutePath+"/uuspeed/smallIcon")
                if (!dictFile.exists()) {
                    if (!dictFile.mkdirs()) {
                        Logger.d("文件夹创建失败")
                    } else {
                        Logger.d("文件夹创建成功")
                    }
                }

                // A .nomedia file tells media scanners to skip this folder.
                val nomediafile = File(UUSpeedApplication.context.filesDir.absolutePath+"/uuspeed/smallIcon/"+".nomedia")
                Logger.d(" nomediafile:"+nomediafile.exists())
                if(!nomediafile.exists()){
                    try{
                        nomediafile.createNewFile()
                    }catch (e:Exception){
                        Logger.d(e)
                    }
                }
                val iconFIle = File(dictFile, IMAGE_FILE_NAME)
                try {
                    // use closes the stream even when compress throws.
                    FileOutputStream(iconFIle).use { trueIcon ->
                        photo!!.compress(Bitmap.CompressFormat.JPEG, 100, trueIcon)
                        trueIcon.flush()
                    }
                    icon = iconFIle.nameWithoutExtension
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            mPresenter.uploadAvatar(this,ident,token,UUSpeedApplication.context.filesDir.absolutePath+"/uuspeed/smallIcon/icon.jpg")
        }
    }

    /**
     * Sends the picked image to UCrop with a fixed 1:1 ratio, writing to the same icon.jpg that
     * the upload reads. The folder and the .nomedia marker are created first. The options hide the
     * grid, frame and bottom controls and cap zoom at 3 times.
     */
    fun startCrop(uri: Uri){
        val options = UCrop.Options()
        val dictFile = File(UUSpeedApplication.context.filesDir.absolutePath+"/uuspeed/smallIcon")
        if (!dictFile.exists()) {
            if (!dictFile.mkdirs()) {
                Logger.d("文件夹创建失败")
            } else {
                Logger.d("文件夹创建成功")
            }
        }
        val destinationUri = Uri.fromFile(File(UUSpeedApplication.context.filesDir.absolutePath+"/uuspeed/smallIcon/icon.jpg"))

        val nomediafile = File(UUSpeedApplication.context.filesDir.absolutePath+"/uuspeed/smallIcon/"+".nomedia")
        Logger.d(" nomediafile:"+nomediafile.exists())
        if(!nomediafile.exists()){
            try{
                nomediafile.createNewFile()
            }catch (e:Exception){
                Logger.d(e)
            }
        }
        val uCrop = UCrop.of(uri,destinationUri).withAspectRatio(1F,1F)
        options.setAllowedGestures(UCropActivity.ALL, UCropActivity.NONE, UCropActivity.ALL)
        options.setToolbarTitle("移动和缩放")
        options.setCropGridStrokeWidth(2)
        options.setCropFrameStrokeWidth(10)
        options.setMaxScaleMultiplier(3F)
        options.setHideBottomControls(true)
        options.setShowCropGrid(false)
        options.setShowCropFrame(false)
        options.setToolbarWidgetColor(Color.parseColor("#ffffff"))
        options.setDimmedLayerColor(Color.parseColor("#AA000000"))
        options.setToolbarColor(Color.parseColor("#000000"))
        options.setStatusBarColor(Color.parseColor("#000000"))
        options.setCropGridColor(Color.parseColor("#ffffff"))
        options.setCropFrameColor(Color.parseColor("#ffffff"))

        uCrop.withOptions(options)
        uCrop.start(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.d("on activity result:"+requestCode+" "+resultCode+" "+data)
        // Results other than RESULT_OK are ignored for every request, except a crop error.
        if (requestCode == UCrop.REQUEST_CROP && resultCode == UCrop.RESULT_ERROR) {
            if (data != null) {
                Logger.d(UCrop.getError(data))
            }
            ToastUtils.showToast(this,"裁剪图片失败")
        }
        // The avatar path runs from REQUEST_CODE_CHOOSE through startCrop to REQUEST_CROP and then
        // uploadAvatar. The other path runs from REQUEST_IMAGE_GET or REQUEST_IMAGE_CAPTURE
        // through startSmallPhotoZoom to setPicToView.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_CHOOSE -> {
                    Logger.d("photo choose")
                    if (data != null) {
                        val mSelected: List<String> = Matisse.obtainPathResult(data)
                        // An empty selection is recorded through Tools.initErrorLog, with the
                        // message carried in the share_url field.
                        if (mSelected.size>=1){
                            startCrop(CodeUtils.getImageContentUri(this, File(mSelected[0])))
                        }else{
                            ToastUtils.showToast(this,"选择图片出错!")
                            var his = HistoryData()
                            his.share_url = "PhotoPicker选取图片出错!没有找到选择的图片"
                            Tools.initErrorLog(his)
                        }

                    }
                }

                //裁剪返回
                UCrop.REQUEST_CROP -> {

                    if (resultCode == Activity.RESULT_OK && data != null) {
                        Logger.d("${UCrop.getOutput(data)}")
                        // Uploads the fixed destination path that was given to UCrop, which is the
                        // file the crop wrote.
                        mPresenter.uploadAvatar(this,ident,token,UUSpeedApplication.context.filesDir.absolutePath+"/uuspeed/smallIcon/icon.jpg")
                    } else {
                        ToastUtils.showToast(this,"裁剪头像出错!")
                        var his = HistoryData()
                        his.share_url = "UCrop出错!没有裁剪后的图片"
                        Tools.initErrorLog(his)
                    }
                }
                UCrop.RESULT_ERROR -> {
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        val cropError = UCrop.getError(data)
                        Logger.d(cropError)
                    }
                    ToastUtils.showToast(this,"裁剪图片失败")
                }
                REQUEST_SMALL_IMAGE_CUTTING -> {
                    //作判断防止异常闪退
                    if (data != null) {
                        setPicToView(data)
                    }
                }
                REQUEST_IMAGE_GET -> //从相册返回的数据
                    if (data != null) {
                        //得到图片的全路径
                        try {
                            val uri = data.data
                            startSmallPhotoZoom(uri!!)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                REQUEST_IMAGE_CAPTURE -> { //从相机返回的数据
                    // Reads icon.jpg from the external storage root, a different file from the one
                    // under filesDir.
                    val imageUri = Uri.fromFile(File(Environment.getExternalStorageDirectory().path + "/" + IMAGE_FILE_NAME))
                    startSmallPhotoZoom(imageUri)
                }
                // Only a non-empty nickname replaces the text. Saving happens later.
                UserNicknameInputActivity.NICKNAME_INPUT -> {
                    val nick = data?.getStringExtra("nick")
                    if(nick != null && (nick as CharSequence).isNotEmpty()){
                        activity_user_detail_name_tv.text = nick
                    }
                }
                // Code 0 stores the returned phone, or an empty string when the extra is absent,
                // and repaints. Code -1 clears the session and closes the screen, and other values
                // are only logged. A missing code extra reads as 0 through getIntExtra's default,
                // and a null intent skips the whole branch.
                REGISTER_ACION -> {
                  val code = data?.getIntExtra("code",0)
                    if(code != null){
                        if(code == 0){
                            Logger.d("0")
                            updateUserPhoneNumber(data?.getStringExtra("phone")?:"")
                            setUserInfo()
                        }else if(code == -1){
                            deleteLocalUserData()
                        }else{Logger.d("Other:"+code)}
                    }
                }
            }
        }
    }

    /**
     * Maps the displayed text back to a SexType. Anything other than the two exact strings, the
     * placeholder included, gives TYPE_UNKNOWN.
     */
    fun stringToSexType(current:String):SexType{
        var sexType:SexType = SexType.TYPE_UNKNOWN
        Logger.d("current:"+current)
        when(current){
            "女" ->{sexType = SexType.TYPE_WOMAN}
            "男" ->{sexType = SexType.TYPE_MAN}
        }
        return sexType
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // EasyPermissions then calls onPermissionsGranted or onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(
                requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsDenied(requestCode: Int, p: MutableList<String>) {
       Logger.d("onPermissionsDenied:" + requestCode + ":" + p.size)
        Logger.d(" denied:"+p)
    }

    /**
     * Any grant, whatever its request code, opens the picker.
     */
    override fun onPermissionsGranted(requestCode: Int, p: MutableList<String>) {
        Logger.d("onPermissionsGranted:" + requestCode + ":" + p.size)
        Logger.d(" granted:"+p)
        loadMatisse()
    }

    private inner class LocalReceiver : BroadcastReceiver() {
        /**
         * Takes the code string extra, or an empty string when it is absent, and passes it with
         * the session to registerWechat.
         */
        override fun onReceive(context: Context, intent: Intent) {
            Logger.d("User Detail:"+intent?.getStringExtra("code"))
            mPresenter.registerWechat(this@UserDetailActivity,ident,token,intent?.getStringExtra("code")?:"")
        }
    }

    /**
     * Undoes the registration and attach done in initView, so neither outlives the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
        mPresenter.detachView()
    }
}
