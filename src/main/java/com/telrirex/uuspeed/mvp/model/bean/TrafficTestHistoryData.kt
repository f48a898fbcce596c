/*
 * Mutable record of one traffic test; every field has a default, so it can be built empty.
 */
package com.telrirex.uuspeed.mvp.model.bean

class TrafficTestHistoryData (
    var id: Long = 0,
    var time: Long = 0,
    var ip: String = "",
    var isp: String = "",
    var countTime: Long = 0,
    var totalTraffic: Double = 0.0,
    var speed: String = "",
    var unit:Int = 0
)
