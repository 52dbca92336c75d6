package mam.reader.ilibrary.uploadviewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.ilibrarycore.api.StorageClientApiElibraryRepository
import kotlinx.coroutines.Job
import mam.reader.ilibrary.viewmodelfactory.request
import okhttp3.MultipartBody

/**
 * Uploads an image to the storage client (UploadFileStorageClientModel); a refused upload posts the
 * error body, whose errorMessage the screens show.
 */
class UploadFileViewModel(private val repository: StorageClientApiElibraryRepository) : ViewModel() {

    val response = MutableLiveData<ResponseHelper>()

    /** Stores [file] in [folder] of the school [schoolId], under [id]. */
    fun uploadFile(code: Int, schoolId: String?, folder: String?, file: MultipartBody.Part, id: String?): Job =
        request(response, code, errorBody = true) { repository.uploadFile(schoolId, folder, file, id) }
}
