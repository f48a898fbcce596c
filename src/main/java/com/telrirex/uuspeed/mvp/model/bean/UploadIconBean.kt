/*
 * Immutable record of an integer status and timestamp plus four text fields.
 */
package com.telrirex.uuspeed.mvp.model.bean

data class UploadIconBean(
    val status: Int,
    val data: String,
    val message: String,
    val timestamp: Int,
    val avatar: String,
    val error_code: String
)
