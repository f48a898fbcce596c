/*
 * Immutable Kotlin data classes that hold one server configuration with a status, message,
 * timestamp and flags, plus nested ping and transfer URLs, two ad entries, a user and an activity.
 * They carry values only, with no logic and no order of use.
 */
package com.telrirex.uuspeed.mvp.model.bean

data class ServerConfigBean(
    val status: Int,
    val data: Data,
    val message: String,
    val timestamp: Int,
    val need_use_code: Int,
    val need_update: Int,
    val ads:Ads,
    val myad:Myad,
    val mguser:Mguser,
    val activity:UActivity,
    val error_code: String,
    val v2Upload:Boolean
) {
    /**
     * Every field here is a non-null type, and the five URL lists sit beside a single ping_url.
     */
    data class Data(
        val ping_url: String,
        val upload_url: List<UploadUrl>,
        val upload_url2: List<UploadUrl2>,
        val upload_url3: List<UploadUrl3>,
        val download_url: List<DownloadUrl>,
        val download_url2: List<DownloadUrl2>,
        val last_update: String,
        val server_name: String,
        val device_id: String
    ){
        /**
         * The five URL entry classes have the same two fields but are distinct types, so an entry
         * from one list never equals one from another.
         */
        data class DownloadUrl2(
            val server_id: String,
            val url: String
        )
        data class DownloadUrl(
            val server_id: String,
            val url: String
        )
        data class UploadUrl3(
            val server_id: String,
            val url: String
        )
        data class UploadUrl2(
            val server_id: String,
            val url: String
        )
        data class UploadUrl(
            val server_id: String,
            val url: String
        )
    }

    /**
     * Dates stay as Strings and is_show as an Int; nothing here parses or checks them.
     */
    data class Ads(
        val start_date: String,
        val end_date: String,
        val link_url: String,
        val img_url: String,
        val is_show: Int
    )

    data class Myad(
        val is_show: Int,
        val img_min_url: String,
        val img_url: String,
        val link_url: String
    )

    data class Mguser(
        val id:String,
        val mobile: String,
        val status: Int
    )

    /**
     * start_time and end_time are plain Strings with no ordering enforced.
     */
    data class UActivity(
        val id:String,
        val name:String,
        val img_url:String,
        val link:String,
        val start_time:String,
        val end_time:String
    )
}
