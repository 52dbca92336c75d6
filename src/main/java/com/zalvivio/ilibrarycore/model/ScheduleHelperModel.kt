package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * A schedule id and status handed to the schedule screens, with where they were opened from.
 */
data class ScheduleHelperModel(
    val id: String? = null,
    val status: String? = null,
    val loadFrom: Int? = null
) : Serializable
