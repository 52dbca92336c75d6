/*
 * Wraps two ApiELibraryRepository calls, listing notifications and marking one read, behind a
 * single response LiveData. Callers pass a distinct code to each, so their observer can tell a
 * list answer from a mark-read answer.
 */
package mam.reader.ilibrary.notification.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonObject
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.ilibrarycore.api.ApiELibraryRepository
import kotlinx.coroutines.Job
import mam.reader.ilibrary.viewmodelfactory.page
import mam.reader.ilibrary.viewmodelfactory.request

/**
 * The user's notifications (NotificationModel), and marking them read.
 */
class NotificationViewModel(private val repository: ApiELibraryRepository) : ViewModel() {

    val response = MutableLiveData<ResponseHelper>()

    /**
     * The list is paged by limit and offset, which are passed on through page(limit, offset).
     */
    fun getNotifications(code: Int, limit: Int, offset: Int, fcmType: Int): Job =
        request(response, code) { repository.getNotifications(page(limit, offset), limit, fcmType) }

    fun updateIsReadNotifications(code: Int, body: JsonObject): Job =
        request(response, code) { repository.updateIsReadNotification(body) }
}
