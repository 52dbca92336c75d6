package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * A page of users: followers, followings, donors.
 */
data class UserFollowListModel(val data: List<ProfileModel.Data> = emptyList(), val meta: Meta? = null) : Serializable
