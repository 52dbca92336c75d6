package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * The payment methods offered for a paid training or a donation: bank transfers and e-wallets.
 */
data class PaymentMethodListModel(val data: PaymentData = PaymentData()) : Serializable {

    /** The two groups of methods. */
    data class PaymentData(
        val bankTransfers: List<Method>? = null,
        val ewallets: List<Method>? = null
    ) : Serializable {

        /**
         * One payment method: its code ([paymentType], "bni_va"), kind ("Virtual Account") and
         * what it adds to a bill: a fixed fee, or else a percentage, and a tax on that fee.
         */
        data class Method(
            val displayName: String? = null,
            val paymentType: String? = null,
            val paymentMethod: String? = null,
            val iconUrl: String? = null,
            val adminFeeCurrency: Int = 0,
            val adminFeePercentage: Double = 0.0,
            val taxPercentage: Int = 0
        ) : Serializable
    }
}
