package mam.reader.ilibrary.book

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.utils.getHtml
import com.zalvivio.core.utils.loadImage
import com.zalvivio.core.utils.toast
import com.zalvivio.core.utils.connectivity.base.ConnectivityProvider
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.BookDetailModel
import com.zalvivio.ilibrarycore.model.BookModel
import com.zalvivio.ilibrarycore.model.EpustakaModel
import com.google.gson.JsonObject
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.intro.IntroAct
import mam.reader.ismspohuwato.R

class BookDetailAct : BaseBindingActivity(), OnClickListener,
    ConnectivityProvider.ConnectivityStateListener {
    private lateinit var book: BookModel
    private var bookId: String? = null
    private lateinit var contentType: String
    private lateinit var bookDetail: BookDetailModel

    private var lastPage: Int = 0
    private var eLibraryId: String? = null
    private var eLibraryIdCheckBorrow: String? = null
    private var fromLinkFeed: Boolean = false
    private var fromActionView = false
    private var fromActionViewWithEpustaka = false
    private lateinit var schoolId: String
    private var locationInfo: String? = null
    private var notificationId: String? = null
    private var pathActionView: Int = -1
    private var qrStatus: Boolean = false
    private var epustakaCollectionId: String? = null

    private var eLibraryModel: EpustakaModel? = null
    private var pageResourceMaterial: Int = 0

    private fun inputActivityLog() {
        val userId = PreferenceManager.getInstance().getString("user_id", "")
        val actionType = PreferenceManager.getInstance().getString("qr_action_type", "")
        // With an active QR status the log uses the content type and school id from the intent
        // extras, which must then have been delivered or the lateinit fields throw on access.
        if (qrStatus) {
            getQrScanGraphViewModel().updateActionLogs(
                12,
                userId!!,
                contentType,
                epustakaCollectionId ?: "",
                schoolId,
                actionType!!,
                "QR",
                locationInfo ?: ""
            )
        } else {
            // This local shadows the field, so the non-QR log reads the school id from saved
            // preferences and never touches the lateinit field.
            val schoolId =
                "${PreferenceManager.getInstance().getString("school_id", "")}"
            getQrScanGraphViewModel().updateActionLogs(
                12,
                userId!!,
                "BOOK",
                epustakaCollectionId ?: "",
                schoolId,
                actionType!!,
                "ANDROID_APP",
                locationInfo ?: ""
            )
        }

    }

    private fun updateIsReadNotification() {
        val data = JsonObject()
        data.addProperty("notification_id", "$notificationId")

        getNotificationViewModel().updateIsReadNotifications(-1, data)
    }

    private fun initExtras() {
        if (intent != null && intent.hasExtra("notification_id")) {
            notificationId = intent.getStringExtra("notification_id")
        }
        if (intent != null && intent.hasExtra("book")) {
            book = intent.getSerializableExtra("book") as BookModel
            // When "load_from" is present the id comes from the book's bookId, otherwise from its
            // id.
            bookId = if (intent != null && intent.hasExtra("load_from"))
                "${book.bookId}"
            else
                "${book.id}"
        }

        // Runs after the "book" extra, so an explicit "book_id" overrides the id taken from the
        // book.
        if (intent != null && intent.hasExtra("book_id"))
            bookId = intent.getStringExtra("book_id") ?: ""

        if (intent != null && intent.hasExtra("content_type"))
            contentType = intent.getStringExtra("content_type") ?: ""

        if (intent != null && intent.hasExtra("epustaka_collection_id"))
            epustakaCollectionId = intent.getStringExtra("epustaka_collection_id") ?: ""

        if (intent != null && intent.hasExtra("school_id"))
            schoolId = intent.getStringExtra("school_id") ?: ""

        if (intent != null && intent.hasExtra("location_info"))
            locationInfo = intent.getStringExtra("location_info") ?: ""

        if (intent != null && intent.hasExtra("has_active"))
            qrStatus = intent.getBooleanExtra("has_active", false)

        if (intent != null && intent.hasExtra("last_page"))
            // The -1 default only applies when the extra exists but is not an int; with no extra
            // the field stays 0.
            lastPage = intent.getIntExtra("last_page", -1)

        if (intent != null && intent.hasExtra("page_resource"))
            pageResourceMaterial = intent.getIntExtra("page_resource", 0)

        if (intent != null && intent.hasExtra("epustaka_id")) {
            eLibraryId = intent.getStringExtra("epustaka_id")
            // An empty e-library id counts as none: it is cleared and the library list is fetched
            // instead of checking borrow status.
            if (eLibraryId == "") {
                eLibraryId = null
                getELibraryList()
            } else {
                // A non-empty id is also kept as the borrow-check id before the borrow status is
                // requested.
                eLibraryIdCheckBorrow = eLibraryId
                eLibraryIdCheckBorrow?.let {
                    getCheckBorrowBook()
                }
            }
            println("epustaka-data : ${eLibraryModel?.data?.hasJoin}")
        }
        Log.d("onInitExtras", "initExtras: $pageResourceMaterial")
        if (intent != null && intent.hasExtra("from_link_feed")) {
            fromLinkFeed = intent.getBooleanExtra("from_link_feed", false)
        }
    }

    /**
     * Runs the given block only when a non-blank user id is stored; otherwise this screen closes
     * and IntroAct starts in a fresh task with the old back stack cleared.
     */
    private fun validateLogin(function: () -> Unit) {
        val userId = PreferenceManager.getInstance().getString("user_id", "")
        if (userId.isNullOrBlank()) {
            val message = getString(R.string.message_user_not_logged_in)
            toast(this, message)
            this.finish()
            val intent = Intent(this, IntroAct::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)

        } else {
            function()
        }
    }

    private fun fromActionView() {
        val action: String? = intent?.action
        val data: Uri? = intent?.data
        // Recorded for any data URI, even when the action is not ACTION_VIEW.
        data?.let { pathActionView = it.pathSegments.size }
        if (action != null) {
            if (Intent.ACTION_VIEW == action) {
                // Path segment 1 is the book id; with more segments, 2 is the e-library id
                // and 3 an optional page resource.
                if (data!!.pathSegments.size > 2) {
                    fromActionViewWithEpustaka = true
                    bookId = data.pathSegments[1]
                    eLibraryId = data.pathSegments[2]
                    eLibraryIdCheckBorrow = data.pathSegments[2]
                    // Example: segments [a, 123, 456, 7] give bookId "123", eLibraryId "456" and
                    // page 7; with [a, 123, 456] the missing index falls back to 0.
                    pageResourceMaterial = try {
                        data.pathSegments[3].toInt()
                    } catch (ex: IndexOutOfBoundsException) {
                        0
                    }
                } else {
                    fromActionViewWithEpustaka = false
                    bookId = data.pathSegments[1]
                }
                fromActionView = true
            }
        }
    }



    /**
     * Requires bookDetail to be loaded first; optional text fields show "-" when absent or empty.
     */
    private fun setContent() {
        getBinding().apply {
            loadImage(
                bookDetail.data.coverUrl,
                ivBookCoverBookDetail,
                R.drawable.ic_moco_placeholder_book
            )
            tvTitleBookDetail.text = bookDetail.data.bookTitle
            tvAuthorBookDetail.text = bookDetail.data.bookAuthor
            tvSizeBookDetail.text = bookDetail.data.fileSizeInfo
            tvCitations.text = resources.getString(
                R.string.label_text_citation_counts, bookDetail.data.citationCount,
                bookDetail.data.citationUserCount
            )
            tvQueueSumBookDetail.text = "${bookDetail.data.queueCount}"
            tvReaderSumBookDetail.text = "${bookDetail.data.activeBorrowCount}"
            tvReadByBookDetail.text = "${bookDetail.data.allUserBorrowCount}"
            tvPublisherBookDetail.text = if (bookDetail.data.catalogInfo != null) {
                bookDetail.data.catalogInfo?.organizationName ?: "-"
            } else {
                "-"
            }

            if (!bookDetail.data.publishDate.isNullOrEmpty()) {
                tvYearBookDetail.text = bookDetail.data.publishDate
            } else {
                tvYearBookDetail.text = "-"
            }

            if (!bookDetail.data.bookIsbn.isNullOrEmpty()) {
                tvISBNBookDetail.text = bookDetail.data.bookIsbn
            } else {
                tvISBNBookDetail.text = "-"
            }

            if (!bookDetail.data.categoryName.isNullOrEmpty()) {
                tvCategoryBookDetail.text = bookDetail.data.categoryName
            } else {
                tvCategoryBookDetail.text = "-"
            }

            // The description must be non-null here.
            tvSynopsisBookDetail.text = getHtml(bookDetail.data.bookDescription!!)
            // The synopsis button is hidden only when the description equals the placeholder text
            // exactly.
            if (bookDetail.data.bookDescription.equals(getString(R.string.label_has_not_description)).not()) {
                btnShowSynopsisBookDetail.visibility = View.VISIBLE
            } else {
                btnShowSynopsisBookDetail.visibility = View.GONE
            }

            getBookRelations()

            // A null DRM flag is treated like false: the queue is hidden and both quantities show
            // the infinite label.
            if (bookDetail.data.usingDrm == true) {
                llQueueBookDetail.visibility = View.VISIBLE
                tvTotalQtyBookDetail.text = "${bookDetail.data.allQty}"
                tvAvailableBookDetail.text = "${bookDetail.data.availableQty}"
                ivBookTypeBookDetail.setImageResource(R.drawable.ic_moco_drm)
            } else {
                llQueueBookDetail.visibility = View.GONE
                tvTotalQtyBookDetail.text = getString(R.string.infinite)
                tvAvailableBookDetail.text = getString(R.string.infinite)
                ivBookTypeBookDetail.setImageResource(R.drawable.ic_moco_non_drm)
            }

            // With no average rating both rating views keep their previous values.
            bookDetail.data.avgRating?.let {
                tvRatingBookDetail.text = "$it"
                rbRatingBookDetail.rating = it
            }
        }
    }

    private fun getCheckBorrowBook() = getViewModel().checkBorrowStatus(3, "$bookId")
    private fun getBookDetail() =
        getViewModel().getBookDetail(2, "$bookId", eLibraryId)
    private fun getBookDonorList() =
        getBookDonorViewModel().getBookDonaturList(11, "$bookId", 10, 0)

}
