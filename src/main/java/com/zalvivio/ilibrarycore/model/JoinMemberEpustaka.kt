package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * The answer of joining an e-library as a member.
 */
data class JoinMemberEpustaka(val data: MessageData? = null) : Serializable
