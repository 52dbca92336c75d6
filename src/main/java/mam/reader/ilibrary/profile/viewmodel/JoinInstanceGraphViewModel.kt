/*
 * Fetches the instance list through the GraphQL repository and publishes each state to `response`.
 * Each call first posts code -1 with true, then the result under the caller's `codeRequest` via
 * `setRequestGraph`, and then code -1 with false. An exception in the `try` is reported under code
 * 0 before that final -1/false.
 */
package mam.reader.ilibrary.profile.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.core.utils.setRequestGraph
import com.zalvivio.core.utils.setResponse
import com.zalvivio.ilibrarycore.api.GraphQLApiElibraryRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class JoinInstanceGraphViewModel(private val repository: GraphQLApiElibraryRepository) :
    ViewModel() {


    val response = MutableLiveData<ResponseHelper>()


    fun getInstancesList(codeRequest: Int): Job = viewModelScope.launch {
        response.setResponse(-1, true)
        // This local value shadows the `response` property. Because of that, the LiveData is
        // reached below through the `this@JoinInstanceGraphViewModel` qualifier.
        val response = repository.getInstancesList()
        try {
            this@JoinInstanceGraphViewModel.response.setRequestGraph(
                response,
                codeRequest
            )
            // The catch branch posts the same -1/false. This pairs it with the opening -1/true
            // whichever way the `try` ends.
            this@JoinInstanceGraphViewModel.response.setResponse(-1, false)
        } catch (e: Exception) {
            // Every exception is reported under code 0, with an empty string when there is no
            // message.
            this@JoinInstanceGraphViewModel.response.setResponse(
                0,
                e.message ?: ""
            )
            this@JoinInstanceGraphViewModel.response.setResponse(-1, false)
        }
    }
}
