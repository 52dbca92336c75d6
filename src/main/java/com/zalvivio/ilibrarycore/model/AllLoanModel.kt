package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * One category row of the shelf: its view [type] (1 book, 2 video, 3 audio, else article), sort
 * [order] and content [list].
 */
data class AllLoanModel(val type: Int, val order: String, val list: Any?) : Serializable
