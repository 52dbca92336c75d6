package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * A page of try-outs.
 */
data class TryOutListModel(val data: List<TryOutDetailModel> = emptyList(), val meta: Meta? = null) : Serializable
