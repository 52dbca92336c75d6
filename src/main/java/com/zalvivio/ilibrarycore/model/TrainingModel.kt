package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * A page of trainings.
 */
data class TrainingModel(val data: List<Data> = emptyList(), val meta: Meta? = null) : Serializable {

    /** One training (or one of the user's training schedules). */
    data class Data(
        val id: String? = null,
        val status: String? = null,
        val bannerUrl: String? = null,
        val grade: String? = null,
        val subject: String? = null,
        val scheduleDate: String? = null,
        val startTime: String? = null
    ) : Serializable
}
