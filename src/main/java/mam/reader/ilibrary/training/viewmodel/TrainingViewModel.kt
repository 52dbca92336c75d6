/*
 * Wraps each training call of the repository in request, which posts every answer, loading flag
 * and failure to the one response, so screens route answers by the code they pass.
 */
package mam.reader.ilibrary.training.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonObject
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.ilibrarycore.api.ApiELibraryRepository
import kotlinx.coroutines.Job
import mam.reader.ilibrary.viewmodelfactory.page
import mam.reader.ilibrary.viewmodelfactory.request

/**
 * Trainings: detail, registration, payment methods, schedules, participants and materials.
 */
class TrainingViewModel(private val repository: ApiELibraryRepository) : ViewModel() {

    val response = MutableLiveData<ResponseHelper>()

    fun detailTraining(code: Int, trainingId: String?): Job =
        request(response, code) { repository.detailTraining(trainingId) }

    /**
     * The screen builds the registration body.
     */
    fun registTraining(code: Int, body: JsonObject): Job =
        request(response, code) { repository.registTraining(body) }

    /**
     * The payment method request carries no argument but the code.
     */
    fun getTrainingPaymentMethod(code: Int): Job = request(response, code) { repository.getPaymentMethod() }

    fun getDetailStudentSchedules(code: Int, scheduleId: String?): Job =
        request(response, code) { repository.getDetailStudentSchedules(scheduleId) }

    /**
     * Only the participant list is paged; limit 20 and offset 40 ask for page 3.
     */
    fun getScheduleStudentList(code: Int, trainingId: String?, limit: Int, offset: Int): Job =
        request(response, code) { repository.getScheduleStudentList(trainingId, page(limit, offset), limit) }

    fun getSubjectMaterialList(code: Int, trainingId: String?): Job =
        request(response, code) { repository.getSubjectMaterialList(trainingId) }
}
