package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * The roles a user can take.
 */
data class RoleModel(val data: List<Data> = emptyList(), val meta: Meta? = null) : Serializable {

    /** One role. */
    data class Data(val id: String = "", val attributes: Attributes = Attributes()) : Serializable
}
