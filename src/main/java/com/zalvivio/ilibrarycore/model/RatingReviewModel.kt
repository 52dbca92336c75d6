package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * A page of the ratings and reviews of a book.
 */
data class RatingReviewModel(val data: List<Data> = emptyList(), val meta: Meta? = null) : Serializable {

    /** One review. */
    data class Data(
        val id: String = "",
        val sender: Sender = Sender(),
        val ratingComment: String = "",
        val ratingLevel: Float = 0f
    ) : Serializable

    /** The writer of a review. */
    data class Sender(val id: String? = null, val name: String? = null, val avatarUrl: String? = null) : Serializable
}
