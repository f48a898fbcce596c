/*
 * Wraps a list of Row values; equality compares the list contents.
 */
package com.telrirex.uuspeed.mvp.model.bean

data class FData(
    val rows: List<Row>
)
