/*
 * Loads try-out lists and achievement lists through request, and both post into the same response.
 * Only the code passed with each call differs between the two kinds of answer.
 */
package mam.reader.ilibrary.landing.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.ilibrarycore.api.ApiELibraryRepository
import kotlinx.coroutines.Job
import mam.reader.ilibrary.viewmodelfactory.page
import mam.reader.ilibrary.viewmodelfactory.request

/**
 * Try-outs (TryOutListModel) and the user's try-out achievements (AchievementModel).
 */
class TryOutViewModel(private val repository: ApiELibraryRepository) : ViewModel() {

    /**
     * A property named response already gets a JVM getter named getResponse, which would clash
     * with the explicit getResponse below. JvmName renames the property's getter to response.
     */
    @get:JvmName("response")
    val response = MutableLiveData<ResponseHelper>()

    fun getResponse(): MutableLiveData<ResponseHelper> = response

    /** Try-outs of a school category and grade; isFree asks for the free ones only. */
    fun getTryOutList(
        code: Int, limit: Int, offset: Int, schoolCategory: String?, gradeLevel: Int?, isFree: Boolean?
    ): Job = request(response, code) {
        // schoolCategory is sent as query, gradeLevel as id and isFree as isUserHaveAccess.
        repository.getTryOutList(
            page = page(limit, offset), limit = limit, query = schoolCategory, id = gradeLevel,
            isUserHaveAccess = isFree
        )
    }

    fun getAchievementList(code: Int, limit: Int, offset: Int): Job =
        request(response, code) { repository.getAchievementList(page(limit, offset), limit) }
}
