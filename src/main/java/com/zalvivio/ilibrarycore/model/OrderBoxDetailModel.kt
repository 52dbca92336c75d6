package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * The items of one donation order.
 */
data class OrderBoxDetailModel(val data: List<Data> = emptyList(), val meta: Meta? = null) : Serializable {

    /** One item: a number of copies of a book for an e-library. */
    data class Data(
        val orderType: String? = null,
        val orderObject: BookModel = BookModel(),
        val epustaka: EpustakaModel.Data = EpustakaModel.Data(),
        val numberOfCopy: Int = 0,
        val price: Int = 0,
        val discountAmount: Int = 0
    ) : Serializable
}
