package com.zalvivio.ilibrarycore.model.local

import java.io.Serializable

/**
 * Where playback of a video or audio stopped, kept on the device.
 */
data class MediaTable(
    val id: String,
    val mediaCurrentProgressPlay: Long,
    val mediaCurrentWindowPlay: Int,
    val mediaMaxProgressPlay: Long
) : Serializable
