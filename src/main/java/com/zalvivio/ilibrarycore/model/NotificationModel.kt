package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * The notifications' count of those still unread.
 */
data class NotificationModel(val meta: Meta? = null) : Serializable
