/*
 * Fetches the e-resources through repository.eResourcePerpusnas by handing that call, response and
 * the caller's code to request. The returned Job lets the caller cancel the request.
 */
package mam.reader.ilibrary.landing.eresources

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.ilibrarycore.api.ApiELibraryRepository
import kotlinx.coroutines.Job
import mam.reader.ilibrary.viewmodelfactory.request

/**
 * The national library's e-resources offered on the home screen.
 */
class EResourcesViewModel(private val repository: ApiELibraryRepository) : ViewModel() {

    val response = MutableLiveData<ResponseHelper>()

    fun getPerpusnasResource(code: Int): Job = request(response, code) { repository.eResourcePerpusnas() }
}
