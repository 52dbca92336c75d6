package com.zalvivio.core.utils

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.zalvivio.core.model.response.ResponseHelper

/**
 * Posts ResponseHelper(code, value): set at once on the main thread (so results posted one after
 * another all reach the observers), posted to it from any other thread.
 */
fun MutableLiveData<ResponseHelper>.setResponse(code: Int, value: Any?) {
    val helper = ResponseHelper(code, value)
    if (Looper.myLooper() == Looper.getMainLooper()) this.value = helper else postValue(helper)
}

/**
 * Posts a successful Retrofit response's body under code. An error response throws ApiException
 * (its error body is left unread for the caller).
 */
fun MutableLiveData<ResponseHelper>.setRequest(response: retrofit2.Response<*>, code: Int) {
    if (!response.isSuccessful) {
        throw ApiException("Error Code: ${response.code()} ${response.message()}")
    }
    setResponse(code, response.body())
}

/**
 * Posts an Apollo response under code (the screens cast it to Response<X.Data> and read its data).
 * A response with GraphQL errors throws ApiException holding their messages.
 */
fun MutableLiveData<ResponseHelper>.setRequestGraph(
    response: com.apollographql.apollo.api.Response<*>,
    code: Int
) {
    if (response.hasErrors()) {
        throw ApiException(response.errors.orEmpty().joinToString("\n") { it.message })
    }
    setResponse(code, response)
}
