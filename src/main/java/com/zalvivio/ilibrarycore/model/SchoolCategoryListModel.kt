package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * The school categories and their grades.
 */
data class SchoolCategoryListModel(val data: List<Data> = emptyList(), val meta: Meta? = null) : Serializable {

    /** One grade of a school category; `select` tells whether it is chosen. */
    data class Data(
        val id: String? = null,
        val schoolCategory: String? = null,
        val gradeName: String? = null,
        val gradeLevel: Int = 0,
        var select: Boolean = false
    ) : Serializable
}
