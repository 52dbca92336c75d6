package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * A page of the members of an e-library.
 */
data class MemberELibraryListModel(val data: List<Data>? = null, val meta: Meta? = null) : Serializable {

    /** One member. */
    data class Data(val id: String? = null, val name: String? = null, val membershipId: String? = null) : Serializable
}
