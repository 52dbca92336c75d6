package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * The schools of a regency.
 */
data class SchoolByRecencyModel(val data: List<Data> = emptyList(), val meta: Meta? = null) : Serializable {

    /** One school. */
    data class Data(val id: String = "", val name: String? = null) : Serializable
}
