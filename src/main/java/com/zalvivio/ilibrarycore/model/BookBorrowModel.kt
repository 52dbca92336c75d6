package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * The answer of a borrow request.
 */
data class BookBorrowModel(
    val code: String? = null,
    val message: String? = null,
    val data: Data? = null
) : Serializable {

    /** The loan: whether the user borrows the book now or did before, and how to open it. */
    data class Data(
        val hasBorrow: Boolean = false,
        val hasBorrowBefore: Boolean? = null,
        val epustaka: EpustakaModel.Data? = null,
        val epustakaId: String? = null,
        val urlFile: String? = null,
        val bookId: String? = null,
        val borrowKey: String? = null
    ) : Serializable
}
