package com.zalvivio.core.model

import java.io.Serializable

/**
 * Base of the list items held by a BaseRecyclerAdapter. An item that needs its own kind of row
 * overrides viewType; every other item is an ordinary row (-1).
 */
abstract class BaseModel : Serializable {
    open val viewType: Int
        get() = -1
}
