package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * A page of news categories.
 */
data class NewsCategoryModel(val data: List<Data>? = null, val meta: Meta? = null) : Serializable {

    /** One category. */
    data class Data(val id: String? = null, val name: String? = null) : Serializable
}
