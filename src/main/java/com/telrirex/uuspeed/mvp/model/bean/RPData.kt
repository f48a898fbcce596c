/*
 * Immutable record of ten fields, all strings, even price, duration, the times and deleted.
 */
package com.telrirex.uuspeed.mvp.model.bean

data class RPData(
    val id: String,
    val name: String,
    val price: String,
    val duration: String,
    val indate: String,
    val create_time: String,
    val update_time: String,
    val opt_uid: String,
    val remark: String,
    val deleted: String
)
