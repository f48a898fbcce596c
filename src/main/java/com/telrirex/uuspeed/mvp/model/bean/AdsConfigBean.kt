/*
 * Holds the parsed ad-configuration response: status, message, timestamp and error_code around a
 * data object whose rows list one entry per ad.
 */
package com.telrirex.uuspeed.mvp.model.bean

/**
 * 描述：广告配置bean
 */

 data class AdsConfigBean(
    val status: Int,
    val data: Data,
    val message: String,
    val timestamp: Int,
    val error_code: String
) {
    data class Data(
        val rows: List<Row>
    ) {
        /**
         * Each row stores several image URLs and its start and end times as strings.
         */
        data class Row(
            val id: String,
            val name: String,
            val img_url: String,
            val img_url_1: String,
            val img_url_2: String,
            val img_url_ios: String,
            val link_url: String,
            val start_time: String,
            val end_time: String,
            val app_market_from: String
        )
    }
}
