package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * A page of the books of a donation program.
 */
data class DonationProgramBookModel(val data: List<BookModel> = emptyList(), val meta: Meta? = null) : Serializable
