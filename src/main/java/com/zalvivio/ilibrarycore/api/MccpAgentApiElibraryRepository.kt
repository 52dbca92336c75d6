/*
 * Wraps one Retrofit endpoint on the agent base URL. The nested Service is built once per
 * instance, and bookBorrow forwards a JSON body with a Bearer header built from the stored token.
 */
package com.zalvivio.ilibrarycore.api

import com.google.gson.JsonObject
import com.zalvivio.core.api.DlsInterceptor
import com.zalvivio.core.app.MocoApp
import com.zalvivio.core.net.RetrofitHelper
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.ilibrarycore.model.BookBorrowModel
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * The MCCP agent API's repository, on the agent URL: borrowing a book from an e-library.
 */
class MccpAgentApiElibraryRepository(val baseUrl: String) {

    interface Service {
        @POST("books/borrow")
        suspend fun bookBorrow(@Body body: JsonObject?, @Header("Authorization") auth: String): Response<BookBorrowModel>
    }

    /**
     * Read once at construction, so a token saved later is not seen by this instance.
     */
    private val tokenBearer = PreferenceManager.getInstance().getString("token", "")

    /**
     * Created eagerly with DlsInterceptor on the app context, and every call from this instance
     * shares it.
     */
    private val client = RetrofitHelper(baseUrl, DlsInterceptor(MocoApp.appContext), false)
        .create(Service::class.java)

    /** body: epustaka_id, user_id, book_id, organization_id. */
    suspend fun bookBorrow(body: JsonObject?) = client.bookBorrow(body, "Bearer $tokenBearer")
}
