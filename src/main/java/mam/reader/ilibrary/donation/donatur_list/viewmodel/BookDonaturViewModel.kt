/*
 * Fetches a book's donors and creates or deletes a follow. Each call writes to its own LiveData,
 * so a screen can observe the list, follow and unfollow results apart, and no follow result lands
 * where list pages are read.
 */
package mam.reader.ilibrary.donation.donatur_list.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonObject
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.ilibrarycore.api.ApiELibraryRepository
import kotlinx.coroutines.Job
import mam.reader.ilibrary.viewmodelfactory.page
import mam.reader.ilibrary.viewmodelfactory.request

/**
 * The donors of a book (UserFollowListModel), and following or unfollowing one.
 */
class BookDonaturViewModel(private val repository: ApiELibraryRepository) : ViewModel() {

    /**
     * Donor list pages arrive here, tagged with the caller's code.
     */
    val responseBookDonatur = MutableLiveData<ResponseHelper>()
    val responseCreateFollowDonatur = MutableLiveData<ResponseHelper>()
    val responseDeleteFollowDonatur = MutableLiveData<ResponseHelper>()

    fun getBookDonaturList(code: Int, bookId: String?, limit: Int, offset: Int): Job =
        request(responseBookDonatur, code) { repository.getBookDonaturList(bookId, page(limit, offset), limit) }

    /**
     * The follow body goes to the repository's user-follow call unchanged; the caller sets its
     * fields.
     */
    fun createFollowDonatur(code: Int, body: JsonObject): Job =
        request(responseCreateFollowDonatur, code) { repository.createUserFollow(body) }

    /**
     * Removes the follow named by followId; the result goes only to responseDeleteFollowDonatur.
     */
    fun deleteFollowDonatur(code: Int, followId: String?): Job =
        request(responseDeleteFollowDonatur, code) { repository.deleteUserFollow(followId) }
}
