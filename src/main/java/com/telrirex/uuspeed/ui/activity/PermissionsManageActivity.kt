/*
 * Lists the permissions the app uses and lets the user act on each one. initView rebuilds the list
 * and attaches a new PermissionListAdapter; tapping a row either opens the system app-details
 * settings, when the permission is already granted, or asks for it directly. After any permission
 * result, initView runs again so the row statuses are rebuilt from the current grant state.
 */
package com.telrirex.uuspeed.ui.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.base.BaseActivity
import com.telrirex.uuspeed.mvp.model.bean.PermissionBean

import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest

/**
 * 权限管理
 */
class PermissionsManageActivity : BaseActivity(), AdapterView.OnItemClickListener {
    /**
     * Shared between initView, which fills it, and onItemClick, which reads the tapped row by
     * position.
     */
    val list = ArrayList<PermissionBean>()

    override fun initData() {
        (findViewById<View>(R.id.activity_main_toolbar_title) as TextView).text = getString(R.string.permissionsm_anage_title)
        (findViewById<View>(R.id.activity_main_toolbar_back) as LinearLayout).visibility = View.VISIBLE
        (findViewById<View>(R.id.activity_main_toolbar_back) as LinearLayout).setOnClickListener { finish() }
    }

    override fun start() {

    }

    override fun layoutId(): Int = R.layout.activity_permissions_manage

    override fun initView() {
        // Clearing first keeps repeated initView calls, such as after a permission result, from
        // adding duplicate rows.
        list.clear()
        list.add(PermissionBean(Manifest.permission.ACCESS_COARSE_LOCATION, "允许测网速访问" + "位置信息权限", "用于网速测试、查看附近网速"))
        list.add(PermissionBean(Manifest.permission.READ_EXTERNAL_STORAGE, "允许测网速访问" + "设备存储卡权限", "用于个人头像设置时上传/保存头像图片"))
        (findViewById<View>(R.id.listView) as ListView).adapter = PermissionListAdapter(this, list)
        (findViewById<View>(R.id.listView) as ListView).onItemClickListener = this
    }

    fun OpenAppSetting(context: Context) {
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        // The "package" scheme URI points the settings screen at this app's own entry.
        intent.data = Uri.fromParts("package", context.packageName, null)
        context.startActivity(intent)
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // A granted permission cannot be withdrawn from inside the app, so a tap on a granted row
        // sends the user to system settings instead.
        if (EasyPermissions.hasPermissions(this, list[position].permission)) {
            OpenAppSetting(this);
            return;
        }
        //没有权限
        PermissionRequest.Builder(this, 10096, list[position].permission).build().helper.directRequestPermissions(10096, list[position].permission)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Rebuilding the list after super makes each row's status reflect the user's answer; the
        // result is then handed to EasyPermissions with this activity as its receiver.
        initView()
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

}
