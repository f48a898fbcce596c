/*
 * Holds a ranking response in which status, message, timestamp and error code wrap a Data payload
 * of ranked speed-test rows plus the caller's own entry.
 */
package com.telrirex.uuspeed.mvp.model.bean

data class TopRankBean(
    val status: Int,
    val data: Data,
    val message: String,
    val timestamp: Int,
    val error_code: String
){

    data class Data(
        val rows: List<Row>,
        val me: Me,
        val ctype: String
    ){

        /**
         * Rank, speeds, rate and distance all arrive as strings; is_me is the only integer, and 1
         * marks the caller's row.
         */
        data class Row(
            val rank: String, //排名
            val download_value: String, //下载速度(kb/s)
            val upload_value: String, //上传速度(kb/s)
            val rate: String, //下载速度超越百分比
            val isp_name: String, //网络运营商名称
            val network: String, //手机网络；wifi：WIFI网络
            val time: String, //测试时间
            val distance: String, //距离(米)
            val is_me: Int, //是否为自己的排名记录；0-否；1- 是
            val brand: String, //品牌
            val model: String, //型号
            val device_name: String // 设备名称
        )

        /**
         * Me repeats every Row field, so the caller's record is readable without scanning rows for
         * is_me equal to 1.
         */
        data class Me(
            val rank: String,
            val download_value: String,
            val upload_value: String,
            val rate: String,
            val isp_name: String,
            val network: String,
            val time: String,
            val distance: String,
            val is_me: Int,
            val brand: String, //品牌
            val model: String, //型号
            val device_name: String // 设备名称
        )
    }
}
