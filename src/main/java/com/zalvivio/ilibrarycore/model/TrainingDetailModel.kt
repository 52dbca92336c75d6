package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * The detail answer of one training.
 */
data class TrainingDetailModel(val data: Data) : Serializable {

    /** The training and its schedules. */
    data class Data(
        val id: String? = null,
        val grade: String? = null,
        val price: Int = 0,
        val bannerUrl: String? = null,
        val schedules: List<Schedule> = emptyList()
    ) : Serializable {

        /** One meeting of a training. */
        data class Schedule(
            val subject: String? = null,
            val notes: String? = null,
            val scheduleDate: String = "",
            val startTime: String = ""
        ) : Serializable
    }
}
