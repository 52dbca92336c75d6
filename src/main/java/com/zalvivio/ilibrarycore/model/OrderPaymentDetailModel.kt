package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * The payment of one order.
 */
data class OrderPaymentDetailModel(val data: Data = Data()) : Serializable {

    /** The payment: its status, amounts and how to pay. */
    data class Data(
        val paymentStatus: Int? = null,
        val transactionId: String = "",
        val transactionCode: String? = null,
        val invoiceUrl: String = "",
        val createdAt: String = "",
        val expiredAt: String? = null,
        val paymentType: String = "",
        val displayName: String = "",
        val iconUrl: String? = null,
        val amount: Int = 0,
        val discountAmount: Int = 0,
        val serviceFeeAmount: Int = 0,
        val taxAmount: Int = 0
    ) : Serializable
}
