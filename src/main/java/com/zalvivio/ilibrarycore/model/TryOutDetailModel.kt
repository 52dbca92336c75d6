package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * A try-out.
 */
data class TryOutDetailModel(
    val id: String? = null,
    val title: String? = null,
    val isFree: Boolean = false
) : Serializable
