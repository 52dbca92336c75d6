package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * A page of e-libraries.
 */
data class EpustakaListModel(val data: List<EpustakaModel.Data> = emptyList(), val meta: Meta? = null) : Serializable
