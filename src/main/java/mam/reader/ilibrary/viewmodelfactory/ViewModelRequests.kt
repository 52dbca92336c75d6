package mam.reader.ilibrary.viewmodelfactory

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.core.utils.setRequest
import com.zalvivio.core.utils.setRequestGraph
import com.zalvivio.core.utils.setResponse
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * One REST request of a view model, in the steps JoinInstanceViewModel takes: code -1 true
 * (loading), the call, its body under the caller's code, a failure under code 0, then code -1
 * false. A failed answer is posted as its HTTP status ("404", which the screens compare), or as
 * its error body when [errorBody] is set (for the screens that read the server's error JSON); a
 * call that could not be made (no network, timeout) is posted as its message.
 */
fun ViewModel.request(
    live: MutableLiveData<ResponseHelper>,
    code: Int,
    errorBody: Boolean = false,
    call: suspend () -> retrofit2.Response<*>
): Job = viewModelScope.launch {
    live.setResponse(-1, true)
    var answer: retrofit2.Response<*>? = null
    try {
        answer = call()
        live.setRequest(answer, code)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        live.setResponse(
            0, when {
                answer == null || answer.isSuccessful -> e.message ?: ""
                errorBody -> answer.errorBody()
                else -> answer.code().toString()
            }
        )
    }
    live.setResponse(-1, false)
}

/**
 * One GraphQL request, in the steps of JoinInstanceGraphViewModel: the Apollo response under the
 * caller's code, its errors (or a failed call) as a message under code 0.
 */
fun ViewModel.requestGraph(
    live: MutableLiveData<ResponseHelper>,
    code: Int,
    call: suspend () -> com.apollographql.apollo.api.Response<*>
): Job = viewModelScope.launch {
    live.setResponse(-1, true)
    try {
        live.setRequestGraph(call(), code)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        live.setResponse(0, e.message ?: "")
    }
    live.setResponse(-1, false)
}

/** The 1-based page the screens' item offset falls on, for services paged by page and limit. */
fun page(limit: Int, offset: Int): Int = if (limit > 0) offset / limit + 1 else 1
