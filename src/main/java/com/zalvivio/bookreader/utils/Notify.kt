package com.zalvivio.bookreader.utils

/**
 * Sends [value] under [key] on the app's event bus (com.zalvivio.core.utils), where the reader's
 * screens listen.
 */
fun sendNotify(key: String, value: Any) = com.zalvivio.core.utils.sendNotify(key, value)
