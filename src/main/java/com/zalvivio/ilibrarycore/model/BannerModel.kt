package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * The banners of the home page.
 */
data class BannerModel(val data: List<Data>? = null) : Serializable {

    /** One banner. */
    data class Data(val imageUrl: String? = null) : Serializable
}
