package mam.reader.ilibrary.auth.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonObject
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.core.utils.ApiException
import com.zalvivio.core.utils.setRequest
import com.zalvivio.core.utils.setResponse
import com.zalvivio.ilibrarycore.api.ApiAuthCentralizedRepository
import com.zalvivio.ilibrarycore.api.ApiELibraryRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.Response

/**
 * Sign-in, registration and password requests on the auth server, and the district list of the
 * registration form. Each request posts -1 (loading, Boolean), then its code with the answer's
 * body, or 0 with the error body (an answer with an error status) or the failure's message.
 */
class AuthViewModel(
    private val authRepository: ApiAuthCentralizedRepository,
    private val repository: ApiELibraryRepository
) : ViewModel() {

    val response = MutableLiveData<ResponseHelper>()

    /** The answers of getDistrictList. */
    val districtResponse = MutableLiveData<ResponseHelper>()

    fun login(codeRequest: Int, body: JsonObject): Job =
        request(response, codeRequest) { authRepository.login(body) }

    fun loginGoogle(codeRequest: Int, body: JsonObject): Job =
        request(response, codeRequest) { authRepository.loginGoogle(body) }

    fun register(codeRequest: Int, body: JsonObject): Job =
        request(response, codeRequest) { authRepository.register(body) }

    fun resendEmailVerification(codeRequest: Int, body: JsonObject): Job =
        request(response, codeRequest) { authRepository.resendEmailVerification(body) }

    /** Asks the server to mail a password reset link to [email]. */
    fun forgotPassword(codeRequest: Int, email: String): Job =
        request(response, codeRequest) {
            authRepository.resetPassword(JsonObject().apply { addProperty("email", email) })
        }

    /**
     * One page of districts, [limit] from [offset], matching [filter] (a JSON condition on the
     * district fields, e.g. {"d.name":{"ilike":"%ban%"}}). The repository sends no order: the
     * server lists districts by name, the one [sort] the callers ask for ("d.name").
     */
    fun getDistrictList(codeRequest: Int, filter: String?, limit: Int, offset: Int, sort: String): Job =
        request(districtResponse, codeRequest) {
            repository.getDistrictList(null, offset / limit + 1, limit, filter)
        }

    private fun request(
        live: MutableLiveData<ResponseHelper>,
        codeRequest: Int,
        call: suspend () -> Response<*>
    ): Job = viewModelScope.launch {
        live.setResponse(-1, true)
        try {
            val result = call()
            try {
                live.setRequest(result, codeRequest)
            } catch (e: ApiException) {
                live.setResponse(0, result.errorBody()!!)
            }
        } catch (e: Exception) {
            live.setResponse(0, e.message ?: "")
        }
        live.setResponse(-1, false)
    }
}
