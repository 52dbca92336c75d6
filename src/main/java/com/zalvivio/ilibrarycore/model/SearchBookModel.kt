package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * A page of books found by a search.
 */
data class SearchBookModel(val data: List<BookModel>? = null, val meta: Meta? = null) : Serializable
