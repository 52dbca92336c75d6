package com.zalvivio.core.utils

import java.io.IOException

/**
 * A request was not sent because the device has no network. An IOException, so OkHttp hands it
 * to the caller of the request.
 */
class NoInternetException(message: String = "Tidak ada koneksi internet") : IOException(message)
