/*
 * Mutable record of one ping test: id, time, url, counts, and max, avg and min, all defaulting to
 * zero or empty.
 */
package com.telrirex.uuspeed.mvp.model.bean

data class PingTestHistoryData(
    var id: Long = 0,
    var time: Long = 0,
    var url: String = "",
    var loss: Int = 0,
    var send: Int = 0,
    var revice: Int = 0,
    var max: Int = 0,
    var avg: Int = 0,
    var min: Int = 0
)
