/*
 * Holds a response envelope: a status, message, timestamp and error code around one nested Data
 * record, which carries test figures, share details and an Ads record.
 */
package com.telrirex.uuspeed.mvp.model.bean

data class RankResultBean(
    val status: Int,
    val `data`: Data,
    val message: String,
    val timestamp: Int,
    val error_code: String
) {
    /**
     * All properties except animate are var, so they can be changed after construction; equals and
     * hashCode read their current values.
     */
    data class Data(

        var ip: String,
        var rate: String,
        var test_count: Int,
        var test_user_count: Int,
        var ads: Ads,
        var rdid: Int,
        val animate: String,
        var event_status: Int,
        var event_open_share: Int,
        var percent: String,
        var isp_name: String,
        var rank: String,
        var test_time: String,
        var share_url: String,
        var test_address: String,
        var device_name: String,
        var red_packet_token: String
    ) {
        /**
         * Each Data holds exactly one Ads; amount and is_show are plain Ints with no range check.
         */
        data class Ads(
            var start_date: String,
            var end_date: String,
            var link_url: String,
            var amount: Int,
            var is_show: Int
        )
    }
}
