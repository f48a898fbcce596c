/*
 * Carries a payment order response: status and message, plus appid, partner id, prepay id, nonce,
 * timestamp and sign.
 */
package com.telrirex.uuspeed.mvp.model.bean

import com.google.gson.annotations.SerializedName

data class UnifiedOrderBean(
		val appid: String,
		val data: String,
		val error_code: String,
		val message: String,
		val noncestr: String,
		@SerializedName("package")
		val wxpackage: String,
		val partnerid: String,
		val prepayid: String,
		val sign: String,
		val status: Int,
		val timestamp: Int
)
