/*
 * Mutable triple of avg, min and max, each defaulting to zero.
 */
package com.telrirex.uuspeed.mvp.model.bean

data class PingValue(
    var avg: Int = 0,
    var min: Int = 0,
    var max: Int = 0
)
