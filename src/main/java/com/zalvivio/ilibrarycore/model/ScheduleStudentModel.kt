package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * A page of the participants of a training schedule.
 */
data class ScheduleStudentModel(val data: List<Data> = emptyList(), val meta: Meta? = null) : Serializable {

    /** One participant. */
    data class Data(val id: String? = null, val name: String? = null, val avatarUrl: String? = null) : Serializable
}
