/*
 * Immutable record of an error code, message, integer status and timestamp, VIP indate and amount.
 */
package com.telrirex.uuspeed.mvp.model.bean

data class OrderQueryBean(
    val error_code: String,
    val message: String,
    val status: Int,
    val timestamp: Int,
    val vip_indate: String,
    val amount: String
)
