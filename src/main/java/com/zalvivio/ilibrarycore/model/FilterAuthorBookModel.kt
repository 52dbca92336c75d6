package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * The authors offered in the book filter.
 */
data class FilterAuthorBookModel(val data: MutableList<Data>? = null, val meta: Meta? = null) : Serializable {

    /** One author; `select` tells whether it is chosen. */
    data class Data(val name: String? = null, var select: Boolean = false) : Serializable
}
