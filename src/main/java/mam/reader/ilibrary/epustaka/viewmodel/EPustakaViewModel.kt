/*
 * Starts e-library requests through the shared request helper, handing each one a LiveData and the
 * caller's code. The detail, member-list and verification calls all post to response, so the code
 * passed with each call is what can tell their results apart. The feed call posts to
 * eLibraryFeedsResponse and so stays separate from them.
 */
package mam.reader.ilibrary.epustaka.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonObject
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.ilibrarycore.api.ApiELibraryRepository
import kotlinx.coroutines.Job
import mam.reader.ilibrary.viewmodelfactory.page
import mam.reader.ilibrary.viewmodelfactory.request

/**
 * An e-library: its detail (EpustakaModel), its members and their requests
 * (MemberELibraryListModel), and its feed (TimelineModel, to eLibraryFeedsResponse).
 */
class EPustakaViewModel(private val repository: ApiELibraryRepository) : ViewModel() {

    val response = MutableLiveData<ResponseHelper>()
    val eLibraryFeedsResponse = MutableLiveData<ResponseHelper>()

    fun getEPustakaDetail(code: Int, eLibraryId: String?): Job =
        request(response, code) { repository.getEpustakaDetail(eLibraryId) }

    /** Members of the e-library with [status] (0: requests to join), matching [filter]. */
    fun getMemberListELibrary(code: Int, eLibraryId: String?, status: Int, limit: Int, offset: Int, filter: String?): Job =
        request(response, code) {
            // The offset reaches the repository only through page(limit, offset). Limit is passed
            // both there and as its own argument.
            repository.getMemberListELibrary(eLibraryId, page(limit, offset), limit, status, filter)
        }

    fun verificationRequestMember(code: Int, body: JsonObject): Job =
        request(response, code) { repository.verificationRequestMember(body) }

    fun getFeedsELibraryActivity(code: Int, eLibraryId: String?, limit: Int, offset: Int): Job =
        request(eLibraryFeedsResponse, code) {
            repository.getFeedsELibraryActivity(eLibraryId, page(limit, offset), limit)
        }
}
