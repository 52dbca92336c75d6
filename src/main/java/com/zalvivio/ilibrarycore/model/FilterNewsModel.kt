package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * A news category offered in the news filter; `select` tells whether it is chosen.
 */
data class FilterNewsModel(
    val categoryId: String? = null,
    val categoryName: String? = null,
    var select: Boolean = false
) : Serializable
