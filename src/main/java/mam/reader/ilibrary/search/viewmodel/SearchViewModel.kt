/*
 * Each method derives the repository's page from the limit and offset using page. It runs through
 * request and posts to the single response under the caller's code, so concurrent searches are
 * told apart by code. searchBookFilter passes the query as id and the filter as authorId. It sends
 * false when available is null.
 */
package mam.reader.ilibrary.search.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.ilibrarycore.api.ApiELibraryRepository
import kotlinx.coroutines.Job
import mam.reader.ilibrary.viewmodelfactory.page
import mam.reader.ilibrary.viewmodelfactory.request

/**
 * Search: books (SearchBookModel), audio and video (SearchMultimediaModel) and users
 * (UserFollowListModel), with or without a filter.
 */
class SearchViewModel(private val repository: ApiELibraryRepository) : ViewModel() {

    val response = MutableLiveData<ResponseHelper>()

    fun searchBook(code: Int, query: String?, limit: Int, offset: Int): Job =
        request(response, code) { repository.searchBook(query, page(limit, offset), limit) }

    fun searchBookFilter(code: Int, query: String?, limit: Int, offset: Int, filter: String?, available: Boolean?): Job =
        request(response, code) {
            repository.searchBookFilter(
                id = query, authorId = filter, page = page(limit, offset), limit = limit,
                isAvailable = available ?: false
            )
        }

    /** Audio or video ([type]) matching [query] and [filter]. */
    fun searchMultimedia(code: Int, type: String, query: String?, limit: Int, offset: Int, filter: String?): Job =
        request(response, code) {
            // The media type goes as id, and the filter goes as mediaId.
            repository.searchMultimedia(id = type, query = query, page = page(limit, offset), limit = limit, mediaId = filter)
        }

    fun searchUser(code: Int, query: String?, limit: Int, offset: Int): Job =
        request(response, code) { repository.searchUser(query, page(limit, offset), limit) }
}
