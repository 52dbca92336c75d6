package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * A video or an audio (podcast) item.
 */
data class MediaModel(
    val id: String? = null,
    val collectionId: String? = null,
    val epustakaId: String? = null,
    val mediaTitle: String? = null,
    val mediaDescription: String? = null,
    val mediaThumbnailUrl: String? = null,
    val mediaFileUrl: String? = null,
    val mediaDuration: Int? = null,
    val categoryName: String? = null,
    val createdAt: String? = null,
    val shareUrl: String? = null,
    val progress: Int? = null,
    val hasComment: Boolean = false,
    val related_media: List<MediaModel> = emptyList()
) : Serializable
