package com.zalvivio.core.net

import com.zalvivio.core.api.DlsInterceptor
import com.zalvivio.core.utils.log
import com.zalvivio.ilibrarycore.token.TokenAuthenticator
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds Retrofit services for the server at baseUrl, with Gson and with interceptor on every
 * request; debug logs each request and its answer. id (the server's main address, given by a
 * client of its second address) is kept for the session handling. With authUrl (the auth server),
 * a request refused with 401 has its session refreshed there and is sent again (TokenAuthenticator).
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
        authUrl?.let { builder.authenticator(TokenAuthenticator(it)) }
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
