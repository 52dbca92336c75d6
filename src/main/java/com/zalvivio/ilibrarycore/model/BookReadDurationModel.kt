package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * Reading time spent on one page of a book.
 */
data class BookReadDurationModel(
    val bookId: String? = null,
    val userId: String? = null,
    val page: Int? = null,
    val duration: Int? = null
) : Serializable
