package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * The `attributes` of an answer: a URL, a role name.
 */
data class Attributes(val url: String? = null, val role_name: String? = null) : Serializable
