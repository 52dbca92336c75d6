package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * The detail answer of one book.
 */
data class BookDetailModel(val data: BookModel) : Serializable
