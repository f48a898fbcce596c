/*
 * Models the outcome of a login: a status code, message, timestamp, token and error code, plus a
 * nested record of the user's profile and device details. Both are data classes, so equality,
 * hashing, toString and copy are built from their constructor properties.
 */
package com.telrirex.uuspeed.mvp.model.bean

/**
 * Every property is read-only and non-null, so each value must be supplied when an instance is
 * built.
 */
data class LoginResultBean(
    val status: Int,
    val data: String,
    val message: String,
    val timestamp: Int,
    val token: String,
    val userInfo: UserInfo,
    val error_code: String
) {
    /**
     * All fields are Strings, including numeric-looking ones such as point, login_count and
     * vip_indate, so callers must convert them before doing arithmetic or comparisons.
     */
    data class UserInfo(
        val id: String,
        val nickname: String,
        val avatar: String,
        val mobile: String,
        val point: String,
        val device_id: String,
        val login_count: String,
        val login_status: String,
        val add_time: String,
        val last_login_time: String,
        val last_login_ip: String,
        val is_delete: String,
        val openid: String,
        val from_type: String,
        val beizhu: String,
        val uid: String,
        val sex: String,
        val birthday: String,
        val imei: String,
        val brand: String,
        val model: String,
        val soft_version: String,
        val os_type: String,
        val os_version: String,
        val area_id: String,
        val region_id: String,
        val city_id: String,
        val district_id: String,
        val reportCount: String,
        val reportUserCount: String,
        val vip_indate: String
    )
}
