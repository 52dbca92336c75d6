package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * A page of videos or audios.
 */
data class MoreMultimediaModel(val data: List<MediaModel>? = null, val meta: Meta? = null) : Serializable
