/*
 * Immutable record of ten text fields, held in lists by VIPPackageBean; equality compares all ten.
 */
package com.telrirex.uuspeed.mvp.model.bean

data class VData(
    val create_time: String,
    val deleted: String,
    val duration: String,
    val id: String,
    val indate: String,
    val name: String,
    val opt_uid: String,
    val price: String,
    val remark: String,
    val update_time: String
)
