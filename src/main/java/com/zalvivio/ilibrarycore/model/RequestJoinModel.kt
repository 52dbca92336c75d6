package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * The answer of a request to join an e-library.
 */
data class RequestJoinModel(val data: MessageData? = null) : Serializable
