package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * The answer of switching the signed-in account for the DLS sign-in.
 */
data class LoginSwitchModel(val data: MessageData? = null) : Serializable
