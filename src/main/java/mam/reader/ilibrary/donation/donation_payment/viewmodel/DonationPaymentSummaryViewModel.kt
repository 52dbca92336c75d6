/*
 * Sends a donation body to the repository and publishes the outcome on one LiveData. The caller's
 * code travels with the result, and observers switch on that code.
 */
package mam.reader.ilibrary.donation.donation_payment.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonObject
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.ilibrarycore.api.ApiELibraryRepository
import kotlinx.coroutines.Job
import mam.reader.ilibrary.viewmodelfactory.request

/**
 * Places a donation (AddDonationModel).
 */
class DonationPaymentSummaryViewModel(private val repository: ApiELibraryRepository) : ViewModel() {

    /**
     * JvmName renames the generated getter to response(). Otherwise it would compile to
     * getResponse() and clash on the JVM with the explicit function below.
     */
    @get:JvmName("response")
    val response = MutableLiveData<ResponseHelper>()

    fun getResponse(): MutableLiveData<ResponseHelper> = response

    /**
     * The body is passed as it is; the caller builds its fields.
     */
    fun createDonation(code: Int, body: JsonObject): Job =
        request(response, code) { repository.createDonation(body) }
}
