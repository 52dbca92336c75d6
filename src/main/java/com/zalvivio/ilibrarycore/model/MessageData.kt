package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * A `data` that holds only the server's message.
 */
data class MessageData(val message: String? = null) : Serializable
