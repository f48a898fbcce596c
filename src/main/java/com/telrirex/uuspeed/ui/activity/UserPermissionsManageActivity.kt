/*
 * Builds a settings screen that lets the user open the full permissions screen, open two help
 * pages in the web view activity and flip three on/off toggles. Each toggle mirrors a flag held on
 * UUSpeedApplication: initView loads the flag into the switch, and later user changes write
 * straight back to that flag. The two help links share one click handler, which builds an intent
 * with "url" and "title" extras for AdsWebviewActivity.
 */
package com.telrirex.uuspeed.ui.activity

import android.content.Intent
import android.view.View

import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.UUSpeedApplication
import com.telrirex.uuspeed.base.BaseActivity
import com.telrirex.uuspeed.mvp.model.bean.PermissionBean

import kotlinx.android.synthetic.main.activity_user_permissions_manage.*

import java.util.ArrayList

class UserPermissionsManageActivity : BaseActivity(),View.OnClickListener {

    val list: ArrayList<PermissionBean> = ArrayList<PermissionBean>()

    override fun start() {

    }

    override fun initData() {
        activity_main_toolbar_title.text = getString(R.string.user_permissionsm_manage_title)
        activity_main_toolbar_back.visibility = View.VISIBLE
        activity_main_toolbar_back.setOnClickListener { finish() }
        main_permissions_manage.setOnClickListener {
            startActivity(Intent(this, PermissionsManageActivity::class.java))
        }

        // Both help links are routed to onClick below rather than separate lambdas, so adding
        // another link means adding a branch there.
        privacy_policy_points.setOnClickListener(this)
        app_permissions_instructions.setOnClickListener(this)

    }

    override fun layoutId(): Int {
        return R.layout.activity_user_permissions_manage
    }

    override fun initView() {

        // Switch states are set before their listeners are attached, so these initial assignments
        // fire no callback and do not write the same values back.
        tb_notify.isChecked = UUSpeedApplication.user_manager_notify
        tb_bugly.isChecked = UUSpeedApplication.user_manager_bugly
        tb_count.isChecked = UUSpeedApplication.user_manager_count
        tb_notify.setOnCheckedChangeListener { buttonView, isChecked -> UUSpeedApplication.user_manager_notify = isChecked}
        tb_bugly.setOnCheckedChangeListener { buttonView, isChecked -> UUSpeedApplication.user_manager_bugly = isChecked}
        tb_count.setOnCheckedChangeListener { buttonView, isChecked -> UUSpeedApplication.user_manager_count = isChecked}

    }

    override fun onClick(v: View?) {

        // The intent is built up front but only started inside a matching branch; a click from any
        // other view id creates it and then drops it unused.
        val intent = Intent(this,AdsWebviewActivity::class.java)

        when(v?.id){
            com.telrirex.speed.R.id.privacy_policy_points -> {
                intent.putExtra("url","http://view.app-docs.example/static/html/announce_simp.html")
                intent.putExtra("title","隐私政策摘要")
                startActivity(intent)
            }
            com.telrirex.speed.R.id.app_permissions_instructions ->{
                intent.putExtra("url","http://view.app-docs.example/static/html/announce_app.html")
                intent.putExtra("title","应用权限说明")
                startActivity(intent)
            }

        }

    }

}
