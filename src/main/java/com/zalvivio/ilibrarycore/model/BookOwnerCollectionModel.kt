package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * The e-libraries owning copies of a book.
 */
data class BookOwnerCollectionModel(val data: List<Data> = emptyList(), val meta: Meta? = null) : Serializable {

    /** One owning e-library. */
    data class Data(
        val id: String? = null,
        val name: String? = null,
        val logoUrl: String? = null,
        val qty: Int = 0,
        val availableQty: Int = 0,
        val eLibraryCategory: String? = null,
        val createdBy: String? = null
    ) : Serializable
}
