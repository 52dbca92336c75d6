package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * The answer of opening a session.
 */
data class SessionModel(val data: MessageData? = null) : Serializable
