package com.telrirex.uuspeed.mvp.model.bean

/**
 * 历史数据
 */
data class HistoryData(
    var id: Long = 0L,
    var time: Long = 0,            //时间戳
    var type: String = "UNKNOWN",
    var ping: Double = 0.0,        //PING值
    var up: Double = 0.0,          //上传速度
    var down: Double = 0.0,        //下载速度
    var longitude: Float = 0f,     //经度
    var latitude: Float = 0f,      //纬度
    var netType: String = "UNKNOWN",
    var netName: String = "",
    var netSignal: Int = 99,
    var lac: Int = 0,              //位置区码(lac)
    var cid: Int = 0,              //基站编号(cid)
    var rank: Long = 0,
    var server: String = "UNKNOWN", //测速服务器
    var share_url: String = "UNKNOWN",
    var update: Int = 0,
    var rate: Double = 0.0,
    var score: Long = 0,           //分值
    var addr: String = "UNKNOWN",
    var server_status: String = "UNKNOWN",
    var operator: String = "",
    var rdid: Int = -1,
    var event_status: Int = 0,
    var animate: Int = 4,
    var outer_ip: String = "UNKNOWN",
    var inner_ip: String = "UNKNOWN",
    var tik: Double = 0.0,
    var loss: Double = 0.0,
    var show_server: String? = "互联网服务器"
)
