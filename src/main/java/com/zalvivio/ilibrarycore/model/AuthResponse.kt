package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * The answer of the auth server to login and registration.
 */
data class AuthResponse(val data: Data? = null, val error: ErrorData? = null) : Serializable {

    /** The signed-in account and its tokens. */
    data class Data(
        val id: String? = null,
        val email: String? = null,
        val organizationId: String? = null,
        val accessToken: String? = null,
        val refreshToken: String? = null,
        val message: String? = null
    ) : Serializable
}
