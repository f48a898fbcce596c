/*
 * Holds a status response whose new-reply flag and last reply time are kept as strings.
 */
package com.telrirex.uuspeed.mvp.model.bean

data class NewReplyData(
        val status: Int,
        val data: String,
        val message: String,
        val timestamp: Int,
        val has_new_reply: String,
        val last_reply_time: String,
        val error_code: String
)
