package mam.reader.ilibrary.donation.donation_box.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonObject
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.ilibrarycore.api.ApiELibraryRepository
import kotlinx.coroutines.Job
import mam.reader.ilibrary.viewmodelfactory.page
import mam.reader.ilibrary.viewmodelfactory.request
import okhttp3.RequestBody

/**
 * The donation box: its orders and their detail, and paying one (invoice to
 * responseDonationPayment; the proof of payment uploaded and sent).
 */
class DonationBoxViewModel(private val repository: ApiELibraryRepository) : ViewModel() {

    @get:JvmName("response")
    val response = MutableLiveData<ResponseHelper>()
    val responseDonationPayment = MutableLiveData<ResponseHelper>()

    fun getResponse(): MutableLiveData<ResponseHelper> = response

    /** The orders with [status] of the box [type] ("DONATION"). */
    fun getDonationBoxList(code: Int, limit: Int, offset: Int, status: String?, type: String?): Job =
        request(response, code) {
            repository.getOrderBoxList(page(limit, offset), limit, query = status, categoryId = type)
        }

    fun getDonationBoxDetail(code: Int, orderId: String?, limit: Int, offset: Int, type: String?): Job =
        request(response, code) { repository.getOrderBoxDetail(orderId, page(limit, offset), limit, type) }

    /** Puts the book of [body] in the user's open box (SuccessModel). */
    fun addOrderBox(code: Int, body: JsonObject): Job =
        request(response, code) { repository.addOrderBox(body) }

    /** The ways to pay (PaymentMethodListModel). */
    fun getPaymentMethod(code: Int): Job = request(response, code) { repository.getPaymentMethod() }

    fun getOrderInvoice(code: Int, orderId: String?): Job =
        request(responseDonationPayment, code) { repository.getOrderInvoice(orderId) }

    /** Where to upload the file [key] of [type] (UploadURLModel). */
    fun uploadUrl(code: Int, key: String?, type: String?): Job =
        request(response, code) { repository.uploadUrl(key, type) }

    fun uploadImage(code: Int, url: String, image: RequestBody): Job =
        request(response, code) { repository.uploadFile(url, image) }

    fun downloadUrl(code: Int, key: String?, type: String?, forHeader: Boolean): Job =
        request(response, code) { repository.downloadUrl(key, type, forHeader) }

    fun proofOfPayment(code: Int, body: JsonObject): Job =
        request(response, code) { repository.proofOfPayment(body) }
}
