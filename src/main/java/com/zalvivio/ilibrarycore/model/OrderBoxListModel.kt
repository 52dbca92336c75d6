package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * A page of the user's donation orders.
 */
data class OrderBoxListModel(val data: List<Data> = emptyList(), val meta: Meta? = null) : Serializable {

    /** One order: 0 still in the box, 1 waiting for payment, 2 payment being verified. */
    data class Data(val id: String? = null, val paymentStatus: Int? = null, val createdAt: String? = null) : Serializable
}
