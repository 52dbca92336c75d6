/*
 * Serves the join-school form. Each method sends one ApiELibraryRepository request and posts its
 * answer to the single response LiveData under the caller's code. The screen tells provinces,
 * regencies, schools, roles and the join answer apart by that code alone.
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
 * Joining a school: provinces, regencies, schools and roles to choose from, and the join request.
 */
class JoinToSchoolViewModel(private val repository: ApiELibraryRepository) : ViewModel() {

    val response = MutableLiveData<ResponseHelper>()

    fun getProvincesList(code: Int, limit: Int, offset: Int): Job =
        request(response, code) { repository.getProvincesList(page(limit, offset), limit) }

    /**
     * Takes the id of a chosen province, so provinces must be loaded and one picked before
     * regencies can be requested.
     */
    fun getRegenciesList(code: Int, provinceId: String?, limit: Int, offset: Int): Job =
        request(response, code) { repository.getRegenciesList(provinceId, page(limit, offset), limit) }

    /** The schools matching [filter] (as "regency_id eq '...' and status eq 0"). */
    fun getSchoolList(code: Int, limit: Int, offset: Int, filter: String?): Job =
        request(response, code) { repository.getSchoolList(page(limit, offset), limit, filter) }

    /**
     * Roles come in a single unpaged request.
     */
    fun getRoleList(code: Int): Job = request(response, code) { repository.getRoleList() }

    fun sendSchoolJoinRequest(code: Int, body: JsonObject): Job =
        request(response, code) { repository.sendSchoolJoinRequest(body) }
}
