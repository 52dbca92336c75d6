package mam.reader.ilibrary.splashscreen.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonObject
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.ilibrarycore.api.ApiELibraryRepository
import kotlinx.coroutines.Job
import mam.reader.ilibrary.viewmodelfactory.request

/**
 * Registers the app's session on the server when the landing screen opens (SessionModel).
 */
class ProvisioningViewModel(private val repository: ApiELibraryRepository) : ViewModel() {

    val response = MutableLiveData<ResponseHelper>()

    fun session(code: Int, body: JsonObject): Job = request(response, code) { repository.session(body) }
}
