/*
 * Holds a response's status, message, timestamp, error_code and comment_id.
 */
package com.telrirex.uuspeed.mvp.model.bean

 data class CommentBean(
    val error_code: String,
    val message: String,
    val status: Int,
    val timestamp: Int,
    val comment_id: Int
)
