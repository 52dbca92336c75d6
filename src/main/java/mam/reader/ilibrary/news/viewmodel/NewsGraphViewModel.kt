/*
 * Loads a school's news categories through the GraphQL repository for a given page size and
 * offset. The answer goes to response under the caller's code, so the observing screen can tell it
 * apart from other requests.
 */
package mam.reader.ilibrary.news.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.ilibrarycore.api.GraphQLApiElibraryRepository
import kotlinx.coroutines.Job
import mam.reader.ilibrary.viewmodelfactory.page
import mam.reader.ilibrary.viewmodelfactory.requestGraph

/**
 * The news categories of a school (AllNewsCategoryQuery).
 */
class NewsGraphViewModel(private val repository: GraphQLApiElibraryRepository) : ViewModel() {

    val response = MutableLiveData<ResponseHelper>()

    fun getAllNewsCategoryList(code: Int, limit: Int, offset: Int, schoolId: String?): Job =
        requestGraph(response, code) { repository.getAllNewsCategoryList(page(limit, offset), limit, schoolId) }
}
