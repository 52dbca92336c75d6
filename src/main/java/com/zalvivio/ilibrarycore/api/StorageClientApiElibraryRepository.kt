/*
 * Sends multipart file uploads to the storage base URL, with the school, folder and optional id as
 * query parameters. The Bearer token and the Retrofit client are both fixed when an instance is
 * created, and uploadFile only adds the header to each call.
 */
package com.zalvivio.ilibrarycore.api

import com.zalvivio.core.api.DlsInterceptor
import com.zalvivio.core.app.MocoApp
import com.zalvivio.core.net.RetrofitHelper
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.ilibrarycore.model.UploadFileStorageClientModel
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * The storage client: avatar and post images are uploaded here, into a school's folder, and the
 * stored file's id comes back.
 */
class StorageClientApiElibraryRepository(baseUrl: String) {

    interface Service {
        @Multipart
        @POST("files")
        suspend fun uploadFile(
            @Query("school_id") schoolId: String?,
            @Query("folder") folder: String?,
            @Part file: MultipartBody.Part,
            @Query("id") id: String?,
            @Header("Authorization") auth: String
        ): Response<UploadFileStorageClientModel>
    }

    /**
     * Captured once at construction, so a token changed afterwards needs a new instance to take
     * effect.
     */
    private val tokenBearer = PreferenceManager.getInstance().getString("token", "")

    private val client = RetrofitHelper(baseUrl, DlsInterceptor(MocoApp.appContext), false)
        .create(Service::class.java)

    /**
     * Passes the arguments through in order and builds the Authorization value from the captured
     * token.
     */
    suspend fun uploadFile(schoolId: String?, folder: String?, file: MultipartBody.Part, id: String?) =
        client.uploadFile(schoolId, folder, file, id, "Bearer $tokenBearer")
}
