package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * One review of a book.
 */
data class DetailRatingAndReviewModel(val data: Data? = null) : Serializable {

    /** The review. */
    data class Data(
        val id: String = "",
        val sender: RatingReviewModel.Sender = RatingReviewModel.Sender(),
        val ratingComment: String? = null,
        val ratingLevel: Int? = null
    ) : Serializable
}
