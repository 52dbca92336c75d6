package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * The answer of the storage server to an upload: the stored object's id.
 */
data class UploadFileStorageClientModel(val objId: String = "") : Serializable
