/*
 * Runs GraphQL requests for book and multimedia categories through requestGraph. Both post to the
 * same response LiveData, so the caller's code passed with each request is what can tell the two
 * results apart.
 */
package mam.reader.ilibrary.filter.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.ilibrarycore.api.GraphQLApiElibraryRepository
import kotlinx.coroutines.Job
import mam.reader.ilibrary.viewmodelfactory.page
import mam.reader.ilibrary.viewmodelfactory.requestGraph

/**
 * The categories to filter by: of books (CategoriesMccpQuery) and of multimedia
 * (CategoriesMultimediaQuery).
 */
class FilterGraphViewModel(private val repository: GraphQLApiElibraryRepository) : ViewModel() {

    val response = MutableLiveData<ResponseHelper>()

    fun getCategoriesMccp(code: Int, limit: Int, offset: Int): Job =
        requestGraph(response, code) { repository.getCategoriesMccp(page(limit, offset), limit) }

    fun getCategoriesMultimedia(code: Int, limit: Int, offset: Int): Job =
        requestGraph(response, code) { repository.getCategoriesMultimedia(page(limit, offset), limit) }
}
