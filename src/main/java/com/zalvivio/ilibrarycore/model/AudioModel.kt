package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * Related audios shown on the audio detail screen.
 */
data class AudioModel(val data: List<Data>? = null) : Serializable {

    /** One audio. */
    data class Data(val title: String? = null, val image_link: String? = null) : Serializable
}
