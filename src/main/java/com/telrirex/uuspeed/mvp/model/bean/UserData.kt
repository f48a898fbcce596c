package com.telrirex.uuspeed.mvp.model.bean

/**
 * Every parameter has a default, so an instance can be built with no arguments and all text starts
 * empty. Counts and times are strings needing parsing, and only reportUserCount and vip_indate
 * accept null.
 */
data class UserData(
        var id: Long = 0,
        var add_time: String = "",
        var area_userident: String = "",

        var avatar: String = "",
        var beizhu: String = "",
        var birthday: String = "",
        var brand: String = "",
        var city_userident: String = "",
        var device_userident: String = "",
        var district_userident: String = "",
        var from_type: String = "",
        var userident: String = "",
        var imei: String = "",
        var delete: String = "",

        var last_login_ip: String = "",
        var last_login_time: String = "",
        var login_count: String = "",
        var login_status: String = "",

        var mobile: String = "",
        var model: String = "",
        var nickname: String = "",
        var openuserident: String = "",
        var os_type: String = "",
        var os_version: String = "",

        var point: String = "",

        var region_userident: String = "",
        var reportCount: String = "",
        var reportUserCount: String? = "",
        var vip_indate: String? = "",

        var sex: String = "",
        var soft_version: String = "",

        var uuserident: String = ""
)
