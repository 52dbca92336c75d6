package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * The answer of a password reset request.
 */
data class ResetPasswordResponse(val data: MessageData? = null, val error: ErrorData? = null) : Serializable
