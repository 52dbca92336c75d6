package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * A schedule item shown in the landing page's "my schedule" row.
 */
data class Event(val title: String? = null) : Serializable
