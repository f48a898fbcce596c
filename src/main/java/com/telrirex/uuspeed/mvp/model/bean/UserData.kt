package com.telrirex.uuspeed.mvp.model.bean

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so an instance can be built with no arguments and all text starts
 * empty. Counts and times are strings needing parsing, and only reportUserCount and vip_indate
 * accept null. The login answer's userInfo keys name the fields (SerializedName); id is the
 * ObjectBox id, which that answer does not carry.
 */
data class UserData(
        @SerializedName("box_id") var id: Long = 0,
        var add_time: String = "",
        @SerializedName("area_id") var area_userident: String = "",

        var avatar: String = "",
        var beizhu: String = "",
        var birthday: String = "",
        var brand: String = "",
        @SerializedName("city_id") var city_userident: String = "",
        @SerializedName("device_id") var device_userident: String = "",
        @SerializedName("district_id") var district_userident: String = "",
        var from_type: String = "",
        @SerializedName("id") var userident: String = "",
        var imei: String = "",
        @SerializedName("is_delete") var delete: String = "",

        var last_login_ip: String = "",
        var last_login_time: String = "",
        var login_count: String = "",
        var login_status: String = "",

        var mobile: String = "",
        var model: String = "",
        var nickname: String = "",
        @SerializedName("openid") var openuserident: String = "",
        var os_type: String = "",
        var os_version: String = "",

        var point: String = "",

        @SerializedName("region_id") var region_userident: String = "",
        var reportCount: String = "",
        var reportUserCount: String? = "",
        var vip_indate: String? = "",

        var sex: String = "",
        var soft_version: String = "",

        @SerializedName("uid") var uuserident: String = ""
)
