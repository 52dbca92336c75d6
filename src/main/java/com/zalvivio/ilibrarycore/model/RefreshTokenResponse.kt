package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * The answer of a token refresh.
 */
data class RefreshTokenResponse(
    val accessToken: String? = null,
    val refreshToken: String? = null
) : Serializable
