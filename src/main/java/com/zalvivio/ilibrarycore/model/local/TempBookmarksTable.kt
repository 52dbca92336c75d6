package com.zalvivio.ilibrarycore.model.local

/**
 * A bookmark kept on the device until it is sent to the server.
 */
data class TempBookmarksTable(
    val bookId: String?,
    val userId: String?,
    val page: Int?,
    val bookmarkLabel: String?,
    val title: String?,
    val description: String?
)
