package mam.reader.ilibrary.landing.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.ilibrarycore.api.GraphQLApiElibraryRepository
import kotlinx.coroutines.Job
import mam.reader.ilibrary.viewmodelfactory.requestGraph

/**
 * Writes the action log of content opened or borrowed (through a QR code or in the app).
 */
class QrScanGraphViewModel(private val repository: GraphQLApiElibraryRepository) : ViewModel() {

    val response = MutableLiveData<ResponseHelper>()

    /** Logs [actionType] on the collection [collectionId] of [contentType], from [source] ("QR"...). */
    fun updateActionLogs(
        code: Int, userId: String, contentType: String?, collectionId: String?, schoolId: String?,
        actionType: String, source: String, locationInfo: String?
    ): Job = requestGraph(response, code) {
        repository.activityLogs(
            userId = userId, action = actionType, entity = contentType, entityId = collectionId,
            ipAddress = null, userAgent = source, details = locationInfo, schoolId = schoolId
        )
    }
}
