package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * A page of districts.
 */
data class DistrictModel(val data: List<Data?>? = null, val meta: Meta? = null) : Serializable {

    /** One district with its regency and province. */
    data class Data(
        val id: String? = null,
        val name: String? = null,
        val regencyName: String? = null,
        val provinceName: String? = null
    ) : Serializable
}
