package com.telrirex.uuspeed.mvp.model.bean

/**
 * 描述：ads 字段bean
 */

 data class Ads(
    val start_date: String,
    val end_date: String,
    val link_url: String,
    val amount: Int,
    val is_show: Int
)
