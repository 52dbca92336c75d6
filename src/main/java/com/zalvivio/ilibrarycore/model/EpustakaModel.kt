package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * An e-library (e-pustaka).
 */
data class EpustakaModel(val data: Data? = null, val meta: Meta? = null) : Serializable {

    /** The e-library, with the user's membership in it. */
    data class Data(
        val id: String? = null,
        val epustakaName: String? = null,
        val epustakaLogo: String? = null,
        val epustakaAbout: String? = null,
        val epustakaCategory: String? = null,
        val epustakaCatalogId: String? = null,
        val epustakaIsPrivate: Boolean = false,
        val hasJoin: Boolean = false,
        val memberStatus: Int? = null,
        val availableQty: Int? = null,
        val totalQty: Int? = null,
        val collectionCount: Int? = null,
        val copyCount: Int? = null,
        val memberCount: Int? = null,
        val shareUrl: String? = null
    ) : Serializable
}
