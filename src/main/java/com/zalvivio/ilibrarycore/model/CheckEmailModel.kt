package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * The answer of checking an e-mail address for the DLS sign-in.
 */
data class CheckEmailModel(val data: MessageData? = null) : Serializable
