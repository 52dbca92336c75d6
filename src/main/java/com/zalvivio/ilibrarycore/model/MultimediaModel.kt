package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * A page of video or audio categories.
 */
data class MultimediaModel(val data: List<Data>? = null, val meta: Meta? = null) : Serializable {

    /** One category. */
    data class Data(val categoryId: String? = null, val categoryName: String? = null) : Serializable
}
