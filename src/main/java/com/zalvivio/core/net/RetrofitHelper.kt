package com.zalvivio.core.net

import com.zalvivio.core.api.DlsInterceptor
import com.zalvivio.core.utils.log
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds Retrofit services for the server at baseUrl, with Gson and with interceptor on every
 * request; debug logs each request and its answer. id (the server's main address, given by a
 * client of its second address) and authUrl (the auth server, where an expired session is
 * refreshed) are kept for the session handling; they do not change the requests.
 */
class RetrofitHelper(
    val baseUrl: String,
    private val interceptor: DlsInterceptor,
    private val debug: Boolean,
    val id: String? = null,
    val authUrl: String? = null
) {

    fun <T> create(service: Class<T>): T = Retrofit.Builder()
        .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
        .client(client())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(service)

    private fun client(): OkHttpClient {
        val builder = OkHttpClient.Builder().addInterceptor(interceptor)
        if (debug) {
            builder.addInterceptor { chain ->
                val request = chain.request()
                val response = chain.proceed(request)
                log("RetrofitHelper", "${request.method} ${request.url} -> ${response.code}")
                response
            }
        }
        return builder.build()
    }
}
