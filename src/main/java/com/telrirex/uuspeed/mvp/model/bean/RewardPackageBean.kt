/*
 * Envelope pairing a list of RPData records with status and error fields.
 */
package com.telrirex.uuspeed.mvp.model.bean

data class RewardPackageBean(
    val `data`: List<RPData>,
    val error_code: String,
    val message: String,
    val status: Int,
    val timestamp: Int
)
