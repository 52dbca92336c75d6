package mam.reader.ilibrary.dls.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonObject
import com.zalvivio.core.model.response.ConnectionStatusModel
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.ilibrarycore.api.ApiELibraryRepository
import kotlinx.coroutines.Job
import mam.reader.ilibrary.viewmodelfactory.request

/**
 * Switching to the school's local library server (DLS): the account check (CheckEmailModel) and
 * the sign-in there (LoginSwitchModel) go to responseDLS, the state of the connection to
 * connResponse.
 */
class DLSViewModel(private val repository: ApiELibraryRepository) : ViewModel() {

    @get:JvmName("responseDLS")
    val responseDLS = MutableLiveData<ResponseHelper>()

    @get:JvmName("connResponse")
    val connResponse = MutableLiveData<ConnectionStatusModel>()

    fun getResponseDLS(): MutableLiveData<ResponseHelper> = responseDLS

    fun getConnResponse(): MutableLiveData<ConnectionStatusModel> = connResponse

    fun checkEmail(code: Int, email: String?): Job = request(responseDLS, code) { repository.checkEmail(email) }

    fun loginSwitch(code: Int, body: JsonObject): Job = request(responseDLS, code) { repository.loginSwitch(body) }
}
