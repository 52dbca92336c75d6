package mam.reader.ilibrary.book.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.ilibrarycore.api.GraphQLApiElibraryRepository
import kotlinx.coroutines.Job
import mam.reader.ilibrary.viewmodelfactory.requestGraph

/**
 * The user's reading of a book kept on the server: where they stopped, and how long they read.
 */
class BookGraphViewModel(private val repository: GraphQLApiElibraryRepository) : ViewModel() {

    val response = MutableLiveData<ResponseHelper>()

    fun getBookReadingProgress(code: Int, bookId: String, userId: String): Job =
        requestGraph(response, code) { repository.getBookReadingProgress(bookId, userId) }

    /** At most [limit] reading durations of the user on the book. */
    fun getBookReadingDuration(code: Int, bookId: String, userId: String, limit: Int): Job =
        requestGraph(response, code) { repository.getBookReadingDurations(limit, bookId, userId) }
}
