package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * A page of teachers.
 */
data class TeacherListModel(val data: List<Data> = emptyList(), val meta: Meta? = null) : Serializable {

    /** One teacher; `followId` and `isFollowed` change as the user follows. */
    data class Data(
        val id: String? = null,
        val name: String? = null,
        val avatarUrl: String? = null,
        var followId: String? = null,
        var isFollowed: Boolean? = null
    ) : Serializable
}
