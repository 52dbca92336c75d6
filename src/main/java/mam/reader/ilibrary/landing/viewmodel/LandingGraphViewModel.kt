package mam.reader.ilibrary.landing.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.ilibrarycore.api.GraphQLApiElibraryRepository
import kotlinx.coroutines.Job
import mam.reader.ilibrary.viewmodelfactory.requestGraph

/**
 * The landing screens' GraphQL request: completing the user's class profile.
 */
class LandingGraphViewModel(private val repository: GraphQLApiElibraryRepository) : ViewModel() {

    @get:JvmName("response")
    val response = MutableLiveData<ResponseHelper>()

    fun getResponse(): MutableLiveData<ResponseHelper> = response

    /** Sets the user's name, school category, grade level and major (department). */
    fun updateProfileById(
        code: Int, userId: String, name: String?, schoolCategory: String?, gradeLevel: Int, department: String?
    ): Job = requestGraph(response, code) {
        repository.updateProfileById(
            userId, name, null, gradeLevel, null,
            organizationCategory = schoolCategory, gradeMajor = department
        )
    }
}
