package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * A page of the user's reading history.
 */
data class ShelfHistoryModel(val data: List<BookModel>? = null, val meta: Meta? = null) : Serializable
