package com.zalvivio.core.utils

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File

/**
 * Request bodies for uploading a picture; a missing file gives an empty body.
 */
class RequestBodyParams {

    fun requestBody(file: File?): RequestBody =
        file?.asRequestBody(IMAGE) ?: ByteArray(0).toRequestBody(IMAGE)

    /** The picture as the "file" part of a multipart form. */
    fun requestMultipartBody(file: File?): MultipartBody.Part =
        MultipartBody.Part.createFormData("file", file?.name ?: "file", requestBody(file))

    private companion object {
        val IMAGE = "image/*".toMediaType()
    }
}
