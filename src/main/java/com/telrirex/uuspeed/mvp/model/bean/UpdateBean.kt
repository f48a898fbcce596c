/*
 * Wraps an update check response whose Int status matches SUCCESS_CODE, with version, download
 * link and message in the nested Data.
 */
package com.telrirex.uuspeed.mvp.model.bean

data class UpdateBean(
        val status: Int,
        val `data`: Data,
        val message: String,
        val timestamp: Int,
        val error_code: String,

){
    data class Data(
            val force_update: String,
            val server_version: String,
            val download_url: String,
            val update_message: String
    )
    /**
     * force_update is a String, so it needs converting before comparison with the Int
     * FORCE_UPDATE.
     */
    companion object {
        const val SUCCESS_CODE:Int=1
        const val FORCE_UPDATE:Int=1
    }
}
