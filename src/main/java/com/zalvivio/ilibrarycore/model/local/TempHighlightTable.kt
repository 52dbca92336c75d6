package com.zalvivio.ilibrarycore.model.local

/**
 * A highlight (or note) kept on the device until it is sent to the server; page counts from 0.
 */
data class TempHighlightTable(
    val bookId: String?,
    val userId: String?,
    val type: Int?,
    val color: Int?,
    val page: Int,
    val index: Int?,
    val text: String?,
    val userNote: String?,
    val holdX: Float?,
    val holdY: Float?,
    val width: Float?,
    val height: Float?,
    val epubPageId: String?,
    val epubRangy: String?,
    val epubUUID: String?,
    val epubBookId: String?
)
