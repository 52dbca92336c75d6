/*
 * createReportingContent runs the GraphQL report through requestGraph. Its answer is posted to
 * response under the caller's code.
 */
package mam.reader.ilibrary.reporting

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.ilibrarycore.api.GraphQLApiElibraryRepository
import com.zalvivio.ilibrarycore.model.ReportType
import kotlinx.coroutines.Job
import mam.reader.ilibrary.viewmodelfactory.requestGraph

/**
 * Reports a book, article, video, audio or user, with the reporter's reason.
 */
class ReportingViewModel(private val repository: GraphQLApiElibraryRepository) : ViewModel() {

    /**
     * On the JVM this property's getter would be named getResponse and clash with the function
     * below, so the getter is renamed to response.
     */
    @get:JvmName("response")
    val response = MutableLiveData<ResponseHelper>()

    fun getResponse(): MutableLiveData<ResponseHelper> = response

    fun createReportingContent(code: Int, type: ReportType, objectId: String?, reporterId: String?, reason: String?): Job =
        requestGraph(response, code) { repository.createContentReport(type, objectId, reporterId, reason) }
}
