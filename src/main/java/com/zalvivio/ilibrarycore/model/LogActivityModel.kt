package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * The user's activity log.
 */
data class LogActivityModel(val data: List<Data>? = null) : Serializable {

    /** One entry: when, and what the user did. */
    data class Data(val time: String? = null, val activity: String? = null) : Serializable
}
