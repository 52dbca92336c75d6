package com.zalvivio.core.utils

import java.io.IOException

/**
 * The server answered a request with an error (setRequest, setRequestGraph, the token refresh).
 */
class ApiException(message: String) : IOException(message)
