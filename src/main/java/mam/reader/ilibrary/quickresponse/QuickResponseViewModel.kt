package mam.reader.ilibrary.quickresponse

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.ilibrarycore.api.ApiELibraryRepository
import kotlinx.coroutines.Job
import mam.reader.ilibrary.viewmodelfactory.request

/**
 * The view model of the quick response (QR) screens, built by QuickResponseViewModelFactory: what
 * the server says of a scanned QR page (SuccessModel).
 */
class QuickResponseViewModel(private val repository: ApiELibraryRepository) : ViewModel() {

    val response = MutableLiveData<ResponseHelper>()

    fun quickResponseInfo(code: Int, qrId: String?): Job = request(response, code) { repository.quickResponseInfo(qrId) }
}
