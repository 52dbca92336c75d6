package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * The regencies of a province.
 */
data class RegencyModel(val data: List<Data> = emptyList(), val meta: Meta? = null) : Serializable {

    /** One regency. */
    data class Data(val id: String? = null, val name: String? = null) : Serializable
}
