package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * The answer of a donation: the invoice to pay.
 */
data class AddDonationModel(val data: Data = Data()) : Serializable {

    /** The invoice. */
    data class Data(val invoiceUrl: String? = null) : Serializable
}
