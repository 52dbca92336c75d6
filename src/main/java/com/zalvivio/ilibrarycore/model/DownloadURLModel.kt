package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * Where to download a file.
 */
data class DownloadURLModel(val data: UploadURLModel.Data? = null) : Serializable
