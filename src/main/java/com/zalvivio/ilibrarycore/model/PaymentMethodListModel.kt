package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * The payment methods offered for a paid training: bank transfers and e-wallets.
 */
data class PaymentMethodListModel(val data: PaymentData = PaymentData()) : Serializable {

    /** The two groups of methods. */
    data class PaymentData(
        val bankTransfers: List<Method>? = null,
        val ewallets: List<Method>? = null
    ) : Serializable {

        /** One payment method. */
        data class Method(val displayName: String? = null) : Serializable
    }
}
