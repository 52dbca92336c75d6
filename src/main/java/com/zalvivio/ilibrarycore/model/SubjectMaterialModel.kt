package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * The attachments (materials) of a training.
 */
data class SubjectMaterialModel(val data: List<Data>? = null, val meta: Meta? = null) : Serializable {

    /** One attachment. */
    data class Data(val materialName: String? = null, val materialUrl: String? = null) : Serializable
}
