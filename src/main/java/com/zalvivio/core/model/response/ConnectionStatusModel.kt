package com.zalvivio.core.model.response

/**
 * The state of the connection to the library's server, as the DLS view model reports it and the
 * application keeps it.
 */
data class ConnectionStatusModel(val isConnected: Boolean = false)
