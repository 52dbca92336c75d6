package mam.reader.ilibrary.profile.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.ilibrarycore.api.GraphQLApiElibraryRepository
import kotlinx.coroutines.Job
import mam.reader.ilibrary.viewmodelfactory.requestGraph

/**
 * The profile's GraphQL requests: blocking users and the user's class profile.
 */
class ProfileGraphViewModel(private val repository: GraphQLApiElibraryRepository) : ViewModel() {

    val response = MutableLiveData<ResponseHelper>()

    fun blockUser(code: Int, blockerId: String, blockedId: String): Job =
        requestGraph(response, code) { repository.blockUser(blockerId, blockedId) }

    fun unblockUser(code: Int, blockerId: String, blockedId: String): Job =
        requestGraph(response, code) { repository.unblockUser(blockerId, blockedId) }

    /** How many blocks of [blockedId] by [blockerId] there are (0 or 1). */
    fun getUserBlockCount(code: Int, blockerId: String, blockedId: String): Job =
        requestGraph(response, code) { repository.getUserBlocksCount(blockerId, blockedId) }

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
