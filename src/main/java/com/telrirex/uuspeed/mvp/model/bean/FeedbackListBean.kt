/*
 * Holds one page of feedback: status, message, paging fields and the entries listed in data.
 */
package com.telrirex.uuspeed.mvp.model.bean

data class FeedbackListBean(
        val status: Int,
        val data: List<Data>,
        val message: String,
        val timestamp: Int,
        val total: String,
        val last_reply_time: String,
        val page_size: Int,
        val error_code: String
)
{
    /**
     * Inside this class, List<Data> resolves to this nested type, not the top-level Data in the
     * same package.
     */
    data class Data(
            val fid: String,
            val date_time: String,
            val feedback_content: String,
            val reply_time: String,
            val is_reply: String,
            val reply_content: String
    )
}
