/*
 * Checks setRequest, an extension on MutableLiveData<ResponseHelper>. A successful Retrofit
 * response sets the value synchronously, carrying the request code and the body. An error response
 * instead throws ApiException and leaves the value null.
 */
package com.zalvivio.core.utils

import androidx.lifecycle.MutableLiveData
import com.zalvivio.core.app.MocoApp
import com.zalvivio.core.model.response.ResponseHelper
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Response

/** What a view model's LiveData holds after a request. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MocoApp::class)
class RequestResultTest {

    @Test
    fun aSuccessfulResponsePostsItsBodyUnderTheRequestCode() {
        val live = MutableLiveData<ResponseHelper>()
        // The value is read straight after the call, so it must be set synchronously, not posted.
        live.setRequest(Response.success(listOf("buku")), 3)
        assertEquals(3, live.value!!.code)
        assertEquals(listOf("buku"), live.value!!.response)
    }

    @Test
    fun anErrorResponseThrowsApiExceptionAndPostsNothing() {
        val live = MutableLiveData<ResponseHelper>()
        // A 401 error with a JSON body and no media type.
        val error = Response.error<Any>(401, "{\"error\":{\"message\":\"Token kedaluwarsa\"}}".toResponseBody(null))
        val thrown = assertThrows(ApiException::class.java) { live.setRequest(error, 3) }
        // The message combines the HTTP code with the error response's message,
        // "Response.error()".
        assertEquals("Error Code: 401 Response.error()", thrown.message)
        assertNull(live.value)
        // The error body is left for the view model, which posts it under code 0.
        assertEquals("{\"error\":{\"message\":\"Token kedaluwarsa\"}}", error.errorBody()!!.string())
    }
}
