package com.zalvivio.ilibrarycore.model.local

import java.io.Serializable

/**
 * The reading progress of a PDF book, kept on the device.
 */
data class BookReadingTable(
    val userId: String,
    val bookId: String,
    val catalogTitle: String?,
    val lastPage: Int?,
    val totalPage: Int?
) : Serializable
