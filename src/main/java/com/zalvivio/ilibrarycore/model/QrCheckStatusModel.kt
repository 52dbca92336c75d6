package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * Whether the content behind a scanned QR code is active.
 */
data class QrCheckStatusModel(val data: Data = Data()) : Serializable {

    /** The status. */
    data class Data(val isActive: Boolean = false) : Serializable
}
