package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * A page of news articles.
 */
data class ArticleListModel(val data: List<Data> = emptyList(), val meta: Meta? = null) : Serializable {

    /** One article. */
    data class Data(
        val id: String? = null,
        val newsTitle: String? = null,
        val newsAuthor: String? = null,
        val newsThumbnailUrl: String? = null,
        val newsContent: String? = null,
        val collectionId: String? = null,
        val epustakaId: String? = null
    ) : Serializable
}
