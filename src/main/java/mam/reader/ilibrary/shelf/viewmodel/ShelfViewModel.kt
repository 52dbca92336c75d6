/*
 * Turns each shelf call into a Job through the shared request helper, which publishes
 * ResponseHelper answers to a LiveData under the caller's code. Every book call shares response,
 * while video, audio and news each have their own LiveData. So a screen that makes two book calls
 * must give them different codes, as the list fragments do with 1 for pages and 2 for actions. The
 * local-shelf methods are suspend functions that run on the IO dispatcher and return their result
 * directly instead of through LiveData.
 */
package mam.reader.ilibrary.shelf.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonObject
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.ilibrarycore.api.ApiELibraryRepository
import com.zalvivio.ilibrarycore.db.LocalELibraryDBRepository
import com.zalvivio.ilibrarycore.model.local.BookShelfTable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import mam.reader.ilibrary.viewmodelfactory.page
import mam.reader.ilibrary.viewmodelfactory.request

/**
 * The user's shelf: borrowed, donated, reviewed and read books, the media and news they opened
 * (videoResponse, audioResponse, newsResponse), and the offline copy of the borrowed books kept on
 * the device.
 */
class ShelfViewModel(
    private val repository: ApiELibraryRepository,
    private val localRepository: LocalELibraryDBRepository
) : ViewModel() {

    /**
     * The property's JVM getter would be getResponse(), which clashes with the function below of
     * the same signature. Renaming it to response() lets both exist.
     */
    @get:JvmName("response")
    val response = MutableLiveData<ResponseHelper>()
    val videoResponse = MutableLiveData<ResponseHelper>()
    val audioResponse = MutableLiveData<ResponseHelper>()
    val newsResponse = MutableLiveData<ResponseHelper>()

    /**
     * Returns the same LiveData as the property.
     */
    fun getResponse(): MutableLiveData<ResponseHelper> = response

    fun shelfBorrowBook(code: Int, userId: String?, limit: Int, offset: Int): Job =
        request(response, code) { repository.shelfBorrowBook(userId, page(limit, offset), limit) }

    /** The books the user waits for (rows: the queue entry's id, the book's bookId). */
    fun shelfQueueBook(code: Int, userId: String?, limit: Int, offset: Int): Job =
        request(response, code) { repository.getBookQueueShelf(userId, page(limit, offset), limit) }

    /** body: book_id, epustaka_id. */
    fun shelfReturnBook(code: Int, body: JsonObject): Job =
        request(response, code) { repository.shelfReturnBook(body) }

    /**
     * QueueFragment passes the queue entry's id (book.id) here, not the book's bookId.
     */
    fun deleteUserQueue(code: Int, queueId: String?): Job =
        request(response, code) { repository.deleteUserQueue(queueId) }

    /**
     * Arguments are matched by name: userId goes to id and filter to category.
     */
    fun shelfHistoryBook(code: Int, filter: String?, userId: String?, limit: Int, offset: Int): Job =
        request(response, code) {
            repository.shelfHistoryBook(id = userId, category = filter, page = page(limit, offset), limit = limit)
        }

    /**
     * filter is sent as id and sort as categoryId, so the parameter names do not match the
     * repository's.
     */
    fun shelfDonationBook(code: Int, filter: String?, limit: Int, offset: Int, sort: String?): Job =
        request(response, code) {
            repository.getShelfDonationList(id = filter, page = page(limit, offset), limit = limit, categoryId = sort)
        }

    fun shelfDonationBookByUser(
        code: Int, userId: String?, filter: String?, limit: Int, offset: Int, sort: String?
    ): Job = request(response, code) {
        // As above, filter goes to id and sort to categoryId; userId goes to idUser.
        repository.getShelfDonationListByUser(
            id = filter, idUser = userId, page = page(limit, offset), limit = limit, categoryId = sort
        )
    }

    /**
     * Sends no user id.
     */
    fun shelfReviewBook(code: Int, limit: Int, offset: Int): Job =
        request(response, code) { repository.getBookReviewShelf(page(limit, offset), limit) }

    fun getNewsHistoryList(code: Int, filter: String?, userId: String?, limit: Int, offset: Int): Job =
        request(newsResponse, code) {
            // Here userId comes before filter, the reverse of this method's own parameter order.
            repository.getNewsHistoryList(userId, filter, page(limit, offset), limit)
        }

    fun getVideoHistoryList(code: Int, userId: String?, limit: Int, offset: Int, filter: String?): Job =
        request(videoResponse, code) {
            // Video and audio call the same repository method and differ only in the type string
            // and the LiveData they publish to.
            repository.getMultimediaHistoryList(userId, filter, page(limit, offset), limit, "video")
        }

    fun getAudioHistoryList(code: Int, userId: String?, limit: Int, offset: Int, filter: String?): Job =
        request(audioResponse, code) {
            repository.getMultimediaHistoryList(userId, filter, page(limit, offset), limit, "audio")
        }

    /** Keeps a borrowed book on the device's shelf, for reading offline. */
    suspend fun insertOrUpdateBooksInShelf(book: BookShelfTable) =
        withContext(Dispatchers.IO) { localRepository.insertOrUpdateBooksInShelf(book) }

    /** The borrowed books kept on the device, for the offline shelf. */
    suspend fun selectBooksInShelf(): List<BookShelfTable> =
        withContext(Dispatchers.IO) { localRepository.selectBooksInShelf() }

    /**
     * Deletes by bookId; LoanFragment calls it right after asking the server to return the book.
     */
    suspend fun deleteBookInShelf(bookId: String) =
        withContext(Dispatchers.IO) { localRepository.deleteBookInShelf(bookId) }

    /**
     * Runs on the IO dispatcher like the other local calls.
     */
    suspend fun updateDownloadStatusInShelf(bookId: String, isDownloaded: Boolean) =
        withContext(Dispatchers.IO) { localRepository.updateDownloadStatusInShelf(bookId, isDownloaded) }
}
