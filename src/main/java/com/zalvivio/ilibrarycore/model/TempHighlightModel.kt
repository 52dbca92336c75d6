package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * A highlight (or note) stored on the device, sent to the server when the book is opened again.
 */
data class TempHighlightModel(
    val bookId: String? = null,
    val userId: String? = null,
    val type: Int? = null,
    val color: Int? = null,
    val page: Int? = null,
    val index: Int? = null,
    val text: String? = null,
    val userNote: String? = null,
    val holdX: Float? = null,
    val holdY: Float? = null,
    val width: Float? = null,
    val height: Float? = null,
    val epubPageId: String? = null,
    val epubRangy: String? = null,
    val epubUUID: String? = null,
    val epubBookId: String? = null
) : Serializable
