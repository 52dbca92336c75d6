package mam.reader.ilibrary.landing.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.ilibrarycore.api.ApiELibraryRepository
import kotlinx.coroutines.Job
import mam.reader.ilibrary.viewmodelfactory.request

/**
 * What a scanned QR code opens: the status of its collection in an e-library of a school.
 */
class QrCheckStatusViewModel(private val repository: ApiELibraryRepository) : ViewModel() {

    val response = MutableLiveData<ResponseHelper>()

    fun getQrCheckStatus(code: Int, collectionId: String?, epustakaId: String?, schoolId: String?): Job =
        request(response, code) {
            repository.getQrCheckStatus(id = collectionId, provider = epustakaId, code = schoolId)
        }
}
