package com.zalvivio.core.net

import com.apollographql.apollo.ApolloClient
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.utils.NetworkConnectionGraphQLInterceptor
import com.zalvivio.ilibrarycore.token.TokenAuthenticator
import okhttp3.OkHttpClient

/**
 * The GraphQL client of the server at baseUrl: each request passes interceptor and carries the
 * stored session token ("token") as a Bearer header, read when the request is sent. baseAuthUrl
 * is the auth server where an expired session is refreshed: a request refused with 401 is sent
 * again with the new token (TokenAuthenticator).
 */
@Suppress("FunctionName")
fun ApolloHelper(
    baseUrl: String,
    interceptor: NetworkConnectionGraphQLInterceptor,
    baseAuthUrl: String
): ApolloClient {
    val client = OkHttpClient.Builder()
        .addInterceptor(interceptor)
        .addInterceptor { chain ->
            val token = PreferenceManager.getInstance().getString("token", "")
            val request = if (token.isNullOrEmpty()) {
                chain.request()
            } else {
                chain.request().newBuilder().header("Authorization", "Bearer $token").build()
            }
            chain.proceed(request)
        }
        .authenticator(TokenAuthenticator(baseAuthUrl))
        .build()
    return ApolloClient.builder().serverUrl(baseUrl).okHttpClient(client).build()
}
