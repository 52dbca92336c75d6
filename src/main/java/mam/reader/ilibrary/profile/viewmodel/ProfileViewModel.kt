package mam.reader.ilibrary.profile.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonObject
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.ilibrarycore.api.ApiAuthCentralizedRepository
import com.zalvivio.ilibrarycore.api.ApiELibraryRepository
import kotlinx.coroutines.Job
import mam.reader.ilibrary.viewmodelfactory.request

/**
 * A user's profile: reading it (ProfileModel), editing it on the auth server
 * (UpdateProfileResponse), and following or unfollowing its user.
 */
class ProfileViewModel(
    private val repository: ApiELibraryRepository,
    private val authRepository: ApiAuthCentralizedRepository
) : ViewModel() {

    @get:JvmName("response")
    val response = MutableLiveData<ResponseHelper>()

    fun getResponse(): MutableLiveData<ResponseHelper> = response

    /** The profile of [userId], or the signed-in user's when it is null. */
    fun profile(code: Int, userId: String? = null): Job =
        request(response, code) { repository.profile(userId) }

    /** A refused edit posts the error body, whose error message the screens show. */
    fun editProfile(code: Int, body: JsonObject): Job =
        request(response, code, errorBody = true) { authRepository.updateProfile(body) }

    fun createUserFollow(code: Int, body: JsonObject): Job =
        request(response, code) { repository.createUserFollow(body) }

    fun deleteUserFollow(code: Int, followId: String?): Job =
        request(response, code) { repository.deleteUserFollow(followId) }
}
