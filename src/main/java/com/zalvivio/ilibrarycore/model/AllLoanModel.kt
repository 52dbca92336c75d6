package com.zalvivio.ilibrarycore.model

import com.zalvivio.core.model.BaseModel

/**
 * One category row of the shelf: its view [type] (1 book, 2 video, 3 audio, else article), sort
 * [order] and content [list]. Its row's view type is its type.
 */
data class AllLoanModel(val type: Int, val order: String, val list: Any?) : BaseModel() {
    override val viewType: Int
        get() = type
}
