/*
 * Status envelope whose data is an FData holding a list of rows.
 */
package com.telrirex.uuspeed.mvp.model.bean

data class FootmarkBean(
    val data: FData,
    val error_code: String,
    val message: String,
    val status: Int,
    val timestamp: Int
)
