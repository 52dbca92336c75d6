package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * A user's profile: the signed-in user's own profile, or another reader's.
 */
data class ProfileModel(val data: Data? = null) : Serializable {

    /**
     * A user. Also the row of follower, following, donor and friend-suggestion lists, where
     * `followed`, `followId` and `userIsChecked` change as the user acts on the row.
     */
    data class Data(
        val id: String? = null,
        var name: String? = null,
        val email: String? = null,
        var phone: String? = null,
        var bio: String? = null,
        var address: String? = null,
        var gender: String? = null,
        var districtName: String? = null,
        val avatarUrl: String? = null,
        var followId: String? = null,
        var followed: Boolean = false,
        var userIsChecked: Boolean = false,
        val follower: Int? = null,
        val following: Int? = null,
        val borrowerType: String? = null,
        val copy: Int? = null,
        val organization: Organization? = null,
        val school: Organization? = null,
        val organizationCategory: String? = null,
        val role: Role? = null,
        val grade: Grade? = null,
        val gradeLevel: Int? = null,
        val greeting: Greeting? = null,
        val epustaka: List<EpustakaModel.Data>? = null
    ) : Serializable {

        /** The same state as [followed], under the name some screens write. */
        var isFollowed: Boolean
            get() = followed
            @JvmName("setIsFollowed")
            set(value) {
                followed = value
            }
    }

    /** The school or organization a user belongs to. */
    data class Organization(
        val id: String? = null,
        val organizationName: String? = null,
        val organizationCategory: String? = null,
        val logoUrl: String? = null,
        val isDefault: Boolean? = null
    ) : Serializable

    /** The user's role; its code decides the menus (301-316, 999). */
    data class Role(val roleCode: Int? = null) : Serializable

    /** The user's school grade. */
    data class Grade(val gradeName: String? = null) : Serializable

    /** The greeting shown once after sign-in. */
    data class Greeting(val title: String? = null, val message: String? = null) : Serializable
}
