package mam.reader.ilibrary.book.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonObject
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.ilibrarycore.api.MccpAgentApiElibraryRepository
import kotlinx.coroutines.Job
import mam.reader.ilibrary.viewmodelfactory.request

/**
 * Borrows a book from an e-library, through the MCCP agent (BookBorrowModel).
 */
class BookBorrowViewModel(private val repository: MccpAgentApiElibraryRepository) : ViewModel() {

    val response = MutableLiveData<ResponseHelper>()

    /** body: epustaka_id, user_id, book_id, organization_id. */
    fun bookBorrow(code: Int, body: JsonObject): Job = request(response, code) { repository.bookBorrow(body) }
}
