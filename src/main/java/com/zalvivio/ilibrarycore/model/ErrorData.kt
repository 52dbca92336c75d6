package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * The `error` part of an auth server answer.
 */
data class ErrorData(
    val code: String? = null,
    val message: String? = null,
    val status: Int? = null
) : Serializable
