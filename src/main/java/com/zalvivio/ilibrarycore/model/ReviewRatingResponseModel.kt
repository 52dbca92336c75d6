package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * The answer of sending a review.
 */
data class ReviewRatingResponseModel(val data: MessageData? = null) : Serializable
