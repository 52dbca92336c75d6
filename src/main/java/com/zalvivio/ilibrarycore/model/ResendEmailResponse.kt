package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * The answer of resending the verification e-mail.
 */
data class ResendEmailResponse(val data: MessageData? = null, val error: ErrorData? = null) : Serializable
