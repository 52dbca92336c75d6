package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * A page of the books the user reviewed.
 */
data class ShelfReviewModel(val data: List<BookModel> = emptyList(), val meta: Meta? = null) : Serializable
