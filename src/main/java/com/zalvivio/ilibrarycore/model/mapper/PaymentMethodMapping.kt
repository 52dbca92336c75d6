package com.zalvivio.ilibrarycore.model.mapper

import java.io.Serializable

import com.zalvivio.ilibrarycore.model.PaymentMethodListModel

/**
 * A titled group of payment methods, as the payment method list shows them.
 */
data class PaymentMethodMapping(
    val title: String? = null,
    val list: List<PaymentMethodListModel.PaymentData.Method>? = null
) : Serializable
