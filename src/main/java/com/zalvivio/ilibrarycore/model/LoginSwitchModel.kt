package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * The answer of signing in on the school's local library server (DLS): the session there.
 */
data class LoginSwitchModel(val data: AuthResponse.Data? = null) : Serializable
