/*
 * Each method starts a call through the shared request helper and returns its Job. Every result is
 * posted to the one response LiveData, tagged with the caller's code. A screen that runs several
 * of these calls tells the answers apart by that code. The three list methods take a limit and an
 * offset. The page helper derives the repository's page argument from those two values.
 */
package mam.reader.ilibrary.profile.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonObject
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.ilibrarycore.api.ApiELibraryRepository
import kotlinx.coroutines.Job
import mam.reader.ilibrary.viewmodelfactory.page
import mam.reader.ilibrary.viewmodelfactory.request

/**
 * Following users: follow, unfollow, and the follower, following and suggested-friend lists
 * (UserFollowListModel).
 */
class UserFollowViewModel(private val repository: ApiELibraryRepository) : ViewModel() {

    /**
     * All five calls share this one LiveData, so a later answer replaces an earlier one.
     */
    val response = MutableLiveData<ResponseHelper>()

    fun createUserFollow(code: Int, body: JsonObject): Job =
        request(response, code) { repository.createUserFollow(body) }

    fun deleteUserFollow(code: Int, followId: String?): Job =
        request(response, code) { repository.deleteUserFollow(followId) }

    fun getUserFollowerList(code: Int, userId: String?, filter: String?, limit: Int, offset: Int, sort: String?): Job =
        request(response, code) {
            repository.getUserFollowerList(userId, filter, page(limit, offset), limit, sort)
        }

    fun getUserFollowingList(code: Int, userId: String?, filter: String?, limit: Int, offset: Int, sort: String?): Job =
        request(response, code) {
            repository.getUserFollowingList(userId, filter, page(limit, offset), limit, sort)
        }

    fun getUserSuggestFriend(code: Int, filter: String?, limit: Int, offset: Int, sort: String?): Job =
        request(response, code) {
            // The filter goes to the repository as id, and the sort goes as categoryId.
            repository.getUserSuggestFriendList(id = filter, page = page(limit, offset), limit = limit, categoryId = sort)
        }
}
