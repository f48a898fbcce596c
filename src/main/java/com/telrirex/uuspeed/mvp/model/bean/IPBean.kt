/*
 * Read-only response record pairing error code, message, status and timestamp with a UData
 * payload.
 */
package com.telrirex.uuspeed.mvp.model.bean

/**
 * All five fields are required, since none has a default value.
 */
data class IPBean(val error_code: String, val message: String, val status: Int, val timestamp: Int, val data: UData)
