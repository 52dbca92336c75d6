package mam.reader.ilibrary.book.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonObject
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.ilibrarycore.api.ApiELibraryRepository
import kotlinx.coroutines.Job
import mam.reader.ilibrary.viewmodelfactory.page
import mam.reader.ilibrary.viewmodelfactory.request

/**
 * Books: lists, detail, reviews, queue and borrow status, the e-libraries that hold a book, and the
 * reader's offline bookmarks and highlights sent up. Books go to response, borrow status and
 * joining to borrowResponse, e-libraries to epustakaResponse, reviews to reviewRatingResponse (a
 * written review to updateReviewResponse) and the queue to userQueueResponse.
 */
class BookViewModel(private val repository: ApiELibraryRepository) : ViewModel() {

    @get:JvmName("response")
    val response = MutableLiveData<ResponseHelper>()
    val borrowResponse = MutableLiveData<ResponseHelper>()
    val epustakaResponse = MutableLiveData<ResponseHelper>()
    val reviewRatingResponse = MutableLiveData<ResponseHelper>()
    val updateReviewResponse = MutableLiveData<ResponseHelper>()
    val userQueueResponse = MutableLiveData<ResponseHelper>()

    fun getResponse(): MutableLiveData<ResponseHelper> = response

    fun getBookLanding(code: Int, limit: Int, offset: Int): Job =
        request(response, code) { repository.getBookLanding(page(limit, offset), limit) }

    fun getBookLandingCategory(code: Int, eLibraryId: String?, limit: Int, offset: Int): Job =
        request(response, code) { repository.getBookLandingCategory(eLibraryId, page(limit, offset), limit) }

    /** Books of the school e-libraries, or of one e-library ([eLibraryId]). */
    fun getBookMoreCategory(
        code: Int, filter: String?, public: Boolean, eLibraryId: String?, limit: Int, offset: Int,
        sort: String?, available: Boolean?
    ): Job = request(response, code) {
        repository.getBookMoreCategory(
            id = filter, isAvailable = available ?: false, pustakaId = eLibraryId,
            page = page(limit, offset), limit = limit, categoryId = sort, filterByInterest = public
        )
    }

    fun getBookRecommend(code: Int, filter: String?, limit: Int, offset: Int): Job =
        request(response, code) { repository.getBookRecommend(filter, page(limit, offset), limit) }

    fun getBookOwnerCollection(code: Int, bookId: String?, limit: Int, offset: Int): Job =
        request(response, code) { repository.getBookOwnerCollection(bookId, page(limit, offset), limit) }

    fun getBookDetail(code: Int, bookId: String?, eLibraryId: String?): Job =
        request(response, code) { repository.getBookDetail(bookId, eLibraryId) }

    fun saveBookmarks(code: Int, body: JsonObject): Job =
        request(response, code) { repository.saveBookmarks(body) }

    fun saveHighlight(code: Int, body: JsonObject): Job =
        request(response, code) { repository.saveHighlight(body) }

    fun checkBorrowStatus(code: Int, bookId: String?): Job =
        request(borrowResponse, code) { repository.checkBorrowStatus(bookId) }

    fun joinMemberELibrary(code: Int, body: JsonObject): Job =
        request(borrowResponse, code) { repository.joinMemberEpustaka(body) }

    /** The e-libraries; the service has no sort, so [sort] is not sent. */
    fun getEpustakaList(code: Int, limit: Int, offset: Int, sort: String?, keyword: String?): Job =
        request(epustakaResponse, code) {
            repository.getEpustakaList(page(limit, offset), limit, null, keyword)
        }

    /** The e-library of the school [schoolId] that lends the book [bookId]. */
    fun getBorrowEpustaka(code: Int, bookId: String?, schoolId: String?): Job =
        request(epustakaResponse, code) { repository.getBorrowEpustakaList(bookId, schoolId) }

    fun getReviewRatingBook(code: Int, bookId: String?, limit: Int, offset: Int): Job =
        request(reviewRatingResponse, code) {
            repository.getReviewAndRatingBook(bookId, page(limit, offset), limit)
        }

    /** One review, [ratingId], with its writer. */
    fun getReviewRatingDetail(code: Int, ratingId: String?): Job =
        request(reviewRatingResponse, code) { repository.getReviewAndRatingDetailBook(ratingId, 1, 1) }

    fun addReviewRatingBook(code: Int, body: JsonObject): Job =
        request(updateReviewResponse, code, errorBody = true) { repository.addReviewAndRatingBook(body) }

    fun editReviewRatingBook(code: Int, body: JsonObject): Job =
        request(updateReviewResponse, code, errorBody = true) { repository.editReviewAndRatingBook(body) }

    fun createUserQueue(code: Int, body: JsonObject): Job =
        request(userQueueResponse, code) { repository.createUserQueue(body) }

    /** The users who borrow the book now ([category] "active") or ever did ("history"). */
    fun getBorrowerList(code: Int, bookId: String?, category: String?, limit: Int, offset: Int): Job =
        request(response, code) { repository.getBorrowerList(bookId, page(limit, offset), limit, category, null, null) }

    /** The users waiting for a copy of the book. */
    fun getBookQueueList(code: Int, bookId: String?, limit: Int, offset: Int): Job =
        request(response, code) { repository.getBookQueueList(bookId, null, page(limit, offset), limit, null) }
}
