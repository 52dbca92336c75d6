package com.zalvivio.ilibrarycore.model

import com.zalvivio.core.model.BaseModel
import java.io.Serializable

/**
 * A page of the timeline (feed): posts, recommendations, reviews, books and media.
 */
data class TimelineModel(val data: List<Data> = emptyList(), val meta: Meta? = null) : Serializable {

    /**
     * One feed item; its like and comment counters change as the user acts on it. [type] is the
     * kind of item, which picks its row in the timeline list.
     */
    data class Data(
        val id: String? = null,
        val type: Int? = null,
        val message: String? = null,
        val senderType: String? = null,
        val sender: Sender? = null,
        val createdAt: String? = null,
        val shareLink: String? = null,
        var hasLike: Boolean? = null,
        var totalLike: Int? = null,
        val hasComment: Boolean? = null,
        val totalComment: Int? = null,
        val book: BookModel? = null,
        val review: Review? = null,
        val multimedia: MediaModel? = null,
        val post: Post? = null,
        val recommendationTarget: List<Target>? = null
    ) : BaseModel() {

        override val viewType: Int
            get() = type ?: -1

        companion object
    }

    /** The user or school that sent a feed item. */
    data class Sender(
        val id: String? = null,
        val name: String? = null,
        val avatarUrl: String? = null,
        val logoUrl: String? = null
    ) : Serializable

    /** A review in the feed. */
    data class Review(val ratingComment: String? = null, val book: BookModel? = null) : Serializable

    /** A user's own post. */
    data class Post(val message: String? = null, val imageUrl: String? = null) : Serializable

    /** A user a recommendation was sent to. */
    data class Target(val name: String? = null) : Serializable
}
