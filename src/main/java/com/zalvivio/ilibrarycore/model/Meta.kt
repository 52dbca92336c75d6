package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * Paging information of a list answer: the total count and the counters some lists add.
 */
data class Meta(
    val total: Int? = null,
    val hasUserRatedBefore: Boolean? = null,
    val unreadNotificationCount: Int? = null
) : Serializable
