package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * The provinces.
 */
data class ProvinceModel(val data: List<Data> = emptyList(), val meta: Meta? = null) : Serializable {

    /** One province. */
    data class Data(val id: String? = null, val name: String? = null) : Serializable
}
