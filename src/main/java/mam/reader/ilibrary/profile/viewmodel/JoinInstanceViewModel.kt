/*
 * Sends a join request body through the REST repository and reports progress and the outcome on
 * `response`. It posts -1/true, then the call's result under `codeRequest` via `setRequest`, then
 * -1/false. On failure it posts code 0 first. `ApiException` and `NoInternetException` carry the
 * HTTP error body, and any other exception carries its message, or an empty string if there is
 * none.
 */
package mam.reader.ilibrary.profile.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.core.utils.ApiException
import com.zalvivio.core.utils.NoInternetException
import com.zalvivio.core.utils.setRequest
import com.zalvivio.core.utils.setResponse
import com.zalvivio.ilibrarycore.api.ApiELibraryRepository
import com.google.gson.JsonObject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class JoinInstanceViewModel(private val repository: ApiELibraryRepository) : ViewModel() {


    val response = MutableLiveData<ResponseHelper>()


    fun sendInstanceJoinRequest(codeRequest: Int, body: JsonObject): Job = viewModelScope.launch {
        response.setResponse(-1, true)
        // This local value shadows the `response` LiveData property. That is why the property is
        // written through `this@JoinInstanceViewModel` below.
        val response = repository.sendSchoolJoinRequest(body)
        try {
            this@JoinInstanceViewModel.response.setRequest(
                response,
                codeRequest
            )
            this@JoinInstanceViewModel.response.setResponse(-1, false)
        } catch (e: Exception) {
            // The two core exception types report the response's error body. Every other exception
            // reports its message text instead.
            when (e) {
                is ApiException, is NoInternetException -> {
                    this@JoinInstanceViewModel.response.setResponse(
                        0,
                        response.errorBody()!!
                    )
                }
                else -> {
                    this@JoinInstanceViewModel.response.setResponse(
                        0,
                        e.message ?: ""
                    )
                }
            }
            // Closes the -1/true posted at the start, matching the success path.
            this@JoinInstanceViewModel.response.setResponse(-1, false)
        }
    }
}
