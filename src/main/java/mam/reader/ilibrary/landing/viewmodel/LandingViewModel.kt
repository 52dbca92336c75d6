package mam.reader.ilibrary.landing.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonObject
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.ilibrarycore.api.ApiAuthCentralizedRepository
import com.zalvivio.ilibrarycore.api.ApiELibraryRepository
import kotlinx.coroutines.Job
import mam.reader.ilibrary.viewmodelfactory.page
import mam.reader.ilibrary.viewmodelfactory.request

/**
 * The landing screens' requests: profile, FCM token, menu, banners, multimedia, news, trainings and
 * logout. Each answer goes to the LiveData its screen observes.
 */
class LandingViewModel(
    private val repository: ApiELibraryRepository,
    private val authRepository: ApiAuthCentralizedRepository
) : ViewModel() {

    @get:JvmName("response")
    val response = MutableLiveData<ResponseHelper>()
    val responseMenuList = MutableLiveData<ResponseHelper>()
    val profileResponse = MutableLiveData<ResponseHelper>()
    val responseTraining = MutableLiveData<ResponseHelper>()
    val responseTrainingTicket = MutableLiveData<ResponseHelper>()
    val logoutResponse = MutableLiveData<ResponseHelper>()

    fun getResponse(): MutableLiveData<ResponseHelper> = response

    fun profile(code: Int): Job = request(profileResponse, code) { repository.profile() }

    fun updateFcmToken(code: Int, body: JsonObject): Job =
        request(response, code) { repository.updateFcmToken(body) }

    fun getMenuList(code: Int): Job = request(responseMenuList, code) { repository.getMenuList() }

    /** The banners shown for the user's school. */
    fun getBanner(code: Int, schoolId: String?): Job =
        request(response, code) { repository.getBanner(schoolId) }

    /** Audio or video ([type]) of one e-library, or of all when eLibraryId is null. */
    fun getMultimediaList(
        code: Int, eLibraryId: String?, type: String, limit: Int, offset: Int, filter: String?, sort: String?
    ): Job = request(response, code) {
        repository.getMultimediaList(
            id = eLibraryId, keyword = type, page = page(limit, offset), limit = limit,
            categoryId = filter, query = sort
        )
    }

    fun getMultimediaHome(code: Int, offset: Int, limit: Int, type: String): Job =
        request(response, code) { repository.getMultimediaHome(page(limit, offset), limit, type) }

    fun getMultimediaDetail(code: Int, eLibraryId: String?, mediaId: String, type: String): Job =
        request(response, code) {
            repository.getMultimediaDetail(id = mediaId, forHeader = eLibraryId, categoryId = type)
        }

    fun collectionAccessHistory(code: Int, body: JsonObject): Job =
        request(response, code) { repository.collectionAccessHistory(body) }

    fun getNewsList(code: Int, eLibraryId: String?, filter: String?, limit: Int, offset: Int, sort: String?): Job =
        request(response, code) {
            repository.getNewsList(
                id = eLibraryId, keyword = filter, page = page(limit, offset), limit = limit, query = sort
            )
        }

    /** The trainings, sorted (or picked) by [sort]: "latest", "alphabet", "free" or "paid". */
    fun getTrainingList(code: Int, sort: String?, limit: Int, offset: Int): Job =
        request(responseTraining, code) { repository.getTrainingList(null, page(limit, offset), limit, sort) }

    fun getTrainingTicketList(code: Int, limit: Int, offset: Int): Job =
        request(responseTrainingTicket, code) {
            repository.getTrainingTicketList(page(limit, offset), limit)
        }

    /** Ends the session on the auth server; a refused logout posts the error body. */
    fun logout(code: Int): Job = request(logoutResponse, code, errorBody = true) { authRepository.logout() }
}
