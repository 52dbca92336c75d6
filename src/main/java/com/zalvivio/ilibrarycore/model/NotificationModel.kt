package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * A page of the user's notifications, with the count of those still unread.
 */
data class NotificationModel(val data: List<Data>? = null, val meta: Meta? = null) : Serializable {

    /** One notification. */
    data class Data(
        val id: String? = null,
        val title: String? = null,
        val message: String? = null,
        val isRead: Boolean = false
    ) : Serializable
}
