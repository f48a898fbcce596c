/*
 * Record of an id and two names, all defaulted; only id can be reassigned.
 */
package com.telrirex.uuspeed.mvp.model.bean

data class Person(
    var id:Long = 0,
    val firstName:String = "",
    val lastName:String = ""
)
