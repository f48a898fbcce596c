/*
 * Nested data classes model a medal-list response: a status, message and error-code envelope wraps
 * Data, which holds four MedalInfo groups, each listing MedalRow entries.
 */
package com.telrirex.uuspeed.mvp.model.bean

data class MedalListBean(
    val status: Int,
    val data: Data,
    val message: String,
    val timestamp: Int,
    val error_code: String)
     {
    /**
     * The four groups are var and can be reassigned after construction.
     */
    data class Data(
        var speed_medal: MedalInfo,
        var count_medal: MedalInfo,
        var region_medal: MedalInfo,
        var login_medal: MedalInfo){

        data class MedalInfo(
            var name: String,
            var medal_cls: Int,
            val row: List<MedalRow>) {

            data class MedalRow(
                val medal_lev: String,
                val add_time: String,
                val medal_rank: Int,
                val medal_total: Int
            )
        }
    }
}
