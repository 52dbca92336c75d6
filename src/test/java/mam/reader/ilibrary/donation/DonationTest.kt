/*
 * Drives the donation screens against the backend's state. It covers the program pager and its
 * requested books, putting a book in the box, choosing a payment method and paying an invoice,
 * uploading proof of payment, and the lines of an order. Each next screen is built from the intent
 * the previous one started. Results are checked in the orderBoxes, orderBoxDetails and uploads
 * tables. The boxes ob-guru and ob-siswa-2 are expected to exist in the backend's data, and each
 * is read by its id.
 */
package mam.reader.ilibrary.donation

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.JsonParser
import com.vansuita.pickimage.dialog.PickImageDialog
import com.zalvivio.ilibrarycore.model.BookModel
import com.zalvivio.ilibrarycore.model.EpustakaModel
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import mam.reader.ilibrary.BackendTest
import mam.reader.ilibrary.donation.donation_box.DonationBoxAct
import mam.reader.ilibrary.donation.donation_box.DonationBoxDetailAct
import mam.reader.ilibrary.donation.donation_payment.DonationPaymentDetailAct
import mam.reader.ilibrary.donation.donation_payment.DonationPaymentSummaryAct
import mam.reader.ilibrary.donation.donation_program.DonationProgramAct
import mam.reader.ilibrary.donation.donation_program.DonationProgramDetailAct
import mam.reader.ismspohuwato.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.backend.str

/** Donations: the programs and the books asked for, the donation box, and paying it. */
class DonationTest : BackendTest() {

    @Test
    fun programsShowTheirTabsAndTheBooksAskedFor() {
        signIn()
        val act = Robolectric.buildActivity(DonationProgramAct::class.java).setup().get()
        val pager = act.findViewById<ViewPager2>(R.id.viewpager_donation_program)
        // The program pager has four pages; the book donation button must move it to the page at
        // index 1.
        assertEquals(4, pager.adapter!!.itemCount)
        act.findViewById<View>(R.id.btn_book_donation_program).performClick()
        assertEquals(1, pager.currentItem)

        val list = act.findViewById<RecyclerView>(R.id.rvContent)
        // The wait needs both the three requested books and a holder for the first row before that
        // row is clicked.
        idleUntil { list.adapter!!.itemCount == 3 && list.findViewHolderForAdapterPosition(0) != null }
        // The newest request first; the deleted catalogue item is not asked for any more.
        assertEquals("Total 3 koleksi", act.findViewById<TextView>(R.id.tv_book_donation_count).text.toString())
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The row hands its book to the next screen under "book_model", so the title is read from
        // that extra.
        val book = shadowOf(act).nextStartedActivity.getSerializableExtra("book_model") as BookModel
        assertEquals("Fisika Dasar Kelas X", book.bookTitle)
    }

    @Test
    fun aBookPutInTheBoxIsListedWithTheOrdersStatus() {
        signIn()
        val book = BookModel(id = "book-laskar", bookTitle = "Laskar Pelangi", price = 75000,
            epustaka = EpustakaModel.Data(id = "ep-pohuwato", epustakaName = "ePustaka Pohuwato"))
        // The detail screen gets load_from 2 and a book priced at 75000 in one e-library. Three
        // copies are typed in before adding the book to the box.
        val detail = Robolectric.buildActivity(DonationProgramDetailAct::class.java,
            Intent().putExtra("load_from", 2).putExtra("book_model", book)).setup().get()
        detail.findViewById<EditText>(R.id.et_copy_donation_detail).setText("3")
        detail.findViewById<View>(R.id.btn_add_donation_box).performClick()
        // Adding to the box finishes the detail screen and starts the box list, which is built
        // from that started intent.
        idleUntil { detail.isFinishing }

        val act = Robolectric.buildActivity(DonationBoxAct::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        val list = act.findViewById<RecyclerView>(R.id.rvContent)
        idleUntil { list.findViewHolderForAdapterPosition(1) != null }
        // The open box, then the order waiting for verification; the paid order is no longer open.
        val statuses = (0 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_status_donation_box).text.toString()
        }
        assertEquals(listOf("Belum dibayar", "Proses Verifikasi"), statuses)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val boxId = shadowOf(act).nextStartedActivity.getStringExtra("donation_box_id")
        // The box id passed to the next screen finds exactly one detail line, which must record
        // the book, the 3 copies and the 75000 price. Each value is compared as text through str.
        val line = backend.state.table("orderBoxDetails").single { it.str("boxId") == boxId }
        assertEquals(listOf("book-laskar", "3", "75000"), listOf("catalogId", "numberOfCopy", "price").map { line.str(it) })
    }

    @Test
    fun theBoxIsOrderedByInvoiceAndItsProofOfPaymentUploaded() {
        signIn("guru@pohuwato.sch.id")
        val box = Robolectric.buildActivity(DonationBoxDetailAct::class.java, Intent().putExtra("donation_box_id", "ob-guru")).setup().get()
        val methods = box.findViewById<RecyclerView>(R.id.rv_payment_method)
        // Waits for the third payment method to be laid out, then clicks the second one.
        idleUntil { methods.findViewHolderForAdapterPosition(2) != null }
        methods.findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        val summary = Robolectric.buildActivity(DonationPaymentSummaryAct::class.java, shadowOf(box).nextStartedActivity).setup().get()
        val bill = summary.findViewById<TextView>(R.id.tv_total_bill)
        idleUntil { bill.text.isNotEmpty() }
        // 2 copies at Rp 50.000 less Rp 10.000, the method's fee of Rp 4.000 and 11 % tax on it.
        assertEquals("Rp 94.440", bill.text.toString())
        summary.findViewById<View>(R.id.btn_payment_summary).performClick()
        // Paying finishes the summary and opens the order's stored invoiceUrl, so the two are
        // compared.
        idleUntil { summary.isFinishing }
        val order = backend.state.find("orderBoxes", "ob-guru")!!
        assertEquals(order.str("invoiceUrl"), shadowOf(summary).nextStartedActivity.dataString)

        val app = RuntimeEnvironment.getApplication()
        // Writes a 40 by 30 PNG into the app's cache directory and hands that file to
        // PickImageDialog.choose before the detail screen opens, so the upload later has an image
        // to send.
        PickImageDialog.choose(File(app.cacheDir, "bukti.png").also { ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", it) })
        val detail = Robolectric.buildActivity(DonationPaymentDetailAct::class.java, Intent().putExtra("donation_box_id", "ob-guru")).setup().get()
        val status = detail.findViewById<TextView>(R.id.tv_status_transaction_donation_payment_detail)
        // Waits for the order to load before reading its total and time limit.
        idleUntil { status.text.toString() == "Menunggu Pembayaran" }
        assertEquals("Rp 94.440", detail.findViewById<TextView>(R.id.tv_total_payment_final_donation_payment_detail).text.toString())
        // Only the suffix of the time limit is checked, because the remaining seconds keep
        // changing.
        assertTrue(detail.findViewById<TextView>(R.id.tv_order_time_limit_donation_payment_detail).text.endsWith("detik"))

        // The upload asks for the camera and the storage first; once both are granted the picker opens.
        detail.findViewById<View>(R.id.btn_upload_invoice_donation_payment_detail).performClick()
        val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The permissions are granted on the application shadow, and the result callback is then
        // called directly with request code 1 and both grants, which lets the upload go ahead.
        shadowOf(app).grantPermissions(*permissions)
        detail.onRequestPermissionsResult(1, permissions, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        idleUntil(20_000) { status.text.toString() == "Proses Verifikasi" }
        // Still unpaid: the proof waits for the billing service's verification.
        assertEquals(2, order.get("paymentStatus").asInt)
        // The stored upload is keyed by the last path segment of proofOfPaymentUrl, and it must
        // hold non-empty content.
        val proof = backend.state.find("uploads", order.str("proofOfPaymentUrl")!!.substringAfterLast("/"))!!
        assertTrue(proof.str("content")!!.isNotEmpty())
    }

    @Test
    fun anAudioInAnOrderIsListedWithItsCopiesAndDestination() {
        signIn()
        // Adds an AUDIO line of 2 copies at 40000 to ob-siswa-2, so its row must show 2 × 40.000 =
        // 80.000.
        backend.state.insert("orderBoxDetails", JsonParser.parseString(
            """{"boxId": "ob-siswa-2", "orderType": "AUDIO", "catalogId": "book-gorontalo", "epustakaId": "ep-pohuwato", "numberOfCopy": 2, "price": 40000}"""
        ).asJsonObject)
        val detail = Robolectric.buildActivity(DonationPaymentDetailAct::class.java, Intent().putExtra("donation_box_id", "ob-siswa-2")).setup().get()
        // The order lines are shown only after the detail text is clicked.
        detail.findViewById<View>(R.id.tv_detail_order_donation_payment_detail).performClick()
        val list = detail.findViewById<RecyclerView>(R.id.rv_content_donation_payment_detail)
        idleUntil { list.findViewHolderForAdapterPosition(0) != null }
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Sejarah Gorontalo (2 eksemplar × Rp 40.000) untuk ePustaka Pohuwato",
            row.findViewById<TextView>(R.id.tv_type_donation_payment_detail).text.toString())
        assertEquals("Rp 80.000", row.findViewById<TextView>(R.id.tv_total_cost_donation_payment_detail).text.toString())
    }

    @Test
    fun payNowOnAnOrderInVerificationOpensNothing() {
        signIn()
        val detail = Robolectric.buildActivity(DonationPaymentDetailAct::class.java, Intent().putExtra("donation_box_id", "ob-siswa-2")).setup().get()
        val status = detail.findViewById<TextView>(R.id.tv_status_transaction_donation_payment_detail)
        idleUntil { status.text.toString() == "Proses Verifikasi" }
        // The proof is sent: there is no invoice left to pay, and the screen stays.
        detail.findViewById<View>(R.id.btn_payment_donation_now).performClick()
        // For an order already in verification, Pay Now starts no screen, so nextStartedActivity
        // is null and the screen is not finishing.
        assertNull(shadowOf(detail).nextStartedActivity)
        assertFalse(detail.isFinishing)
    }
}
