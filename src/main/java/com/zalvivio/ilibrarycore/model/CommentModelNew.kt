package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * A page of comments.
 */
data class CommentModelNew(val data: List<Comment>? = null, val meta: Meta? = null) : Serializable
