package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * The outside services (e-resources) offered on the landing page.
 */
data class ServiceModel(val data: List<Data>? = null) : Serializable {

    /** One service and the credentials it opens with. */
    data class Data(
        val id: String? = null,
        val title: String? = null,
        val link: String? = null,
        val description: String? = null,
        val cover: String? = null,
        val username: String? = null,
        val password: String? = null
    ) : Serializable
}
