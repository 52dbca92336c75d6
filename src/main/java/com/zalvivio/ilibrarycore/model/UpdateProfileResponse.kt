package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * The answer of the auth server to a profile update.
 */
data class UpdateProfileResponse(val data: MessageData? = null, val error: ErrorData? = null) : Serializable
