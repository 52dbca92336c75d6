/*
 * Loads a page of a school's teachers through request, which posts loading flags, the answer under
 * the caller's code and any failure into response.
 */
package mam.reader.ilibrary.teacher.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.ilibrarycore.api.ApiELibraryRepository
import kotlinx.coroutines.Job
import mam.reader.ilibrary.viewmodelfactory.page
import mam.reader.ilibrary.viewmodelfactory.request

/**
 * The teachers of a school (TeacherListModel).
 */
class TeacherViewModel(private val repository: ApiELibraryRepository) : ViewModel() {

    val response = MutableLiveData<ResponseHelper>()

    fun getTeacherList(
        code: Int, filter: String?, limit: Int, offset: Int, sort: String?, schoolId: String?, classId: String?
    ): Job = request(response, code) {
        // filter goes to the repository as id and sort as query; page turns the offset into a
        // 1-based page, so limit 10 and offset 20 ask for page 3.
        repository.getTeacherList(
            id = filter, page = page(limit, offset), limit = limit, query = sort, schoolId = schoolId,
            schoolClassId = classId
        )
    }
}
