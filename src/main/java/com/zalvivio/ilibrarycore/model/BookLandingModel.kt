package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * The book categories of the landing page.
 */
data class BookLandingModel(val data: List<Data> = emptyList(), val meta: Meta? = null) : Serializable {

    /** One category. */
    data class Data(val category_id: String? = null, val category_name: String? = null) : Serializable
}
