/*
 * Loads one page of donation-program books into a single LiveData, tagged with the caller's code.
 */
package mam.reader.ilibrary.donation.donation_program.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.ilibrarycore.api.ApiELibraryRepository
import kotlinx.coroutines.Job
import mam.reader.ilibrary.viewmodelfactory.page
import mam.reader.ilibrary.viewmodelfactory.request

/**
 * The books a donation program asks for (DonationProgramBookModel).
 */
class DonationProgramViewModel(private val repository: ApiELibraryRepository) : ViewModel() {

    val response = MutableLiveData<ResponseHelper>()

    fun getDonationBook(code: Int, sort: String?, limit: Int, offset: Int, search: String?): Job =
        request(response, code) {
            // The sort value goes in as the repository's id argument and the search text as query.
            // page(limit, offset) supplies the page argument.
            repository.getDonationBook(id = sort, page = page(limit, offset), limit = limit, query = search)
        }
}
