package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * The book categories (genres) offered in the book filter.
 */
data class FilterGenreModel(val data: List<Data>? = null, val meta: Meta? = null) : Serializable {

    /** One category; `select` tells whether it is chosen. */
    data class Data(
        val id: String? = null,
        val categoryName: String? = null,
        var select: Boolean = false
    ) : Serializable
}
