/*
 * Runs one GraphQL request for a user's status in an e-library through requestGraph, handing it
 * response and the caller's code. The returned Job lets the caller cancel the request.
 */
package mam.reader.ilibrary.epustaka.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.ilibrarycore.api.GraphQLApiElibraryRepository
import kotlinx.coroutines.Job
import mam.reader.ilibrary.viewmodelfactory.requestGraph

/**
 * Whether the user is a member of an e-library (GetEpustakaStatusByUserQuery).
 */
class EpustakaGraphViewModel(private val repository: GraphQLApiElibraryRepository) : ViewModel() {

    val response = MutableLiveData<ResponseHelper>()

    fun epustakaStatusByUser(code: Int, userId: String?, epustakaId: String?): Job =
        requestGraph(response, code) { repository.epustakaStatusByUser(userId, epustakaId) }
}
