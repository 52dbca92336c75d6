package com.zalvivio.core.utils

import android.content.Context
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Stops a GraphQL request with NoInternetException when the device has no network.
 */
class NetworkConnectionGraphQLInterceptor(private val context: Context) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        if (!isNetworkAvailable(context)) throw NoInternetException()
        return chain.proceed(chain.request())
    }
}
