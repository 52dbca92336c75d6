package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * A comment on a video or an audio.
 */
data class Comment(
    val id: String? = null,
    var comment: String? = null,
    var hasReport: Boolean? = null,
    val sender: Sender? = null
) : Serializable {

    /** The writer of a comment. */
    data class Sender(val id: String? = null, val name: String? = null) : Serializable
}
