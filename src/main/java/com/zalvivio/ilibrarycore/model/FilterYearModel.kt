package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * A publication year offered in the book filter; `select` tells whether it is chosen.
 */
data class FilterYearModel(val year: String? = null, var select: Boolean = false) : Serializable
