package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * One category row of a profile's shelf tabs: its view [type], sort [order] and content [list].
 */
data class AllShelfProfileModel(val type: Int, val order: String, val list: Any?) : Serializable
