/*
 * Describes a speed-test ranking response that Gson fills in from JSON, nested as an envelope
 * around Data. Data pairs Rows, a ranked list for each network category, with Me, the caller's own
 * entry for the same categories. The @SerializedName tags map the JSON keys "5g" to "2g" onto the
 * g5 to g2 fields, because Kotlin names cannot start with a digit.
 */
package com.telrirex.uuspeed.mvp.model.bean

import com.google.gson.annotations.SerializedName

data class NewTopRankBean(
    val status:         Int,

val data:           Data,
    val message: String,
    val timestamp: Int,
    val error_code: String
){

    data class Data(

        val rows: Rows,
        val me: Me
    ) {
        /**
         * One ranking entry, used both in the Rows lists and in Me. Rank, speeds, rate and
         * distance are held as strings, so sorting or arithmetic needs parsing first.
         */
        data class RankBean(
                val rank: String,
                val download_value: String,
                val upload_value: String,
                val rate:       String,
                val isp_name: String,
                val network: String,
                val time: String,
                val brand: String,
                val model: String,
                val distance: String,
                val device_name: String,
                val device_id: String,
                val is_me: Int = 0)

        /**
         * Uses the same six category keys as Rows, so Me.g4 is the caller's own entry for the
         * category ranked in Rows.g4.
         */
        data class Me(
                val all: RankBean,
                val wifi: RankBean,
                @SerializedName("5g")
                val g5: RankBean,
                @SerializedName("4g")
                val g4: RankBean,
                @SerializedName("3g")
                val g3: RankBean,
                @SerializedName("2g")
                val g2: RankBean)

        data class Rows(
                val all: List<RankBean>,
                val wifi: List<RankBean>,
                @SerializedName("5g")
                val g5: List<RankBean>,
                @SerializedName("4g")
                val g4: List<RankBean>,
                @SerializedName("3g")
                val g3: List<RankBean>,
                @SerializedName("2g")
                val g2: List<RankBean>)
    }
}
