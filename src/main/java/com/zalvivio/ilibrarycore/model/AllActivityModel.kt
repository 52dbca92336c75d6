package com.zalvivio.ilibrarycore.model

import com.zalvivio.core.model.BaseModel

/**
 * One row of the landing page: its view [layout] (also its row type), its sort [order] and what
 * it shows ([list]).
 */
data class AllActivityModel(val layout: Int, val order: String, val list: Any?) : BaseModel() {

    override val viewType: Int
        get() = layout

    companion object
}
