/*
 * Immutable record of one test result; rate, percent and rank stay strings, and ads comes as a
 * nested Ads value.
 */
package com.telrirex.uuspeed.mvp.model.bean

data class Data(
    val rate: String,
    val ads: Ads,
    val rdid: Int,
    val animate: String,
    val event_status: Int,
    val event_open_share: Int,
    val percent: String,
    val isp_name: String,
    val rank: String,
    val test_time: String,
    val share_url: String,
    val test_address: String,
    val device_name: String
)
