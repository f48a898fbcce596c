/*
 * Holds a code-sending response with a string payload, numeric code and error fields.
 */
package com.telrirex.uuspeed.mvp.model.bean

data class SendCodeBean(val status: Int,
                   val data:String,
                   val message:String,
                   val timestamp:Int,
                   val code: Int,
                   val error_code:String)
