package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * The user's current loans.
 */
data class LoanModel(val data: List<BookModel> = emptyList(), val meta: Meta? = null) : Serializable
