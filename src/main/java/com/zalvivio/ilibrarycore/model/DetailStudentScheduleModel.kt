package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * The detail answer of one of the student's training schedules.
 */
data class DetailStudentScheduleModel(val data: Data = Data()) : Serializable {

    /** The schedule. */
    data class Data(
        val grade: String? = null,
        val subject: String? = null,
        val scheduleDate: String = "",
        val startTime: String = "",
        val studentCount: Int? = null,
        val bannerUrl: String? = null,
        val onlineMeetingUrl: String? = null,
        val notes: String? = null
    ) : Serializable
}
