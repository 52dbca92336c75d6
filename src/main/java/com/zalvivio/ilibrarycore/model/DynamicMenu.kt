package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * The profile menu entries.
 */
data class DynamicMenu(val data: List<Data>? = null) : Serializable {

    /**
     * One entry: a drawable [icon], its key [type] (also read as [name]), a string resource
     * [title] (also read as [displayName]) and what it opens ([load_type]).
     */
    data class Data(
        val icon: Int = 0,
        val type: String? = null,
        val title: Int = 0,
        val load_type: Int = 0
    ) : Serializable {
        val name: String? get() = type
        val displayName: Int get() = title
    }
}
