package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * A bookmark stored on the device, sent to the server when the book is opened again.
 */
data class TempBookmarksModel(
    val bookId: String? = null,
    val userId: String? = null,
    val page: Int? = null,
    val bookmarkLabel: String? = null,
    val title: String? = null,
    val description: String? = null
) : Serializable
