package com.zalvivio.ilibrarycore.model.eresource

import java.io.Serializable

/**
 * The sign-in URL of the national library's e-resources.
 */
data class EResourceModel(val data: Data? = null) : Serializable {

    /** The URL. */
    data class Data(val url: String? = null) : Serializable
}
