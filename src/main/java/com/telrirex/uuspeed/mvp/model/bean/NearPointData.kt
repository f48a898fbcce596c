/*
 * Holds a status response that wraps a list of point records, each with coordinates, speed
 * measurements and place, network and server details.
 */
package com.telrirex.uuspeed.mvp.model.bean

data class NearPointData(
        val status: Int,
        val data: List<Data>,
        val message: String,
        val timestamp: Int,
        val near_distance: Int,
        val error_code: String
) {
    /**
     * Coordinates, distance and the ping, download and upload values are all Strings, so callers
     * must parse them before doing arithmetic.
     */
    data class Data(
            val rdid: String,
            val lat: String,
            val lng: String,
            val ping_value: String,
            val download_value: String,
            val upload_value: String,
            val test_time: String,
            val device_network: String,
            val rate: String,
            val isp_id: String,
            val test_address: String,
            val device_name: String,
            val distance: String,
            val rank: String,
            val server_name: String,
            val isp_name: String
    )
}
