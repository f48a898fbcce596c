/*
 * Immutable record wrapping a VData list with status, timestamp, message and error code.
 */
package com.telrirex.uuspeed.mvp.model.bean

data class VIPPackageBean(
    val data: List<VData>,
    val error_code: String,
    val message: String,
    val status: Int,
    val timestamp: Int
)
