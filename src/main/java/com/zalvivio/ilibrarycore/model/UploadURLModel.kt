package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * Where to upload a file.
 */
data class UploadURLModel(val data: Data? = null) : Serializable {

    /** The upload's id and its URL. */
    data class Data(val id: String? = null, val attributes: Attributes? = null) : Serializable
}
