package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * One row of the landing page: its view [layout], its sort [order] and what it shows ([list]).
 */
data class AllActivityModel(val layout: Int, val order: String, val list: Any?) : Serializable {
    companion object
}
