/*
 * Requests a page of book authors through the shared request helper, handing it response and the
 * caller's code. The offset reaches the repository only through page(limit, offset), while limit
 * also goes as its own argument.
 */
package mam.reader.ilibrary.filter.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.ilibrarycore.api.ApiELibraryRepository
import kotlinx.coroutines.Job
import mam.reader.ilibrary.viewmodelfactory.page
import mam.reader.ilibrary.viewmodelfactory.request

/**
 * The authors to filter books by (FilterAuthorBookModel).
 */
class FilterViewModel(private val repository: ApiELibraryRepository) : ViewModel() {

    val response = MutableLiveData<ResponseHelper>()

    fun showAuthor(code: Int, limit: Int, offset: Int): Job =
        request(response, code) { repository.getAuthorBook(page(limit, offset), limit) }
}
