package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * The detail answer of one video or audio.
 */
data class DetailMultimediaModel(val data: MediaModel) : Serializable
