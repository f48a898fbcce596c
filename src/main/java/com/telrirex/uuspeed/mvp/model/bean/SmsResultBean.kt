/*
 * Holds an SMS result response with a string payload and error fields.
 */
package com.telrirex.uuspeed.mvp.model.bean

data class SmsResultBean(val status: Int,
                   val data:String,
                   val message:String,
                   val timestamp:Int,
                   val error_code:String)
