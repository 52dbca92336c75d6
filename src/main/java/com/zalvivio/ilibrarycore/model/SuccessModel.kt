package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * A plain success answer.
 */
data class SuccessModel(val message: String? = null, val data: MessageData? = null) : Serializable
