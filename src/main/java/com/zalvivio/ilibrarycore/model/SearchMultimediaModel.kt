package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * A page of audios or videos found by a search.
 */
data class SearchMultimediaModel(val data: List<Data>? = null, val meta: Meta? = null) : Serializable {

    /** One result. */
    data class Data(val id: String? = null, val mediaTitle: String? = null) : Serializable
}
