package com.zalvivio.core.api

import android.content.Context
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.utils.NoInternetException
import com.zalvivio.core.utils.isNetworkAvailable
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import java.net.UnknownHostException

/**
 * Sends the app's REST requests to the server in use. In DLS mode (preference "mode" 2) they go
 * to the local library server at "dls_base_url_host" (same paths, its scheme, host and port);
 * otherwise (mode 1, online) to the address they were made for. Without a network a request
 * fails with NoInternetException; a host that cannot be resolved is answered with a 408 whose
 * message starts "Unable to resolve host", which the session refresh reads as a network problem.
 */
class DlsInterceptor(private val context: Context) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        if (!isNetworkAvailable(context)) throw NoInternetException()
        var request = chain.request()
        val preferences = PreferenceManager.getInstance()
        if (preferences.getInt("mode", 1) == 2) {
            val dls = preferences.getString("dls_base_url_host", "")?.toHttpUrlOrNull()
            if (dls != null) {
                val url = request.url.newBuilder()
                    .scheme(dls.scheme).host(dls.host).port(dls.port)
                    .build()
                request = request.newBuilder().url(url).build()
            }
        }
        return try {
            chain.proceed(request)
        } catch (e: UnknownHostException) {
            Response.Builder()
                .request(request)
                .protocol(Protocol.HTTP_1_1)
                .code(408)
                .message("Unable to resolve host \"${request.url.host}\"")
                .body("".toResponseBody(null))
                .build()
        }
    }
}
