package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * A page of books (category lists, recommendations, donations).
 */
data class BookMoreModel(val data: List<BookModel> = emptyList(), val meta: Meta? = null) : Serializable
