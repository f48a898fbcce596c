/*
 * Status envelope whose data payload is a plain string, plus message and error code.
 */
package com.telrirex.uuspeed.mvp.model.bean

data class FeedbackResult(
    val status: Int,
    val data: String,
    val message: String,
    val timestamp: Int,
    val error_code: String
)
