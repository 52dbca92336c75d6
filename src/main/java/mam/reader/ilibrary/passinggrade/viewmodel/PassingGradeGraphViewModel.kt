/*
 * Fetches one page of passing grades through the GraphQL repository for a given page size and
 * offset. The outcome goes to response under the caller's code, for the screen's observer to
 * handle.
 */
package mam.reader.ilibrary.passinggrade.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.ilibrarycore.api.GraphQLApiElibraryRepository
import kotlinx.coroutines.Job
import mam.reader.ilibrary.viewmodelfactory.page
import mam.reader.ilibrary.viewmodelfactory.requestGraph

/**
 * The passing grades of the try-outs (PassingGradeListQuery).
 */
class PassingGradeGraphViewModel(private val repository: GraphQLApiElibraryRepository) : ViewModel() {

    val response = MutableLiveData<ResponseHelper>()

    fun getPassingGradeList(code: Int, limit: Int, offset: Int): Job =
        requestGraph(response, code) { repository.getPassingGradeList(page(limit, offset), limit) }
}
