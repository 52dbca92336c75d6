package com.zalvivio.core.token

/**
 * An error answer of the server, {"error": {"message": "..."}}.
 */
data class ErrorModel(val error: Error) {
    data class Error(val message: String? = null)
}
