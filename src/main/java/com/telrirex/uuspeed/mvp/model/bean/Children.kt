package com.telrirex.uuspeed.mvp.model.bean

/**
 * 描述：children 字段bean
 */

data class Children(
        val id: String,
        val name: String,
        val total: String
)
