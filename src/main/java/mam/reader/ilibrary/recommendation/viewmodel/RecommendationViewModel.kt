/*
 * The JSON body goes straight to the repository through the shared request helper. The answer is
 * posted to response under the caller's code, and the returned Job is the request's.
 */
package mam.reader.ilibrary.recommendation.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonObject
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.ilibrarycore.api.ApiELibraryRepository
import kotlinx.coroutines.Job
import mam.reader.ilibrary.viewmodelfactory.request

/**
 * Recommends content to other users, with a message.
 */
class RecommendationViewModel(private val repository: ApiELibraryRepository) : ViewModel() {

    val response = MutableLiveData<ResponseHelper>()

    fun sendContentForRecommendations(code: Int, body: JsonObject): Job =
        request(response, code) { repository.sendContentForRecommendations(body) }
}
