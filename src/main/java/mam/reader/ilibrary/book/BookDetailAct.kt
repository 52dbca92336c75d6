/*
 * Shows one book's details and drives borrowing, queueing, joining an e-library, downloading and
 * opening the book. Setup checks the login, reads intent extras or a deep link, then requests
 * reading progress; the code-14 progress answer runs init, which requests the detail, borrow
 * status, e-library, reviews and donors and registers their observers. Each view-model answer
 * arrives as a ResponseHelper whose code names the request (2 detail, 3 borrow status, 4 join, 5
 * e-library, 9 queue, 10 reviews), and checkBorrowStatus turns the shared state in bookDetail,
 * bookBorrow, hasBorrow and eLibraryModel into a Borrow, Queue, Download or Read button. Downloads
 * run in DownloadServicesBook and report back over the Notify bus until onDestroy disposes the
 * subscriptions.
 */
package mam.reader.ilibrary.book

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.apollographql.apollo.api.Response
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.zalvivio.core.app.MocoApp
import com.zalvivio.core.model.response.ConnectionStatusModel
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.token.ErrorModel
import com.zalvivio.core.utils.FileUtils
import com.zalvivio.core.utils.MocoHelpers
import com.zalvivio.core.utils.connectivity.base.ConnectivityProvider
import com.zalvivio.core.utils.getApplicationName
import com.zalvivio.core.utils.setBookCoverSize
import com.zalvivio.core.utils.getHtml
import com.zalvivio.core.utils.getNotify
import com.zalvivio.core.utils.loadImage
import com.zalvivio.core.utils.log
import com.zalvivio.core.utils.sendNotify
import com.zalvivio.core.utils.shareLinkOrText
import com.zalvivio.core.utils.storeFileJson
import com.zalvivio.core.utils.toast
import com.zalvivio.core.utils.transitionFade
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.GetBookReadingDurationsQuery
import com.zalvivio.ilibrarycore.GetBookReadingProgressQuery
import com.zalvivio.ilibrarycore.GetEpustakaStatusByUserQuery
import com.zalvivio.ilibrarycore.model.BookBorrowModel
import com.zalvivio.ilibrarycore.model.BookDetailModel
import com.zalvivio.ilibrarycore.model.BookModel
import com.zalvivio.ilibrarycore.model.BookReadDurationModel
import com.zalvivio.ilibrarycore.model.CheckEmailModel
import com.zalvivio.ilibrarycore.model.EpustakaModel
import com.zalvivio.ilibrarycore.model.JoinMemberEpustaka
import com.zalvivio.ilibrarycore.model.LoginSwitchModel
import com.zalvivio.ilibrarycore.model.RatingReviewModel
import com.zalvivio.ilibrarycore.model.ReportType
import com.zalvivio.ilibrarycore.model.TempBookmarksModel
import com.zalvivio.ilibrarycore.model.TempHighlightModel
import com.zalvivio.ilibrarycore.model.UserFollowListModel
import com.zalvivio.ilibrarycore.model.download.DownloadResponse
import com.zalvivio.ilibrarycore.model.download.DownloadStatus
import com.zalvivio.ilibrarycore.model.download.OnProgressDownload
import com.zalvivio.ilibrarycore.model.local.BookReadingTable
import com.zalvivio.ilibrarycore.model.local.BookShelfTable
import com.zalvivio.ilibrarycore.services.DownloadServicesBook
import com.zalvivio.ilibrarycore.utils.ContentAccess
import io.reactivex.disposables.CompositeDisposable
import isfaaghyth.app.notify.Notify
import isfaaghyth.app.notify.NotifyProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.launch
import mam.reader.ilibrary.AppConfig
import mam.reader.ilibrary.GlobalApp
import mam.reader.ilibrary.book.adapter.BookDetailReviewAdapter
import mam.reader.ilibrary.book.adapter.BookRelationsAdapter
import mam.reader.ilibrary.book.viewmodel.BookBorrowViewModel
import mam.reader.ilibrary.book.viewmodel.BookGraphViewModel
import mam.reader.ilibrary.book.viewmodel.BookViewModel
import mam.reader.ilibrary.databinding.ActivityBookDetailBinding
import mam.reader.ilibrary.databinding.LayoutMdlsBinding
import mam.reader.ilibrary.dialog.BottomSheetFragment
import mam.reader.ilibrary.dialog.BottomSheetInfo
import mam.reader.ilibrary.dialog.BottomSheetWithLogo
import mam.reader.ilibrary.dls.handleCheckDLSUDP
import mam.reader.ilibrary.dls.handleCheckEmail
import mam.reader.ilibrary.dls.handleLoginSwitch
import mam.reader.ilibrary.dls.observeConnectionLiveData
import mam.reader.ilibrary.dls.rollbackMode
import mam.reader.ilibrary.dls.setupDLSBar
import mam.reader.ilibrary.dls.updateDLSToolbar
import mam.reader.ilibrary.dls.viewmodel.DLSViewModel
import mam.reader.ilibrary.donation.donation_program.DonationProgramDetailAct
import mam.reader.ilibrary.donation.donatur_list.DonaturListAct
import mam.reader.ilibrary.donation.donatur_list.viewmodel.BookDonaturViewModel
import mam.reader.ilibrary.epustaka.viewmodel.EpustakaGraphViewModel
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.intro.IntroAct
import mam.reader.ilibrary.landing.LandingPageAct
import mam.reader.ilibrary.landing.viewmodel.QrScanGraphViewModel
import mam.reader.ilibrary.localdb.viewmodel.BookReadingViewModel
import mam.reader.ilibrary.localdb.viewmodel.TempBookmarksViewModel
import mam.reader.ilibrary.localdb.viewmodel.TempHighlightViewModel
import mam.reader.ilibrary.notification.viewmodel.NotificationViewModel
import mam.reader.ilibrary.reader.EpubAct
import mam.reader.ilibrary.recommendation.ContentAddRecommendationUserAct
import mam.reader.ilibrary.reporting.ReportContentAct
import mam.reader.ilibrary.search.SearchAct
import mam.reader.ilibrary.share.ShareStoryAct
import mam.reader.ilibrary.shelf.ShelfAct
import mam.reader.ilibrary.shelf.more.DetailReviewAct
import mam.reader.ilibrary.shelf.viewmodel.ShelfViewModel
import mam.reader.ismspohuwato.R

@Suppress(
    "MagicNumber",
)
/**
 * Receives related-book and review row clicks from both adapters through onClick, and connectivity
 * changes through onStateChange while the activity is between onStart and onStop.
 */
class BookDetailAct : BaseBindingActivity(), OnClickListener,
    ConnectivityProvider.ConnectivityStateListener {
    /**
     * Inflated by the delegate; setLayout hands its root to the base activity and keeps the
     * embedded mdls layout for the DLS helpers.
     */
    private val binding: ActivityBookDetailBinding by viewBinding(CreateMethod.INFLATE)
    private lateinit var adapterReviewBook: BookDetailReviewAdapter

    /**
     * Serves the detail (2), borrow status (3), join (4), e-library list (5), queue (9), review
     * (10) and saved-bookmark (15) requests; its separate LiveData streams are observed in
     * getBookDetailResponse, getReviewAndRatingResponse, getCreateUserQueueResponse and
     * getResponse.
     */
    private val viewModel: BookViewModel by viewModels {
        viewModelFactory
    }
    /**
     * Posts the borrow request (code 1); its loading, error and result states arrive on its own
     * response stream, handled in getBorrowResponse.
     */
    private val viewModelBookBorrow: BookBorrowViewModel by viewModels {
        viewModelFactory
    }

    /**
     * Loads the donor list (code 11); a non-empty list makes openBook go through the donor screen
     * instead of opening the reader directly.
     */
    private val bookDonorViewModel: BookDonaturViewModel by viewModels {
        viewModelFactory
    }

    private val epustakaGraphViewModel: EpustakaGraphViewModel by viewModels {
        viewModelFactory
    }

    private val bookGraphViewModel: BookGraphViewModel by viewModels {
        viewModelFactory
    }

    /**
     * Stores PDF reading progress locally; it takes the application factory rather than the shared
     * factory used by the other view models.
     */
    private val bookReadingViewModel: BookReadingViewModel by viewModels {
        ViewModelProvider.AndroidViewModelFactory(application)
    }

    internal val shelfViewModel: ShelfViewModel by viewModels {
        viewModelFactory
    }

    private val dlsViewModel: DLSViewModel by viewModels {
        viewModelFactory
    }

    private val qrScanGraphViewModel: QrScanGraphViewModel by viewModels {
        viewModelFactory
    }

    private val notificationViewModel: NotificationViewModel by viewModels {
        viewModelFactory
    }

    // <== App Connected Check
    // 1 = internet available, 2 = no internet
    private var connectionStatus: Int = 0
    /**
     * Created on first use, which is the addListener call in onStart.
     */
    private val provider: ConnectivityProvider by lazy { ConnectivityProvider.createProvider(applicationContext) }
    /**
     * Holds both Notify subscriptions, the download one from setNotify and the event one from
     * initNotify, and is disposed in onDestroy.
     */
    private var composite: CompositeDisposable = CompositeDisposable()
    /**
     * Set while the no-internet sheet is on screen so that repeated triggers do not stack a second
     * sheet on top of it.
     */
    private var isConnectionDialogShow = false
    /**
     * Set for five seconds after the user answers the no-internet sheet; while set, neither
     * onResume nor the network event shows the sheet again.
     */
    private var isConnectionFailConfirmed = false
    // <== End App Connected Check

    private lateinit var book: BookModel
    /**
     * Comes from the "location_info" extra and is sent with every activity log, as an empty string
     * when absent.
     */
    private var locationInfo: String? = null
    /**
     * contentType and schoolId are only assigned from extras; inputActivityLog reads them only
     * when qrStatus is true, so a QR launch must carry both extras.
     */
    private lateinit var contentType: String
    private var notificationId: String? = null
    private lateinit var schoolId: String

    /**
     * fromActionView marks a deep-link launch; it decides whether exitFromActivity goes to the
     * landing page and whether onResume checks the connection.
     */
    private var fromActionView = false
    private var fromActionViewWithEpustaka = false
    private var fromActionBorrow = false
    private var fromEpustakaDetail = false
    private var fromLinkFeed = false

    private var isBorrowHere = false
    /**
     * Set by checkBorrowStatus once bookDetail is initialized; it gates configDonation and limits
     * the borrow-status request in the detail handler to the first detail response.
     */
    private var isBookDetailLoaded = false
    private var isPrivate = false
    /**
     * True from the moment the download service is started until the Notify bus reports completion
     * or failure; onPause reads it.
     */
    private var processDownload = false
    /**
     * True when the "has_active" extra says so; it switches inputActivityLog to the QR source and
     * the extras' content type and school id.
     */
    private var qrStatus = false
    /**
     * Filled from the review meta; together with hasBorrowBefore it decides between the
     * write-review and edit-review buttons.
     */
    private var userHasReview = false

    internal var bottomSheetWithLogo: BottomSheetWithLogo? = null
    private var bottomSheet: BottomSheetFragment? = null
    /**
     * Stays 0 and serves as the request code both when asking for write permission and when
     * matching the answer.
     */
    private var requestWritePermission: Int = 0

    /**
     * Appended on each code-19 response and handed to the reader or donor screen in openBook.
     */
    private var listReadDuration = arrayListOf<BookReadDurationModel>()
    private lateinit var adapterBookRelationsAdapter: BookRelationsAdapter
    internal var eLibraryId: String? = null
    /**
     * Set only when the e-library came with the launch (extra or deep link). When set,
     * availability is read from bookDetail's quantities instead of eLibraryModel's, and
     * showDialogBorrowInfo compares the borrowing e-library's id against it.
     */
    private var eLibraryIdCheckBorrow: String? = null
    private var eLibraryModel: EpustakaModel? = null
    /**
     * Backs the related-books adapter; onClick indexes it with the adapter position, so it must
     * stay the list the adapter holds.
     */
    private var listItems = arrayListOf<BookModel>()
    /**
     * Accumulates review pages; refresh clears it before a reload so reviews are not listed twice.
     */
    private var listReview = arrayListOf<RatingReviewModel.Data>()
    private var ratingReviewModel: RatingReviewModel? = null
    internal lateinit var bookDetail: BookDetailModel
    internal var bookId: String? = null
    private var hasRead = false
    /**
     * -1 means no page was passed; any value of 0 or more overrides the server's lastPage in the
     * detail handler.
     */
    private var lastPage = -1
    /**
     * Page of a resource to open, from the "page_resource" extra or the fourth deep-link segment,
     * passed on to the reader.
     */
    private var pageResourceMaterial = 0
    private lateinit var tempBookmarksViewModel: TempBookmarksViewModel
    private lateinit var tempHighlightViewModel: TempHighlightViewModel
    /**
     * Margin in the units setBookCoverSize expects, used to size the cover view.
     */
    private val marginSize = 16

    // borrow
    internal var bookBorrow: BookBorrowModel? = null
    /**
     * Number of path segments of the deep link; onBackPressed compares it with 3.
     */
    private var pathActionView = 0
    /**
     * hasBook returns this; it is set from the borrow status and set true on a successful borrow.
     */
    private var hasBorrow = false
    /**
     * From the borrow status; only users who borrowed before see a review button in checkSender.
     */
    private var hasBorrowBefore = false
    /**
     * Set after any e-library sheet is shown, so showDialogBorrowInfo shows its informational
     * sheet at most once per activity.
     */
    private var dialogCheckBorrowIsShow = false

    // donation
    private lateinit var bookDonorModel: UserFollowListModel

    // Book Queue
    private var epustakaCollectionId: String? = null

    // dialog bottom sheet
    private var buttonDialogTitleAction: String? = null
    private var buttonDialogCloseAction: String? = null

    /**
     * Kept so the sheet's own callbacks can dismiss it and clear the reference.
     */
    private var connBottomSheet: BottomSheetFragment? = null
    /**
     * Set for three seconds after a download-failure toast so that bursts of failure events show
     * one toast.
     */
    private var isToastVisible: Boolean = false
    /**
     * Lateinit, assigned in setLayout, which runs before setupUI uses it through initView and the
     * DLS handlers.
     */
    private lateinit var layoutMdlsBinding: LayoutMdlsBinding

    /**
     * Assigned to this at the start of setupUI; the companion handlers and DLS helpers reach the
     * activity through it.
     */
    private lateinit var activity: BaseBindingActivity

    companion object {
        /**
         * Companion fields, so one copy is shared by every instance of this activity; each detail
         * response overwrites them.
         */
        private var JUDUL_BUKU: String? = null
        private var PENULIS: String? = null
        private var EISBN: String? = null
        private var TAHUN_PUBLISH: String? = null
        private var NAMA_PENERBIT: String? = null
        /**
         * Click type from the related-books adapter that opens another detail screen for the
         * tapped book.
         */
        private const val BOOK_EXTRA = 1
        /**
         * Marks the end of the DRM file name inside urlFile; names are cut right after it and the
         * extension is swapped to ".zip" for the downloaded copy.
         */
        const val MDRM_FILE_EXTENSION_ENDPOINT = ".mdrm"
        /**
         * Passed to DetailReviewAct as "action" to pick a new review (6) or an edit of the user's
         * review (7).
         */
        const val REQUEST_CODE_ACTION_REVIEW = 6
        const val REQUEST_CODE_EDIT_REVIEW = 7

        /**
         * Handles DLS answers: -2 and 0 carry a message string for rollbackMode, 55 a
         * LoginSwitchModel, 66 a CheckEmailModel and 201 leads to sign-out; each cast relies on
         * that code-to-type pairing.
         */
        private fun onDlsResponse(act: BookDetailAct, helper: ResponseHelper) {
            // The stored DLS password is cleared on every response, whatever its code.
            PreferenceManager.getInstance()
                .putString("dls_password", "")
            when (helper.code) {
                -2 -> {
                    rollbackMode(
                        act.activity, act.layoutMdlsBinding,
                        helper.response as String
                    )
                }
                0 -> {
                    rollbackMode(
                        act.activity, act.layoutMdlsBinding,
                        helper.response as String
                    )

                }

                55 -> {
                    handleLoginSwitch(
                        act.activity, helper.response as LoginSwitchModel
                    )
                }

                66 -> {
                    handleCheckEmail(
                        act.activity, act.layoutMdlsBinding, act.dlsViewModel,
                        helper.response as CheckEmailModel
                    )

                }

                // Signs out of Google, resets the base host to the default, then restarts at the
                // intro screen with the task cleared so back does not return here.
                201 -> {
                    toast(act.activity, "Please confirm your email.")

                    GlobalApp.instance?.googleSignOut()
                    PreferenceManager.getInstance()
                        .putString("base_url_host", AppConfig.baseUrl)
                    val intent = Intent(act, IntroAct::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    act.startActivity(intent)
                }
            }
        }

        /**
         * The status is stored globally first; the UI update is posted to the main thread because
         * this callback may arrive on another thread.
         */
        private fun onConnectionStatus(act: BookDetailAct, model: ConnectionStatusModel) {
            GlobalApp.setConnectionStatus(model)
            act.runOnUiThread { onConnectionUiUpdate(act) }
        }

        private fun onConnectionUiUpdate(act: BookDetailAct) {
            observeConnectionLiveData(act.activity)
        }

        /**
         * A code-0 error containing "401" is treated as a lost session: toast, finish and restart
         * at the intro screen; any other error is toasted and logged.
         */
        private fun onQrResponse(act: BookDetailAct, helper: ResponseHelper) {
            when (helper.code) {
                12 -> {
                    Intent().putExtra("RequestUpdateActionLogs", "Success Update Action Log")
                }
                0 -> {
                    if ((helper.response as String).contains("401")) {
                        val msg = act.getString(R.string.message_user_not_logged_in)
                        toast(act, msg)
                        act.finish()
                        val intent = Intent(act, IntroAct::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        act.startActivity(intent)
                    } else {
                        toast(act, helper.response as String)
                        log("Err", helper.response as String)
                    }
                }
            }
        }

        /** The e-library status answers (code 13) and their loading and errors. */
        private fun onEpustakaResponse(act: BookDetailAct, helper: ResponseHelper) =
            act.onEpustakaStatusResponse(helper)

        /** The reading progress (code 14, then the rest of the screen loads) and durations (19). */
        private fun onBookGraphResponse(act: BookDetailAct, helper: ResponseHelper) =
            act.handleGetResponse(helper)

        /** The offline bookmarks sent (code 15) are dropped from the device. */
        private fun onBookViewModelResponse(act: BookDetailAct, helper: ResponseHelper) =
            act.onDeleteBookmarkResponse(helper)

        /** Keeps the book just borrowed on the device's shelf, for reading offline. */
        private suspend fun borrowResponseWork(act: BookDetailAct) {
            // Builds the shelf row from the loaded detail and the borrow result; book.id falls
            // back to bookId and the e-library id to eLibraryId. It needs bookDetail to be
            // initialized, and it returns without writing when the borrow result has no data.
            val book = act.bookDetail.data
            val loan = act.bookBorrow?.data ?: return
            act.shelfViewModel.insertOrUpdateBooksInShelf(
                BookShelfTable(
                    book.id, book.coverUrl, book.id ?: act.bookId.toString(), book.bookTitle.orEmpty(),
                    book.bookAuthor, loan.urlFile.orEmpty(), book.fileExt, loan.borrowKey,
                    book.usingDrm == true, loan.epustakaId ?: act.eLibraryId, book.borrowEndDate
                )
            )
        }
    }

    /**
     * When the review screen returns OK, the list is cleared and the detail and reviews reloaded,
     * so the new rating and review count show.
     */
    private var startForActivityResultRating = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            refresh()
            getBookDetail()
            getReviewRating()
        }
    }

    /**
     * A donor screen that returns OK reloads the donor list with the same arguments as
     * getBookDonorList.
     */
    private var startForActivityResultDonor = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            bookDonorViewModel.getBookDonaturList(11, bookId.toString(), 10, 0)
        }
    }

    override fun setLayout(): View {
        layoutMdlsBinding = binding.mdls
        return binding.root
    }

    /**
     * Order matters: initExtras fills bookId and the flags, setupViewModel creates the temp view
     * models that the validate calls use, and initNotify subscribes before any work starts.
     */
    override fun setupUI(savedInstanceState: Bundle?) {
        activity = this
        window.statusBarColor = ContextCompat.getColor(this, R.color.white)

        val bookDetail = getString(R.string.detail)
        setupToolbar(R.id.toolbar, true, bookDetail, R.color.white, 4f)
        initExtras()
        setupViewModel()
        initNotify()

        // Runs only with a stored user id; otherwise validateLogin leaves for the intro screen and
        // none of this runs.
        validateLogin {
            if (notificationId != null) {
                updateIsReadNotification()
            }
            // fromActionView must run before getData so that a deep-link book id replaces the
            // extras' id before progress is requested.
            fromActionView()
            // getResponse registers the observers whose code-14 answer later runs init; the rest
            // of the screen loads from there.
            getResponse()
            validateTempBookmarksIsAvailable()
            validateTempHighlightIsAvailable()
            getData()
        }
    }

    // Donation
    private fun configDonation() {
        // Acts only after checkBorrowStatus has marked the detail loaded. With the donation
        // feature on, a DRM book with a non-zero price gets the donate button; the larger donate
        // panel shows only when the borrow row is hidden and the e-library has 0 available of 0
        // copies, for example availableQty 0 and totalQty 0.
        if (isBookDetailLoaded) {
            if (resources.getBoolean(R.bool.donation_feature)) {
                if (bookDetail.data.usingDrm == true && bookDetail.data.price != 0) {
                    binding.btnDonateBookDetail.visibility = View.VISIBLE
                    if (binding.llNotQueueBookDetail.visibility == View.VISIBLE) {
                        binding.llDonateBookDetail.visibility = View.GONE
                    } else {
                        if (eLibraryModel?.data?.availableQty == 0 && eLibraryModel?.data?.totalQty == 0) {
                            binding.llDonateBookDetail.visibility = View.VISIBLE
                        }
                    }
                }
            } else {
                binding.btnDonateBookDetail.visibility = View.GONE
                binding.llDonateBookDetail.visibility = View.GONE
            }
        }
    }

    // <== API Response

    private fun getReviewAndRatingResponse(obj: ResponseHelper) {
        // Code 0 is only logged; code 10 carries a RatingReviewModel page.
        when (obj.code) {
            0 -> {
                log("Err", obj.response as String)
            }

            10 -> {
                val responseData = obj.response as RatingReviewModel

                this@BookDetailAct.ratingReviewModel = responseData

                // A missing meta counts as not rated.
                userHasReview = responseData.meta?.hasUserRatedBefore ?: false

                // Appends rather than replaces, which is why callers run refresh before requesting
                // reviews again.
                listReview.addAll(responseData.data)
                adapterReviewBook.setDatas(listReview)
                adapterReviewBook.notifyDataSetChanged()

                // Shows the server's total, not the number of loaded rows; for example 3 rows with
                // meta total 27 reads "(27)".
                binding.btnAllReviewBookDetail.text =
                    "${getString(R.string.label_view_all_review_1)} (${responseData.meta?.total})"

                if (listReview.isEmpty()) {
                    binding.llReviewBookDetail.visibility = View.GONE
                } else {
                    binding.llReviewBookDetail.visibility = View.VISIBLE
                }

                // Re-evaluates the review buttons now that userHasReview is known.
                checkSender()

                // The review answer is what ends the loading state that the progress request
                // started.
                if (binding.incPbLoading.pbLoading.visibility == View.VISIBLE) {
                    loadingDone()
                }
            }
        }
    }


    /**
     * Both answers arrive on bookGraphViewModel's stream and are handled by handleGetResponse: 14
     * then runs init, 19 fills listReadDuration.
     */
    private fun getData() {
        getBookReadingProgress()
        getBookReadingDuartionsHistory()
    }

    /**
     * Runs from the code-14 progress answer. It requests the detail, donors and reviews, asks for
     * the e-library list only when none was given, registers the remaining observers and prepares
     * the views and lists.
     */
    private fun init() {
        setupRecyclerQuiz()
        getBookDetail()
        getBookDonorList()
        // A given e-library id marks the launch as coming from an e-library; the share link then
        // appends that id.
        if (eLibraryId == null) {
            getELibraryList()
            fromEpustakaDetail = false
        } else {
            fromEpustakaDetail = true
        }

        // Subscribes to download progress so the progress overlay and button follow the service.
        setNotify()

        getReviewRating()
        getBorrowResponse()
        getBookDetailResponse()
        getCreateUserQueueResponse()
        getReviewAndRatingResponse()
        getDonorListResponse()

        // Adapters are created after the detail request is sent; setContent, which fills the
        // related-books adapter, runs only from the later detail response.
        setBookCoverSize(this, binding.ivBookCoverBookDetail, marginSize)
        setupRecyclerViewBookRelations()
        setupRecyclerViewBookReview()
        initOnClick()
        initView()
    }

    /**
     * Feature flags in resources remove the share, share-story and recommend items; returning true
     * shows the menu.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_book_detail, menu)
        if (!resources.getBoolean(R.bool.share_url_feature)) {
            menu?.removeItem(R.id.menu_share)
            menu?.removeItem(R.id.menu_share_story)
        }
        if (!resources.getBoolean(R.bool.social_friendship_feature)) {
            menu?.removeItem(R.id.menu_recommend)
        }
        return true
    }

    /**
     * For a deep link with more than three path segments the screen just finishes; shorter links
     * go through exitFromActivity, which opens the landing page first.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (fromActionView) {
            if (pathActionView > 3) {
                finish()
            } else {
                exitFromActivity()
            }
        } else {
            finish()
        }
    }

    /**
     * Shows the sheet only when the last known state is "no internet" and the user has not
     * answered the sheet in the last five seconds.
     */
    private fun checkInternetConnection() {
        if (connectionStatus == 2 && !isConnectionFailConfirmed) {
            showDialogNoInternet()
        }
    }

    /**
     * The main-thread handler clears the flag after 5000 ms, so the sheet can appear again after
     * that.
     */
    private fun setConnectionFailedConfirmation() {
        isConnectionFailConfirmed = true
        Handler(Looper.getMainLooper()).postDelayed({
            isConnectionFailConfirmed = false
        }, 5000)
    }

    /**
     * The sheet offers a switch to the offline shelf or staying here; both answers start the
     * five-second quiet period.
     */
    private fun showDialogNoInternet() {
        if (!isConnectionDialogShow) {
            isConnectionDialogShow = true
            connBottomSheet = BottomSheetFragment.newInstance(
                getString(R.string.no_internet_connection),
                getString(R.string.no_internet_connection_redirect_offline_desc),
                getString(R.string.yes_go_to_offline),
                getString(R.string.no_stay_here)
            )
            connBottomSheet?.listener = object : BottomSheetFragment.OnClickListener {
                override fun onYes() {
                    setConnectionFailedConfirmation()
                    isConnectionDialogShow = false

                    connBottomSheet?.dismiss()
                    connBottomSheet = null

                    val intent = Intent(this@BookDetailAct, ShelfAct::class.java)
                    intent.putExtra("extra-offline-mode", true)
                    startActivity(intent)
                    // Clears every activity of this task affinity, so back from the offline shelf
                    // does not return to a screen that needs the network.
                    this@BookDetailAct.finishAffinity()
                }

                override fun onCancel() {
                    setConnectionFailedConfirmation()
                    isConnectionDialogShow = false

                    // Dismiss can throw a RuntimeException when the fragment manager no longer
                    // allows the transaction; it is ignored here.
                    try {
                        connBottomSheet?.dismiss()
                    } catch (_ : RuntimeException){}
                    connBottomSheet = null
                }
            }

            connBottomSheet?.show(supportFragmentManager, connBottomSheet?.tag)
        }
    }

    /**
     * Only deep-link launches check the connection on resume.
     */
    override fun onResume() {
        super.onResume()
        if (fromActionView) {
            checkInternetConnection()
        }
    }

    /**
     * Maps the provider's state to 1 or 2; no dialog is shown here, only later by
     * checkInternetConnection.
     */
    override fun onStateChange(state: ConnectivityProvider.NetworkState) {
        connectionStatus = if (hasInternet(state)) {
            1
        } else {
            2
        }
    }

    /**
     * Only a connected state that also reports internet counts; a connected state without internet
     * yields false.
     */
    private fun hasInternet(state: ConnectivityProvider.NetworkState): Boolean {
        val cs = state as? ConnectivityProvider.NetworkState.ConnectedState
        return cs != null && cs.hasInternet
    }

    /**
     * The share items store "SHARE" as the action type before inputActivityLog, which reads it
     * back from preferences. Super is called for every item, including handled ones.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }

            // The recommend screen opens only once the detail has loaded, but the share log is
            // written either way.
            R.id.menu_recommend -> {
                if (this::bookDetail.isInitialized) {
                    val intent = Intent(this, ContentAddRecommendationUserAct::class.java)
                    intent.putExtra("content_type", 1)
                    intent.putExtra("book", bookDetail.data)
                    startActivity(intent)
                }
                PreferenceManager.getInstance().putString(
                    "qr_action_type",
                    "SHARE"
                )
                this.inputActivityLog()
            }

            R.id.menu_report -> {
                if (this::bookDetail.isInitialized) {
                    val type = ReportType.BOOK
                    val intent = Intent(this, ReportContentAct::class.java)
                        .putExtra("extra_report_type", type)
                        .putExtra("extra_object_id", bookDetail.data.id)
                    startActivity(intent)
                }
            }

            R.id.menu_search -> {
                startActivity(Intent(this, SearchAct::class.java))
            }

            R.id.menu_share -> {
                if (this::bookDetail.isInitialized) {
                    // For example, with book id b1 and e-library e9 opened from an e-library, the
                    // shared path ends in "book/b1/e9"; otherwise it ends in "book/b1".
                    val sharedText = AppConfig.edooWebUrl + "book/" + bookDetail.data.id
                    val text = getString(
                        R.string.share_content,
                        if (fromEpustakaDetail) "$sharedText/$eLibraryId" else sharedText,
                        getApplicationName(this),
                        "mam.reader.ismspohuwato"
                    )
                    shareLinkOrText(this, text, bookDetail.data.bookTitle!!)
                    PreferenceManager.getInstance().putString(
                        "qr_action_type",
                        "SHARE"
                    )
                    this.inputActivityLog()
                }
            }

            R.id.menu_share_story -> {
                if (this::bookDetail.isInitialized) {
                    startActivity(
                        Intent(this, ShareStoryAct::class.java)
                            .putExtra("load_from", 1)
                            .putExtra("book_model", bookDetail.data)
                    )
                    PreferenceManager.getInstance().putString(
                        "qr_action_type",
                        "SHARE"
                    )
                    this.inputActivityLog()
                }
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Uploads bookmarks saved while offline: rows for this book and user are read from local
     * storage, mapped to the request model and sent as {"data": [...]} with code 15.
     * onDeleteBookmarkResponse removes the local rows when code 15 returns.
     */
    private fun validateTempBookmarksIsAvailable() {
        lifecycleScope.launch {
            // Needs either bookId or the "book" extra, since book is lateinit and is read only
            // when bookId is null.
            val idBook = bookId ?: book.id
            val userId = PreferenceManager.getInstance().getString(
                "user_id",
                ""
            )
            val listTemp =
                tempBookmarksViewModel.selectTempBookmarksById(idBook.toString(), userId.toString())

            // With no local rows no request is sent, so no deletion follows.
            if (listTemp.isNotEmpty()) {
                val listBookmarks = ArrayList<TempBookmarksModel>()
                listTemp.forEach {
                    listBookmarks.add(
                        TempBookmarksModel(
                            bookId = it.bookId,
                            userId = it.userId,
                            page = it.page,
                            bookmarkLabel = it.bookmarkLabel,
                            title = it.title,
                            description = it.description
                        )
                    )
                }
                val gson = GsonBuilder().create()
                val jsonArray = gson.toJsonTree(listBookmarks).asJsonArray
                val payload = JsonObject()
                payload.add("data", jsonArray)
                viewModel.saveBookmarks(15, payload)
            }
        }
    }

    /**
     * Uploads highlights saved while offline the same way, with code 16; only bookmark responses
     * (15) lead to local deletion in this file.
     */
    private fun validateTempHighlightIsAvailable() {
        lifecycleScope.launch {
            val idBook = bookId ?: book.id
            val userId = PreferenceManager.getInstance().getString(
                "user_id",
                ""
            )
            val listTemp =
                tempHighlightViewModel.selectTempHighlightById(idBook.toString(), userId.toString())

            if (listTemp.isNotEmpty()) {
                val listHighlights = ArrayList<TempHighlightModel>()
                listTemp.forEach {
                    // The page is sent one higher than stored, for example stored page 4 is
                    // uploaded as 5.
                    listHighlights.add(
                        TempHighlightModel(
                            bookId = it.bookId,
                            userId = it.userId,
                            type = it.type,
                            color = it.color,
                            page = it.page + 1,
                            index = it.index,
                            text = it.text,
                            userNote = it.userNote,
                            holdX = it.holdX,
                            holdY = it.holdY,
                            width = it.width,
                            height = it.height,
                            epubPageId = it.epubPageId,
                            epubRangy = it.epubRangy,
                            epubUUID = it.epubUUID,
                            epubBookId = it.epubBookId
                        )
                    )
                }

                val gson = GsonBuilder().create()
                val jsonArray = gson.toJsonTree(listHighlights).asJsonArray
                val payload = JsonObject()
                payload.add("data", jsonArray)
                viewModel.saveHighlight(16, payload)
            }
        }
    }

    /**
     * Code 14; the answer runs init. Uses bookId when present, otherwise the id of the "book"
     * extra, with an empty user id when none is stored.
     */
    private fun getBookReadingProgress() {
        if (bookId != null) {
            bookGraphViewModel.getBookReadingProgress(
                14,
                bookId.toString(),
                PreferenceManager.getInstance().getString(
                    "user_id", ""
                ) ?: ""
            )
        } else {
            bookGraphViewModel.getBookReadingProgress(
                14,
                book.id.toString(),
                PreferenceManager.getInstance().getString(
                    "user_id", ""
                ) ?: ""
            )
        }
    }

    /**
     * Code 19; durations for this book and user are appended to listReadDuration when they arrive.
     */
    private fun getBookReadingDuartionsHistory() {
        var userId = PreferenceManager.getInstance().getString(
            "user_id", ""
        ) ?: ""
        if (bookId != null) {
            bookGraphViewModel.getBookReadingDuration(
                19,
                bookId.toString(), userId, 999
            )
        } else {
            bookGraphViewModel.getBookReadingDuration(
                19,
                book.id.toString(), userId, 999
            )
        }
    }

    /**
     * The action type is read from preferences, so each caller stores it first. With qrStatus the
     * log uses the QR source and the extras' content type and school id; otherwise "BOOK", the
     * stored school id and "ANDROID_APP".
     */
    private fun inputActivityLog() {
        val userId = PreferenceManager.getInstance().getString("user_id", "")
        val actionType = PreferenceManager.getInstance().getString("qr_action_type", "")
        if (qrStatus) {
            qrScanGraphViewModel.updateActionLogs(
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
            val schoolId =
                "${PreferenceManager.getInstance().getString("school_id", "")}"
            qrScanGraphViewModel.updateActionLogs(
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

    /**
     * Marks the notification that opened this screen as read; the answer is sent with code -1.
     */
    private fun updateIsReadNotification() {
        val data = JsonObject()
        data.addProperty("notification_id", "$notificationId")

        notificationViewModel.updateIsReadNotifications(-1, data)
    }

    /**
     * Reads the launch extras. Each value is set only when its extra is present, so lateinit
     * fields with no extra stay uninitialized.
     */
    private fun initExtras() {
        if (intent != null && intent.hasExtra("notification_id")) {
            notificationId = intent.getStringExtra("notification_id")
        }
        if (intent != null && intent.hasExtra("book")) {
            // With "load_from" the book's bookId field is used, otherwise its id; a "book_id"
            // extra read next overrides both.
            book = intent.getSerializableExtra("book") as BookModel
            bookId = if (intent != null && intent.hasExtra("load_from"))
                "${book.bookId}"
            else
                "${book.id}"
        }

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
            // the field stays -1 (no page given).
            lastPage = intent.getIntExtra("last_page", -1)

        if (intent != null && intent.hasExtra("page_resource"))
            pageResourceMaterial = intent.getIntExtra("page_resource", 0)

        // bookId is already set here, so the e-library list or borrow check requested below uses
        // it; their observers are registered later in init.
        if (intent != null && intent.hasExtra("epustaka_id")) {
            eLibraryId = intent.getStringExtra("epustaka_id")
            // An empty e-library id is treated as none: the list is fetched to find one. A
            // non-empty id also becomes eLibraryIdCheckBorrow and triggers the borrow-status
            // request.
            if (eLibraryId == "") {
                eLibraryId = null
                getELibraryList()
            } else {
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
     * Runs the block only when a non-blank user id is stored; otherwise toast, finish and start
     * the intro screen with the task cleared.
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

    /**
     * Reads a deep link. The segment count is kept even for non-VIEW intents, but the ids are
     * taken only for ACTION_VIEW.
     */
    private fun fromActionView() {
        val action: String? = intent?.action
        val data: Uri? = intent?.data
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
     * Fills the views from bookDetail, so it needs a loaded detail. Missing publisher, year, ISBN
     * and category show "-".
     */
    private fun setContent() {
        binding.apply {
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

            // The synopsis button is shown unless the description equals the app's "no
            // description" text.
            tvSynopsisBookDetail.text = getHtml(bookDetail.data.bookDescription!!)
            if (bookDetail.data.bookDescription.equals(getString(R.string.label_has_not_description)).not()) {
                btnShowSynopsisBookDetail.visibility = View.VISIBLE
            } else {
                btnShowSynopsisBookDetail.visibility = View.GONE
            }

            // Related books are refreshed on every content fill.
            getBookRelations()

            // DRM books show copy counts and the queue row; other books show "infinite" for both
            // counts.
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

            // Rating views are left unchanged when the average is null.
            bookDetail.data.avgRating?.let {
                tvRatingBookDetail.text = "$it"
                rbRatingBookDetail.rating = it
            }
        }
    }

    /**
     * Code 3; the answer sets bookBorrow and hasBorrow, then checkBorrowStatus.
     */
    private fun getCheckBorrowBook() = viewModel.checkBorrowStatus(3, "$bookId")
    /**
     * Code 2; the e-library id is passed along, null when none is known yet.
     */
    private fun getBookDetail() =
        viewModel.getBookDetail(2, "$bookId", eLibraryId)
    /**
     * Code 11: first page of donors with a page size of 10 and offset 0.
     */
    private fun getBookDonorList() =
        bookDonorViewModel.getBookDonaturList(11, "$bookId", 10, 0)

    private fun getBookRelations() {
        // relatedBooks must not be null here. listItems is cleared first, so a reload replaces
        // the related books instead of appending them again.
        if (bookDetail.data.relatedBooks!!.size > 0) {
            listItems.clear()
            listItems.addAll(bookDetail.data.relatedBooks as ArrayList<BookModel>)
            adapterBookRelationsAdapter.setDatas(listItems)
        } else {
            binding.tvRelatedBookBookDetail.visibility = View.GONE
            binding.rvBooksBookDetail.visibility = View.GONE
        }
    }

    /**
     * Code 10: first page of 10 reviews; the list is appended to, so callers clear it first when
     * reloading.
     */
    private fun getReviewRating() {
        viewModel.getReviewRatingBook(10, bookId.toString(), 10, 0)
    }

    /**
     * Button handler. Does nothing until a borrow status has arrived. Without the book, DRM books
     * go through membership and availability checks, others straight to the e-library sheet. With
     * the book, it opens the downloaded file or starts a download.
     */
    private fun borrowBook() {
        bookBorrow?.let {
            if (!hasBook()) {
                // The e-library comes from eLibraryModel when loaded, else from the detail's
                // epustaka, which must then be present.
                if (bookDetail.data.usingDrm!!) {
                    (eLibraryModel?.data ?: bookDetail.data.epustaka!!).let {
                        if (it.hasJoin) {
                            // A loaded model with a null quantity yields -1, which falls to the
                            // "not found" toast below.
                            val availableQty = if (eLibraryModel != null) {
                                eLibraryModel!!.data!!.availableQty ?: -1
                            } else {
                                bookDetail.data.availableQty!!
                            }

                            if (bookDetail != null && availableQty == 0) {
                                // With no copies left, memberStatus 1 queues the user, 2 or 3
                                // opens the join or renewal sheet and 0 explains that queueing is
                                // not allowed; other values do nothing.
                                when (it.memberStatus) {
                                    1 -> {
                                        createUserQueue()
                                    }
                                    3, 2 -> {
                                        dialogAction()
                                    }
                                    0 -> {
                                        dialogCannotQueue()
                                    }
                                }
                            } else if (bookDetail != null && availableQty > 0) {
                                // For example availableQty 2 opens the e-library sheet, whose
                                // Borrow button calls borrowBook(id).
                                dialogELibraryProfile(it, false)
                            } else {
                                toast(
                                    MocoApp.getAppContext(),
                                    getString(R.string.message_epustaka_data_not_found)
                                )
                            }
                        } else {
                            // Not a member of that e-library: the join sheet is shown first.
                            dialogAction()
                        }
                    }
                } else {
                    (eLibraryModel?.data ?: bookDetail.data.epustaka!!).let {
                        dialogELibraryProfile(it, false)
                    }
                }
                // Records a borrow event with the book title through GlobalApp, whether or not a
                // borrow follows.
                mam.reader.ilibrary.GlobalApp.getInstance()
                    ?.countlyRecordEvent("Pinjam Buku", bookDetail.data.bookTitle)
            } else {
                // For DRM the name is cut after ".mdrm", for example "files/42/abc.mdrm?t=1" gives
                // "abc.mdrm"; otherwise everything after the last slash is kept.
                val bookFilename = {
                    if (bookDetail.data.usingDrm!!) {
                        bookBorrow?.data?.urlFile?.substring(
                            bookBorrow?.data?.urlFile!!.lastIndexOf("/") + 1,
                            bookBorrow?.data?.urlFile!!.lastIndexOf(MDRM_FILE_EXTENSION_ENDPOINT) + MDRM_FILE_EXTENSION_ENDPOINT.length
                        ).toString()
                    } else {
                        bookBorrow?.data?.urlFile?.substring(
                            bookBorrow?.data?.urlFile!!.lastIndexOf("/") + 1
                        )
                            .toString()
                    }
                }

                // The downloaded copy of a DRM file carries ".zip", so "abc.mdrm" is looked up as
                // "abc.zip".
                val filename = bookFilename.invoke().replace(MDRM_FILE_EXTENSION_ENDPOINT, ".zip")

                if (ContentAccess.instance
                        .isAlreadyDownloaded(filename, getApplicationName(this))
                ) {
                    bookDetail?.let {
                        openBook()
                        mam.reader.ilibrary.GlobalApp.getInstance()
                            ?.countlyRecordEvent("Baca Buku", it.data.bookTitle)
                    }
                } else {
                    // From Android 11 (API 30) the download starts without asking for write
                    // permission; older versions need WRITE_EXTERNAL_STORAGE first.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        downloadFile()
                    } else {
                        if (MocoHelpers.getInstance()
                                .isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        ) {
                            downloadFile()
                        } else {
                            try {
                                // The download continues in onRequestPermissionsResult when the
                                // user grants the permission.
                                ActivityCompat.requestPermissions(
                                    this,
                                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                    requestWritePermission
                                )
                            } catch (e: IndexOutOfBoundsException) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Every handler except the borrow button reads bookDetail or bookId at tap time, so taps
     * before the detail loads depend on those being set.
     */
    private fun initOnClick() {
        binding.btnShowSynopsisBookDetail.setOnClickListener {
            Intent(this, BookSynopsisAct::class.java).also {
                it.putExtra("book", bookDetail)
                startActivity(it)
            }
        }
        binding.llTotalQty.setOnClickListener {
            Intent(this, BookCopyOwnershipAct::class.java).also {
                it.putExtra("book_id", bookDetail.data.id)
                it.putExtra("load_from", 110)
                startActivity(it)
            }
        }
        binding.llAvailableQty.setOnClickListener {
            Intent(this, BookCopyOwnershipAct::class.java).also {
                it.putExtra("book_id", bookDetail.data.id)
                it.putExtra("available_qty", bookDetail.data.usingDrm == true)
                it.putExtra("load_from", 111)
                startActivity(it)
            }
        }
        // The button's current text decides the logged action; queue and read are logged now,
        // while a borrow is logged only after the borrow succeeds.
        binding.btnBorrowBookDetail.setOnClickListener {
            binding.btnBorrowBookDetail.text.also {
                if (it == getString(R.string.borrow)) {
                    PreferenceManager.getInstance().putString("qr_action_type", "BORROW")
                } else if (it == getString(R.string.queue)) {
                    PreferenceManager.getInstance().putString("qr_action_type", "QUEUE")
                    inputActivityLog()
                } else if (it == getString(R.string.read)) {
                    PreferenceManager.getInstance().putString("qr_action_type", "READ")
                    inputActivityLog()
                }
            }
            borrowBook()
        }
        // The load_from values 5, 6 and 7 select what BookBorrowersAct lists for this book.
        binding.ibQueueBookDetail.setOnClickListener {
            startActivity(Intent(this, BookBorrowersAct::class.java).apply {
                putExtra("load_from", 7)
                putExtra("book_id", bookId)
            })
        }
        binding.btnAllReviewBookDetail.setOnClickListener {
            Intent(this, BookReviewListAct::class.java).also {
                it.putExtra("book_detail", bookDetail)
                startActivity(it)
            }
        }
        binding.ibReaderBookDetail.setOnClickListener {
            Intent(this, BookBorrowersAct::class.java).also {
                it.putExtra("load_from", 6)
                it.putExtra("book_id", bookId)
                startActivity(it)
            }
        }
        binding.tvReaderSumBookDetail.setOnClickListener {
            Intent(this, BookBorrowersAct::class.java).also {
                it.putExtra("load_from", 6)
                it.putExtra("book_id", bookId)
                startActivity(it)
            }
        }
        binding.vReadByBookDetail.setOnClickListener {
            Intent(this, BookBorrowersAct::class.java).also {
                it.putExtra("load_from", 5)
                it.putExtra("book_id", bookId)
                startActivity(it)
            }
        }
        binding.ivReadByBookDetail.setOnClickListener {
            Intent(this, BookBorrowersAct::class.java).also {
                it.putExtra("load_from", 5)
                it.putExtra("book_id", bookId)
                startActivity(it)
            }
        }
        // Both donate buttons log "DONATION" and open the donation program for this book.
        binding.btnDonateBookDetail.setOnClickListener {
            PreferenceManager.getInstance().putString("qr_action_type", "DONATION")
            inputActivityLog()
            Intent(this, DonationProgramDetailAct::class.java).apply {
                putExtra("load_from", 2)
                putExtra("book_model", bookDetail.data)
                startActivity(this)
            }
        }
        binding.btnOnlyDonateBookDetail.setOnClickListener {
            PreferenceManager.getInstance().putString("qr_action_type", "DONATION")
            inputActivityLog()
            Intent(this, DonationProgramDetailAct::class.java).apply {
                putExtra("load_from", 2)
                putExtra("book_model", bookDetail.data)
                startActivity(this)
            }
        }
    }


    //RecyclerView Related Books
    private fun setupRecyclerViewBookRelations() {
        // Horizontal list; taps come back to onClick with type BOOK_EXTRA.
        adapterBookRelationsAdapter = BookRelationsAdapter()
        binding.rvBooksBookDetail.let {
            it.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            it.adapter = adapterBookRelationsAdapter
            adapterBookRelationsAdapter.setOnClickListener(this)
        }
    }

    //RecyclerView Review
    private fun setupRecyclerViewBookReview() {
        // Horizontal list; the adapter reports taps through the same onClick.
        adapterReviewBook = BookDetailReviewAdapter()
        binding.rvReviewBookDetail.let {
            it.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            it.adapter = adapterReviewBook
            adapterReviewBook.setOnClickListener(this)
        }
    }

    /**
     * Opens another instance of this screen for the tapped related book; other click types are
     * ignored.
     */
    override fun onClick(position: Int, type: Int) {
        when (type) {
            BOOK_EXTRA -> {
                val intent = Intent(this, BookDetailAct::class.java)
                    .putExtra("book", listItems[position])
                startActivity(intent)
            }
        }
    }

    /**
     * Builds the join or renewal sheet. memberStatus 3 asks for renewal; any other status asks to
     * join, worded as a request for private e-libraries. eLibraryModel is preferred over the
     * detail's epustaka. Confirming sends the join request (code 4).
     */
    fun dialogAction() {
        val title: String; val desc: String
        val action: String; val dismiss: String

        if (eLibraryModel != null) {
            if (eLibraryModel!!.data!!.epustakaIsPrivate) {
                val statusType = eLibraryModel?.data?.memberStatus
                when (statusType) {
                    3 -> {
                        title = getString(R.string.label_request_renewal_membership)
                        desc = getString(R.string.label_request_renewal_membership_desc)
                        action = getString(R.string.label_request_extend)
                        dismiss = getString(R.string.label_cancel)
                    }
                    else -> {
                        title = getString(R.string.request_join_member_pustaka)
                        desc = getString(R.string.request_join_member_pustaka_desc)
                        action = getString(R.string.request_join)
                        dismiss = getString(R.string.label_cancel)
                    }
                }
            } else {
                val statusType = eLibraryModel?.data?.memberStatus
                when (statusType) {
                    3 -> {
                        title = getString(R.string.label_request_renewal_membership)
                        desc = getString(R.string.label_request_renewal_membership_desc)
                        action = getString(R.string.label_request_extend)
                        dismiss = getString(R.string.label_cancel)
                    }
                    else -> {
                        title = getString(R.string.label_member_join_epustaka)
                        desc = getString(R.string.label_member_join_epustaka_desc)
                        action = getString(R.string.label_join)
                        dismiss = getString(R.string.label_cancel)
                    }
                }
            }
        } else {
            if (bookDetail.data.epustaka != null) {
                if (bookDetail.data.epustaka!!.epustakaIsPrivate) {
                    val statusType = bookDetail.data.epustaka!!.memberStatus
                    when (statusType) {
                        3 -> {
                            title = getString(R.string.label_request_renewal_membership)
                            desc = getString(R.string.label_request_renewal_membership_desc)
                            action = getString(R.string.label_request_extend)
                            dismiss = getString(R.string.label_cancel)
                        }
                        else -> {
                            title = getString(R.string.request_join_member_pustaka)
                            desc = getString(R.string.request_join_member_pustaka_desc)
                            action = getString(R.string.request_join)
                            dismiss = getString(R.string.label_cancel)
                        }
                    }
                } else {
                    val statusType = bookDetail.data.epustaka!!.memberStatus
                    when (statusType) {
                        3 -> {
                            title = getString(R.string.label_request_renewal_membership)
                            desc = getString(R.string.label_request_renewal_membership_desc)
                            action = getString(R.string.label_request_extend)
                            dismiss = getString(R.string.label_cancel)
                        }
                        else -> {
                            title = getString(R.string.label_member_join_epustaka)
                            desc = getString(R.string.label_member_join_epustaka_desc)
                            action = getString(R.string.label_join)
                            dismiss = getString(R.string.label_cancel)
                        }
                    }
                }
            } else {
                // With no e-library data the user gets a toast, yet the sheet is still built with
                // empty texts.
                getString(R.string.message_epustaka_data_not_found).also { toast(this@BookDetailAct, it) }
                title = ""; desc = ""; action = ""; dismiss = ""
            }
        }
        bottomSheet = BottomSheetFragment.newInstance(title, desc, action, dismiss)
        // Not cancelable, so the sheet closes only through its two buttons.
        bottomSheet?.isCancelable = false
        bottomSheet?.listener = object : BottomSheetFragment.OnClickListener {
            override fun onYes() {
                joinMemberELibrary()
                bottomSheet?.let {
                    it.dismiss()
                    bottomSheet = null
                }
            }
            override fun onCancel() {
                bottomSheet?.let {
                    it.dismiss()
                    bottomSheet = null
                }
            }
        }
        bottomSheet?.show(supportFragmentManager, bottomSheet?.tag)
    }

    /**
     * Shown after a join request to a private e-library, whose membership needs approval instead
     * of allowing an immediate borrow.
     */
    private fun dialogInfo() {
        val title = getString(R.string.label_thanks)
        val desc = getString(R.string.label_request_join_epustaka_member_desc)
        val dismiss = getString(R.string.label_close)

        val info = BottomSheetInfo.newInstance(title, desc, dismiss)
        info.listener = object : BottomSheetInfo.OnClickListener {
            override fun onCancel() { info.dismiss() }
        }
        info.show(supportFragmentManager, info.tag)
    }

    fun dialogCannotBorrow() {
        val title = getString(R.string.borrow)
        val desc = getString(R.string.message_borrow_membership_in_borrow)
        val dismiss = getString(R.string.label_close)

        val info = BottomSheetInfo.newInstance(title, desc, dismiss)
        info.listener = object : BottomSheetInfo.OnClickListener {
            override fun onCancel() { info.dismiss() }
        }
        info.show(supportFragmentManager, info.tag)
    }

    private fun dialogCannotQueue() {
        val title = getString(R.string.queue)
        val desc = getString(R.string.message_borrow_membership_in_queue)
        val dismiss = getString(R.string.label_close)

        val info = BottomSheetInfo.newInstance(title, desc, dismiss)
        info.listener = object : BottomSheetInfo.OnClickListener {
            override fun onCancel() { info.dismiss() }
        }
        info.show(supportFragmentManager, info.tag)
    }

    /**
     * Shows an informational sheet when the user already holds the book through a different
     * e-library than the one given at launch, and only if no e-library sheet was shown before.
     */
    private fun showDialogBorrowInfo(data: EpustakaModel.Data) {
        if (eLibraryIdCheckBorrow != data.id) {
            if (dialogCheckBorrowIsShow == false) {
                dialogELibraryProfile(data = data, forCheck = true)
            }
        }
    }

    /**
     * With forCheck the sheet only names the e-library that holds the loan and has no action
     * button. Otherwise it shows availability and a borrow button that borrows through data.id.
     */
    private fun dialogELibraryProfile(data: EpustakaModel.Data, forCheck: Boolean) {
        val title = data.epustakaName.toString()
        buttonDialogTitleAction = getString(R.string.label_borrow_it)
        buttonDialogCloseAction = getString(R.string.label_cancel)

        val items: String = if (forCheck == true) {
            buttonDialogTitleAction = null
            buttonDialogCloseAction = getString(R.string.label_close)
            getString(R.string.label_check_borrow_book, data.epustakaName.toString())
        } else {
            // DRM availability comes from the detail when an e-library was given at launch, else
            // from this e-library; non-DRM books read as unlimited.
            if (bookDetail.data.usingDrm!!) {
                if (eLibraryIdCheckBorrow != null) {
                    getString(R.string.label_available_book, "${bookDetail.data.availableQty}")
                } else {
                    getString(R.string.label_available_book, "${data.availableQty}")
                }
            } else {
                getString(R.string.label_available_book_unlimited)
            }
        }
        // A null action label leaves the sheet without its action button; the close label goes
        // through toString, so a null would read "null".
        bottomSheetWithLogo = BottomSheetWithLogo.newInstance(title, items, buttonDialogTitleAction,
            buttonDialogCloseAction.toString(), data.epustakaLogo, data.epustakaName)
        bottomSheetWithLogo?.let {
            it.listener = object : BottomSheetWithLogo.OnClickListener {
                override fun onYes() {
                    borrowBook(data.id)
                    bottomSheetWithLogo?.dismiss()
                }
                override fun onCancel() {
                    bottomSheetWithLogo?.dismiss()
                }
            }
        }
        bottomSheetWithLogo?.show(supportFragmentManager, bottomSheetWithLogo?.tag)
        // Set after any sheet, so showDialogBorrowInfo stays quiet afterwards.
        dialogCheckBorrowIsShow = true
    }

    /**
     * Sends {book_id, epustaka_id} with code 9, with the e-library id taken like in dialogAction;
     * a missing one is sent as JSON null.
     */
    private fun createUserQueue() {
        var epustakaId: String? = null
        if (eLibraryModel != null) {
            if (eLibraryModel?.data != null) {
                epustakaId = eLibraryModel?.data?.id
            }
        } else {
            if (bookDetail.data.epustaka != null) {
                epustakaId = bookDetail.data.epustaka?.id
            }
        }
        val body = JsonObject().apply {
            addProperty("book_id", bookId)
            addProperty("epustaka_id", epustakaId)
        }
        viewModel.createUserQueue(9, body)
    }

    /**
     * Code 5; the answer sets eLibraryModel and runs checkBorrowStatus. The stored school id must
     * exist because of the non-null assertion.
     */
    private fun getELibraryList() {
        viewModel.getBorrowEpustaka(5, bookId.toString(),
            PreferenceManager.getInstance().getString("school_id", "")!!)
    }

    /**
     * Sends {epustaka_id, user_ids: [user id]} with code 4; the answer is handled in the code-4
     * branch of the borrow-response observer.
     */
    private fun joinMemberELibrary() {
        val arrays = JsonArray()
        arrays.add(PreferenceManager.getInstance().getString("user_id", ""))

        var epustakaId: String? = null
        if (eLibraryModel != null) {
            if (eLibraryModel?.data != null) {
                epustakaId = eLibraryModel?.data?.id
            }
        } else {
            if (bookDetail.data.epustaka != null) {
                epustakaId = bookDetail.data.epustaka?.id
            }
        }
        val body = JsonObject().apply {
            addProperty("epustaka_id", epustakaId)
            add("user_ids", arrays)
        }
        viewModel.joinMemberELibrary(4, body)
    }

    /**
     * Posts the borrow (code 1). A null argument falls back to the loaded e-library's id, which
     * may itself be null and is then sent as JSON null.
     */
    fun borrowBook(epustakaId: String?) {
        val body = JsonObject().apply {
            if (epustakaId == null) {
                var id = eLibraryModel?.let { model -> model.data?.let { it.id } }
                addProperty("epustaka_id", id) // Nullable
            }
            else {
                addProperty("epustaka_id", epustakaId) // Nullable
            }

            addProperty("user_id", PreferenceManager.getInstance().getString("user_id", ""))
            addProperty("book_id", bookDetail.data.id)
            addProperty("organization_id", PreferenceManager.getInstance().getString("school_id", ""))
        }
        viewModelBookBorrow.bookBorrow(1, body)
        // Lets checkBorrowStatus send the "borrowTheBook" notification once when it next shows
        // Download.
        fromActionBorrow = true
    }

    /**
     * Registers three observers on BookViewModel streams. viewModel.response is also observed in
     * getResponse; each observer gets every value and acts only on its own codes.
     */
    private fun getBookDetailResponse(){
        viewModel.response.observe(this) { helper ->
            when (helper.code) {
                0 -> {
                    // Only a "404" error closes the screen; other code-0 errors are ignored here.
                    if(helper.response as String == "404") {
                        toast(this, getString(R.string.label_book_not_found))
                        exitFromActivity()
                    }
                }
                2 -> {
                    bookDetail = helper.response as BookDetailModel
                    // A lastPage of zero or more replaces the server's lastPage. The field starts
                    // at -1, so without a "last_page" extra the server's page is kept.
                    if(lastPage > -1){
                        bookDetail.data.lastPage = lastPage
                    }
                    // The borrow status is requested with the first detail only; later detail
                    // reloads reuse the known status.
                    if(!isBookDetailLoaded) {
                        getCheckBorrowBook()
                    }

                    setContent()

                    PENULIS = bookDetail.data.bookAuthor
                    TAHUN_PUBLISH = bookDetail.data.publishDate
                    NAMA_PENERBIT = bookDetail.data.catalogInfo?.organizationName
                    JUDUL_BUKU = bookDetail.data.bookTitle
                    EISBN = bookDetail.data.bookIsbn
                    epustakaCollectionId = bookDetail.data.epustakaCatalogId

                    // A detail that belongs to an e-library catalog logs "OPEN_CONTENT" on every
                    // detail response, reloads included.
                    if(bookDetail.data.epustakaCatalogId != null)
                    {
                        PreferenceManager.getInstance().putString("qr_action_type", "OPEN_CONTENT")
                        inputActivityLog()
                    }

                    Log.d("onBookDetail", "getBookDetailResponse: ${bookDetail.data.bookTitle}, ${bookDetail.data.bookAuthor}")
                }
            }
        }

        viewModel.borrowResponse.observe(this){ helper ->
            when (helper.code) {
                0 -> {
                    toast(this, helper.response as String)
                }
                3 -> {
                    // The status must carry data; the e-library of an existing loan replaces
                    // eLibraryId so later reloads and openBook use it.
                    bookBorrow = helper.response as BookBorrowModel?

                    hasBorrow = bookBorrow?.data!!.hasBorrow
                    hasBorrowBefore = bookBorrow?.data?.hasBorrowBefore ?: false
                    if(hasBorrow) {
                        eLibraryId = bookBorrow?.data?.epustaka?.id
                        bookBorrow?.data?.epustaka?.let { showDialogBorrowInfo(it) }
                    }

                    // Runs even without a loan, to set the Borrow or Queue state.
                    checkBorrowStatus()
                }
                // Join answer: the detail is reloaded for the new membership. Private e-libraries
                // end at the thank-you sheet; public ones borrow right away when copies are free.
                4 -> {
                    getBookDetail()
                    val eLibraryData = eLibraryModel?.data ?: bookDetail.data.epustaka!!
                    if(eLibraryData.epustakaIsPrivate)
                    {
                        dialogInfo()
                    }else{
                        val join = helper.response as JoinMemberEpustaka
                        if(bookDetail.data.usingDrm == true)
                        {
                            // Without eLibraryIdCheckBorrow and with a loaded e-library model,
                            // availability comes from that model. Otherwise it comes from the book
                            // detail's quantities.
                            if(eLibraryIdCheckBorrow == null && eLibraryModel != null)
                            {
                                // For example 2 available of 5 borrows at once; 0 of 5 does
                                // nothing here and the reloaded detail shows Queue.
                                if(eLibraryModel?.data?.availableQty!! > 0
                                    && eLibraryModel?.data?.totalQty!! > 0)
                                {
                                    borrowBook(eLibraryId)
                                }else if(eLibraryModel?.data?.availableQty!! == 0
                                    && eLibraryModel?.data?.totalQty!! > 0)
                                {

                                }
                            }
                            else{
                                if(bookDetail.data.availableQty > 0
                                    && bookDetail.data.allQty > 0)
                                {
                                    borrowBook(eLibraryId)
                                }else if(bookDetail.data.availableQty == 0
                                    && bookDetail.data.allQty > 0)
                                {

                                }
                            }

                        }
                        else{
                            // Non-DRM books are borrowed right after joining.
                            borrowBook(eLibraryId)
                        }
                        // Without an e-library id the list is fetched so checkBorrowStatus can use
                        // its quantities.
                        if(eLibraryId == null)
                        {
                            getELibraryList()
                        }
                        toast(this, join.data?.message!!)
                    }
                }
            }
        }

        // E-library list answers: "404" closes the screen with a toast, code 5 stores the model
        // and re-runs checkBorrowStatus with its quantities.
        viewModel.epustakaResponse.observe(this){ helper ->
            when (helper.code) {
                0 -> {
                    if(helper.response as String == "404") {
                        toast(this, getString(R.string.label_book_not_available))
                        exitFromActivity()
                    }
                }
                5 -> {
                    val model = helper.response as EpustakaModel
                    eLibraryModel = model
                    // Overwrites the catalog id taken from the detail.
                    epustakaCollectionId = model.data?.epustakaCatalogId

                    if(model.data?.epustakaCatalogId != null)
                    {
                        PreferenceManager.getInstance().putString("qr_action_type", "OPEN_CONTENT")
                        inputActivityLog()
                    }

                    checkBorrowStatus()
                }
            }
        }
    }

    /**
     * Code 1 reloads the detail, so rating figures change after a review action; code 10 goes to
     * the page handler.
     */
    private fun getReviewAndRatingResponse(){
        viewModel.reviewRatingResponse.observe(this) { helper ->
            when (helper.code) {
                0 -> {
                    toast(this, helper.response as String)
                }

                1 -> {
                    getBookDetail()
                }

                10 -> getReviewAndRatingResponse(helper)
            }
        }
    }

    /**
     * Code 11; an empty list leaves bookDonorModel uninitialized, so openBook opens the reader
     * directly.
     */
    private fun getDonorListResponse(){
        bookDonorViewModel.responseBookDonatur.observe(this){ helper ->
            when (helper.code) {
                11 -> {
                    val model = helper.response as UserFollowListModel
                    if(model.data.isNotEmpty())
                    {
                        bookDonorModel = model
                    }
                }
            }
        }
    }

    /**
     * Handles bookGraphViewModel's stream: -1 loading, 0 errors, 14 progress, 19 durations. Only a
     * true loading flag acts; loading ends when reviews arrive.
     */
    private fun handleGetResponse(helper: ResponseHelper){
        when (helper.code) {
            -1 ->{
                val status = helper.response as Boolean
                if (status) {
                    loading()
                }
            }

            0 -> {
                val errorResponse = helper.response as String
                // A "401" anywhere in the error text is treated as a lost session and restarts at
                // the intro screen.
                if(errorResponse.contains("401"))
                {
                    toast(this, getString(R.string.message_user_not_logged_in))
                    finish()
                    val startIntent = Intent(this, IntroAct::class.java)
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(startIntent)
                }else{
                    log("Err", errorResponse)
                }
            }

            14 ->{
                // The Apollo response may carry no data; init still runs below, so a failed
                // progress query does not block the screen.
                val dataList = (helper.response as Response<*>).data

                if(dataList != null)
                {
                    val bookProgress = (dataList as GetBookReadingProgressQuery.Data)

                    if(bookProgress.allBookReadingProgressList.data.isNotEmpty())
                    {
                        // Only the first progress row is used. PDF progress becomes a local table
                        // row; other formats store the row's EPUB locator as JSON under the file
                        // name the reader uses.
                        if(bookProgress.allBookReadingProgressList.data[0].book_id_data.catalog_file_ext == "pdf") {
                            val bookProgressTable = BookReadingTable(
                                bookProgress.allBookReadingProgressList.data[0].user_id.toString(),
                                bookProgress.allBookReadingProgressList.data[0].book_id.toString(),
                                bookProgress.allBookReadingProgressList.data[0].book_id_data.catalog_title,
                                bookProgress.allBookReadingProgressList.data[0].last_page,
                                bookProgress.allBookReadingProgressList.data[0].total_page
                            )

                            bookReadingViewModel.insert(bookProgressTable)
                        }else{
                            storeFileJson(EpubAct.EPUB_LAST_READ_FILE_NAME, bookProgress.allBookReadingProgressList.data[0].epub_read_locator.toString())
                        }
                    }
                }

                // Every code-14 answer runs init, including the ones requested by
                // onEpustakaStatusResponse.
                init()
            }

            // Rows are appended, so a second duration answer adds to the earlier ones.
            19 ->{
                if((helper.response as Response<*>).data != null)
                {
                    val dataList = (helper.response as Response<*>).data as GetBookReadingDurationsQuery.Data
                    listReadDuration.addAll(
                        dataList.allBookReadingDurationsList.data.map {
                            BookReadDurationModel(it.book_id.toString(), it.user_id.toString(), it.page, it.duration)
                        }
                    )
                    Log.d("onDataDuration", "getResponse: $listReadDuration")
                }
            }
        }
    }

    /**
     * Hides the content and queue card behind the spinner until loadingDone fades them back.
     */
    private fun loading(){
        binding.svContent.visibility = View.GONE
        binding.cvQueueBookDetail.visibility = View.GONE
        binding.incPbLoading.pbLoading.visibility = View.VISIBLE
    }

    private fun loadingDone(){
        transitionFade(binding.root, binding.incPbLoading.pbLoading)
        transitionFade(binding.root, binding.svContent)
        transitionFade(binding.root, binding.cvQueueBookDetail)
    }

    /**
     * Queue answers: errors other than "401" are toasted; code 9 shows the server message and
     * reloads the detail so queue counts update.
     */
    private fun getCreateUserQueueResponse() {
        viewModel.userQueueResponse.observe(this){ helper ->
            when (helper.code) {
                0 -> {
                    val error = helper.response as String
                    if(error != "401") {
                        toast(this, error)
                    }
                }
                9 -> {
                    val data = helper.response as BookDetailModel
                    toast(this, data.data.message!!)
                    getBookDetail()
                }
            }
        }
    }

    /**
     * Sets the main button and which panels show. It needs a loaded detail; otherwise it only
     * clears isBookDetailLoaded. The review buttons and donation panel are re-evaluated at the end
     * either way.
     */
    private fun checkBorrowStatus() {
        if (::bookDetail.isInitialized) {
            when {
                // The user holds the book: Read (green) when the local copy exists, otherwise
                // Download (purple).
                hasBook() -> {
                    binding.llNotQueueBookDetail.visibility = View.VISIBLE

                    if (bookDetail.data.usingDrm != null && !bookDetail.data.usingDrm!!) {
                        binding.llDonateBookDetail.visibility = View.GONE
                        binding.btnDonateBookDetail.visibility = View.GONE
                    }

                    // The file name is derived like in borrowBook, for example "files/42/abc.mdrm"
                    // becomes "abc.zip" for DRM; a non-DRM "files/42/abc.pdf" stays "abc.pdf".
                    val bookName = if (bookDetail.data.usingDrm!!) bookBorrow?.data?.urlFile?.substring(
                        bookBorrow?.data?.urlFile!!.lastIndexOf("/") + 1,
                        bookBorrow?.data?.urlFile!!.lastIndexOf(MDRM_FILE_EXTENSION_ENDPOINT) + MDRM_FILE_EXTENSION_ENDPOINT.length
                    ).toString() else bookBorrow?.data?.urlFile?.substring(
                        bookBorrow?.data?.urlFile!!.lastIndexOf("/") + 1
                    ).toString()
                    val fileName = if (bookDetail.data.usingDrm!!) bookName.replace(
                        MDRM_FILE_EXTENSION_ENDPOINT,
                        ".zip"
                    ) else bookName

                    when {
                        ContentAccess.instance.isAlreadyDownloaded(
                            fileName,
                            getApplicationName()
                        ) -> {
                            // The shelf row is marked downloaded off the main thread each time a
                            // local copy is found.
                            CoroutineScope(Dispatchers.IO).launch {
                                shelfViewModel.updateDownloadStatusInShelf(
                                    bookDetail.data.id ?: bookId.toString(),
                                    true
                                )
                            }

                            binding.btnBorrowBookDetail.text =
                                getString(R.string.read)
                            buttonDialogTitleAction = getString(R.string.read)
                            binding.btnBorrowBookDetail.setBackgroundResource(R.drawable.ripple_rounded_green)
                            hasRead = true
                        }
                        else -> {
                            binding.btnBorrowBookDetail.text =
                                getString(R.string.download)
                            buttonDialogTitleAction = getString(R.string.download)
                            binding.btnBorrowBookDetail.setBackgroundResource(R.drawable.ripple_rounded_purple)

                            println("BORROW_STATUS : Unduh")

                            // Set by a borrow request; the borrow notification is sent once and
                            // the flag cleared.
                            if (fromActionBorrow) {
                                sendNotify("borrowTheBook", true)
                                fromActionBorrow = false
                            }
                        }
                    }
                }

                // DRM and not borrowed: with an e-library given at launch the detail's quantities
                // decide; otherwise eLibraryModel's. For example 2 of 5 shows Borrow, 0 of 5
                // Queue, and 0 of 0 hides the row and shows the donate panel.
                bookDetail.data.usingDrm!! -> {
                    when {

                        eLibraryIdCheckBorrow != null -> {
                            when {
                                bookDetail.data.availableQty > 0 && bookDetail.data.allQty > 0 -> {
                                    binding.llNotQueueBookDetail.visibility = View.VISIBLE
                                    binding.llDonateBookDetail.visibility = View.GONE
                                    binding.btnBorrowBookDetail.text =
                                        getString(R.string.borrow)
                                    binding.btnBorrowBookDetail.setBackgroundResource(R.drawable.ripple_rounded_blue)
                                }

                                bookDetail.data.availableQty == 0 && bookDetail.data.allQty > 0 -> {
                                    binding.llNotQueueBookDetail.visibility = View.VISIBLE
                                    binding.llDonateBookDetail.visibility = View.GONE
                                    binding.btnBorrowBookDetail.text =
                                        getString(R.string.queue)
                                    binding.btnBorrowBookDetail.setBackgroundResource(R.drawable.button_orange_round)
                                }

                                bookDetail.data.availableQty == 0 && bookDetail.data.allQty == 0 -> {
                                    binding.llNotQueueBookDetail.visibility = View.GONE
                                    binding.llDonateBookDetail.visibility = View.VISIBLE
                                }


                            }
                        }
                        else -> {
                            // With no eLibraryModel yet none of these cases match and the button
                            // is left as is; the code-5 answer runs this method again.
                            when {
                                (eLibraryModel?.data?.availableQty ?: 0) > 0 && (eLibraryModel?.data?.totalQty ?: 0) > 0 -> {
                                    binding.llNotQueueBookDetail.visibility = View.VISIBLE
                                    binding.llDonateBookDetail.visibility = View.GONE
                                    binding.btnBorrowBookDetail.text =
                                        getString(R.string.borrow)
                                    binding.btnBorrowBookDetail.setBackgroundResource(R.drawable.ripple_rounded_blue)
                                }

                                eLibraryModel?.data?.availableQty == 0 && eLibraryModel?.data?.totalQty!! > 0 -> {
                                    binding.llNotQueueBookDetail.visibility = View.VISIBLE
                                    binding.llDonateBookDetail.visibility = View.GONE
                                    binding.btnBorrowBookDetail.text =
                                        getString(R.string.queue)
                                    binding.btnBorrowBookDetail.setBackgroundResource(R.drawable.button_orange_round)
                                }

                                eLibraryModel?.data?.availableQty == 0 && eLibraryModel?.data?.totalQty == 0 -> {
                                    binding.llNotQueueBookDetail.visibility = View.GONE
                                    binding.llDonateBookDetail.visibility = View.VISIBLE
                                }


                            }
                        }

                    }
                }

                else -> {
                    // Non-DRM and not borrowed: always Borrow, with no donation options.
                    binding.llNotQueueBookDetail.visibility = View.VISIBLE
                    binding.llDonateBookDetail.visibility = View.GONE
                    binding.btnDonateBookDetail.visibility = View.GONE
                    binding.btnBorrowBookDetail.text = getString(R.string.borrow)

                    if (isPrivate) {
                        binding.btnBorrowBookDetail.isEnabled = false
                        binding.btnBorrowBookDetail.setBackgroundResource(R.drawable.button_primary_inactive)
                    } else {
                        binding.btnBorrowBookDetail.isEnabled = true
                        binding.btnBorrowBookDetail.setBackgroundResource(R.drawable.ripple_rounded_blue)
                    }
                }
            }

            // Marks the first full status pass, which stops the detail handler from asking for the
            // borrow status again.
            isBookDetailLoaded = true
        } else {
            isBookDetailLoaded = false
        }

        checkSender()
        configDonation()
    }

    /**
     * Ownership is the hasBorrow flag from the last borrow status or a successful borrow.
     */
    private fun hasBook(): Boolean {
        return hasBorrow
    }

    /**
     * Borrow-request states: -1 loading flag, 0 error message, 1 borrow result.
     */
    private fun getBorrowResponse() {
        viewModelBookBorrow.response.observe(this) { responseHelper ->
            // -1: loading flag, 0: error message, 1: borrow result
            when (responseHelper.code) {
                -1 -> {
                    if (responseHelper.response as Boolean) {
                        binding.btnBorrowBookDetail.isEnabled = false
                        binding.btnBorrowBookDetail.text = getString(R.string.borrowing)
                    } else {
                        binding.btnBorrowBookDetail.isEnabled = true
                    }
                }
                0 -> {
                    // A timeout may hide a borrow that did succeed, so the status is asked for
                    // again instead of reporting an error.
                    val message = responseHelper.response as String?
                    if (message == "timeout") {
                        getCheckBorrowBook()
                    } else {
                        toast(this, responseHelper.response as String?)
                        binding.btnBorrowBookDetail.isEnabled = true
                        binding.btnBorrowBookDetail.text = getString(R.string.borrow)

                    }


                }
                1 -> {
                    val responseModel = responseHelper.response as BookBorrowModel
                    binding.btnBorrowBookDetail.isEnabled = true
                    // Only the "SUCCESS" code counts; any other code shows the server message and
                    // restores the Borrow label.
                    when (responseModel.code) {
                        "SUCCESS" -> {
                            // On success the loan is stored, its e-library adopted, the borrow
                            // notification sent, the status and detail reloaded, the shelf row
                            // written in the background and the borrow logged.
                            bookBorrow = responseModel
                            eLibraryId = bookBorrow?.data?.epustakaId
                            hasBorrow = true
                            sendNotify("borrowTheBook", true)
                            fromActionBorrow = false
                            getCheckBorrowBook()

                            isBorrowHere = true
                            // Writes the shelf row off the main thread; it reads bookDetail and
                            // bookBorrow when it runs, after both were set above.
                            CoroutineScope(Dispatchers.IO).launch {
                                borrowResponseWork(this@BookDetailAct)
                            }
                            getBookDetail()
                            PreferenceManager.instance.putString(
                                "qr_action_type",
                                "BORROW"
                            )
                            inputActivityLog()
                        }
                        else -> {
                            toast(this, responseModel.message!!)
                            binding.btnBorrowBookDetail.text = getString(R.string.borrow)
                        }

                    }
                }
            }
        }
    }

    /**
     * Only the write-permission request is handled; when granted, the app directories are created
     * before the download starts.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == requestWritePermission) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                FileUtils.getInstance().createDirectories(getApplicationName())
                downloadFile()
            } else {
                val message : String = getString(R.string.download_failed)
                toast(message)
            }
        }
    }

    /**
     * Starts the download unless the file is already present, in which case it only updates the
     * button. DRM URLs without an "http" prefix are treated as relative and get
     * AppConfig.storageUrl in front.
     */
    private fun downloadFile() {
        // DRM files keep the name up to and including the ".mdrm" extension (5 characters)
        val stringUrl = if (bookDetail.data.usingDrm!!) {
            bookBorrow?.data?.urlFile?.substring(bookBorrow?.data?.urlFile!!.lastIndexOf("/") + 1, bookBorrow?.data?.urlFile!!.lastIndexOf(MDRM_FILE_EXTENSION_ENDPOINT) + MDRM_FILE_EXTENSION_ENDPOINT.length)
        } else bookBorrow?.data?.urlFile?.substring(bookBorrow?.data?.urlFile!!.lastIndexOf("/") + 1)
        // Inside apply, this is the file-name string; fileName is the local name used for the
        // presence check.
        stringUrl.toString().apply {
            var fileName = this
            fileName = if (bookDetail.data.usingDrm!!) {
                if (this.contains(MDRM_FILE_EXTENSION_ENDPOINT)) {
                    this.replace(MDRM_FILE_EXTENSION_ENDPOINT, ".zip")
                } else "$this..zip"
            } else {
                // Non-DRM names without ".pdf" or ".epub" get the detail's fileExt, for example
                // "abc" with fileExt "epub" becomes "abc.epub".
                if (this.contains(".pdf") || this.contains(".epub")) {
                    this
                } else "$fileName.${bookDetail.data.fileExt}"
            }
            val isAlreadyDownloaded = ContentAccess.instance.isAlreadyDownloaded(fileName, getApplicationName())
            if (!isAlreadyDownloaded) {
                val url = if (bookDetail.data.usingDrm!!) {
                    if (bookBorrow?.data?.urlFile!!.startsWith("http", true) || bookBorrow?.data?.urlFile!!.startsWith("https", true)) {
                        bookBorrow?.data?.urlFile?.substring(0)
                    } else "${AppConfig.storageUrl}${bookBorrow?.data?.urlFile?.substring(0)}"
                } else bookBorrow?.data?.urlFile
                println("url-file : $url")
                // The service receives the URL as "out" along with the book id, DRM flag,
                // extension and app name; progress comes back over the Notify bus handled in
                // setNotify.
                Intent().apply {
                    setClass(this@BookDetailAct, DownloadServicesBook::class.java)
                    putExtra("out", url)
                    putExtra("id", bookBorrow?.data?.bookId)
                    putExtra("using_drm", bookDetail.data.usingDrm!!)
                    putExtra("ext", bookDetail.data.fileExt)
                    putExtra("app_name", getApplicationName())
                }.also { intent -> startService(intent) }
                processDownload = true
            } else updateBookAfterDownload()
        }
    }

    /**
     * While a download is running, leaving the screen posts DownloadStatus(true) on the Notify
     * bus.
     */
    override fun onPause() {
        super.onPause()
        if (processDownload) Notify.send(DownloadStatus(true))
    }

    /**
     * The Notify subscriptions are disposed before super, and the download service is stopped when
     * this screen is destroyed.
     */
    override fun onDestroy() {
        composite.dispose()
        super.onDestroy()

        Intent(this, DownloadServicesBook::class.java).also { intent ->
            stopService(intent)
        }
    }

    /**
     * Listens for DownloadResponse events: type 1 carries an OnProgressDownload percent, type 2 a
     * status string of "STARTED", "COMPLETED" or anything else, which counts as failure.
     */
    private fun setNotify() {
        composite.add(
                Notify.listen(
                        DownloadResponse::class.java,
                        NotifyProvider(),
                        {
                            when (it?.type) {
                                1 -> {
                                    binding.incVProgressDownload.apply {
                                        val percent = it.output as OnProgressDownload
                                        tvDownloadProgress.text = "${percent.percent}%"
                                    }
                                }
                                2 -> {
                                    (it.output as String?).apply {
                                        when (this) {
                                            "STARTED" -> {
                                                binding.incVProgressDownload.flDownloadProgressContent.visibility = VISIBLE
                                            }
                                            "COMPLETED" -> {
                                                // Completion hides the overlay, switches the button
                                                // to Read, then reloads the detail and the reviews.
                                                binding.incVProgressDownload.flDownloadProgressContent.visibility = GONE

                                                updateBookAfterDownload()
                                                processDownload = false
                                                getBookDetail()
                                                refresh()
                                                getReviewRating()
                                            }
                                            else -> {
                                                binding.incVProgressDownload.flDownloadProgressContent.visibility = GONE

                                                processDownload = false
                                                // The toast text depends on connectionStatus: with 1
                                                // the file is reported missing, otherwise the user
                                                // is asked to check the network.
                                                if (!isToastVisible) {
                                                    isToastVisible = true
                                                    if (connectionStatus == 1)
                                                        Toast.makeText(this@BookDetailAct, "Download gagal :(\nFile tidak ditemukan!", Toast.LENGTH_LONG).show()
                                                    else Toast.makeText(this@BookDetailAct, "Download gagal :(\nCoba untuk periksa koneksi jaringan internet Anda!", Toast.LENGTH_LONG).show()
                                                    Handler(Looper.getMainLooper()).postDelayed({
                                                        isToastVisible = false
                                                    }, 3000)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        },
                        {
                            Log.e("Notify", it.message.toString())
                        }
                )
        )
    }

    /**
     * Switches the button to Read only when the downloaded file exists under the derived name
     * (".zip" for DRM) and marks the shelf row downloaded in the background.
     */
    private fun updateBookAfterDownload() {
        val stringUrl = if (bookDetail.data.usingDrm!!) {
            bookBorrow?.data?.urlFile?.substring(bookBorrow?.data?.urlFile!!.lastIndexOf("/") + 1, bookBorrow?.data?.urlFile!!.lastIndexOf(MDRM_FILE_EXTENSION_ENDPOINT) + MDRM_FILE_EXTENSION_ENDPOINT.length)?.replace(MDRM_FILE_EXTENSION_ENDPOINT, ".zip")
        } else bookBorrow?.data?.urlFile?.substring(bookBorrow?.data?.urlFile!!.lastIndexOf("/") + 1)
        val isDownloadedFile = ContentAccess.instance.isAlreadyDownloaded(stringUrl.toString(), getApplicationName())
        if (isDownloadedFile) {
            binding.apply {
                btnBorrowBookDetail.text = getString(R.string.read)
                btnBorrowBookDetail.isClickable = true
                btnBorrowBookDetail.isEnabled = true
                btnBorrowBookDetail.setBackgroundResource(R.drawable.ripple_rounded_green)
                incVProgressDownload.flDownloadProgressContent.visibility = GONE
            }
            binding.btnBorrowBookDetail.invalidate()

            CoroutineScope(IO).launch {
                shelfViewModel.updateDownloadStatusInShelf(bookDetail.data.id ?: bookId.toString(), true)
            }
        }
    }

    /**
     * Builds the reader URL and opens the book. DRM URLs are cut after ".mdrm"; for example
     * "files/42/abc.mdrm?t=1" becomes "files/42/abc.mdrm", prefixed with AppConfig.storageUrl
     * because it is relative.
     */
    private fun openBook() {
        // DRM files are cut right after the .mdrm extension; relative paths get the storage host
        val urlOpen: String? = if (bookDetail.data.usingDrm!!) {
            if (bookBorrow?.data?.urlFile!!.startsWith("http", true)) {
                bookBorrow?.data?.urlFile?.substring(
                    0,
                    bookBorrow?.data?.urlFile!!.lastIndexOf(MDRM_FILE_EXTENSION_ENDPOINT) + MDRM_FILE_EXTENSION_ENDPOINT.length
                )
            } else {
                AppConfig.storageUrl + bookBorrow?.data?.urlFile?.substring(
                    0,
                    bookBorrow?.data?.urlFile!!.lastIndexOf(MDRM_FILE_EXTENSION_ENDPOINT) + MDRM_FILE_EXTENSION_ENDPOINT.length
                )
            }

        } else {
            bookBorrow?.data?.urlFile
        }

        // Without donors the reader opens through GlobalApp with the loan key, page and durations.
        // With donors the donor screen opens first and gets the same data.
        if (!::bookDonorModel.isInitialized) {
            GlobalApp.instance?.openBook(
                bookDetail.data.id!!,
                bookDetail.data.fileExt!!,
                bookDetail.data.epustakaId ?: eLibraryId.toString(),
                PreferenceManager.getInstance().getString("user_id", "")!!,
                bookBorrow?.data?.borrowKey.toString(),
                urlOpen.toString(),
                bookDetail.data.usingDrm!!,
                bookDetail.data,
                pageResourceMaterial,
                listReadDuration,
                fromExternal = false
            )
        } else {
            startForActivityResultDonor.launch(
                Intent(this, DonaturListAct::class.java)
                    .putExtra("book_id", bookId)
                    .putExtra("epustaka_id", eLibraryId)
                    .putExtra("book_donatur", bookDonorModel)
                    .putExtra("book_detail", bookDetail)
                    .putExtra("borrow_key", bookBorrow?.data?.borrowKey)
                    .putExtra("url_file", urlOpen)
                    .putExtra("book_model", bookDetail.data)
                    .putExtra("page_resource", pageResourceMaterial)
                    .putExtra("list_duration_read", listReadDuration)
            )
        }
    }

    /**
     * Only the list is cleared here; the next code-10 answer refills it and the adapter.
     */
    private fun refresh() {
        listReview.clear()
        adapterReviewBook.notifyDataSetChanged()
    }

    /**
     * The review area is always visible. Users who borrowed before see Write or Edit depending on
     * userHasReview, and others see neither. Click handlers are reassigned on each call.
     */
    private fun checkSender() {
        binding.flReviewBookDetail.visibility = View.VISIBLE

        if (hasBorrowBefore) {
            if (userHasReview) {
                binding.btReviewBookDetail.visibility = View.GONE
                binding.btEditReviewBookDetail.visibility = View.VISIBLE
                // Editing passes the loaded review model so the review screen can show the user's
                // current review.
                binding.btEditReviewBookDetail.setOnClickListener {
                    PreferenceManager.getInstance().putString("qr_action_type", "REVIEW")
                    inputActivityLog()

                    startForActivityResultRating.launch(
                        Intent(this, DetailReviewAct::class.java)
                            .putExtra("book", bookDetail)
                            .putExtra("review", ratingReviewModel)
                            .putExtra("action", REQUEST_CODE_EDIT_REVIEW)
                    )
                }
            } else {
                binding.btEditReviewBookDetail.visibility = View.GONE
                binding.btReviewBookDetail.visibility = View.VISIBLE

                    binding.btReviewBookDetail.setOnClickListener {
                        PreferenceManager.getInstance().putString("qr_action_type", "REVIEW")
                        inputActivityLog()

                        startForActivityResultRating.launch(
                            Intent(this, DetailReviewAct::class.java)
                                .putExtra("book", bookDetail)
                                .putExtra("action", REQUEST_CODE_ACTION_REVIEW)
                        )
                    }

            }
        } else {
            binding.btEditReviewBookDetail.visibility = View.GONE
            binding.btReviewBookDetail.visibility = View.GONE
        }
    }

    //region Lifecycle
    override fun onStart() {
        // Tracking and the connectivity listener run only between start and stop, so
        // connectionStatus is not updated while the screen is stopped.
        super.onStart()
        GlobalApp.instance?.countlyStartTracking(this)
        provider.addListener(this)
    }

    override fun onStop() {
        super.onStop()
        GlobalApp.instance?.countlyStopTracking()
        provider.removeListener(this)
    }

    //endregion

    //region Function initialization
    private fun initView() {
        // Sets up the DLS bar and its toolbar on the embedded mdls layout.
        setupDLSBar(activity, layoutMdlsBinding, dlsViewModel)
        updateDLSToolbar(activity, layoutMdlsBinding)
    }

    /**
     * Creates the offline bookmark and highlight view models used by the validate calls in
     * setupUI.
     */
    private fun setupViewModel() {
        tempBookmarksViewModel = ViewModelProvider(
            this,
            AndroidViewModelFactory(application)
        )[TempBookmarksViewModel::class.java]

        tempHighlightViewModel = ViewModelProvider(
            this,
            AndroidViewModelFactory(application)
        )[TempHighlightViewModel::class.java]
    }

    /**
     * Routes each stream to its companion handler. Called once from setupUI, before init registers
     * the detail observers.
     */
    private fun getResponse() {
        dlsViewModel.responseDLS.observe(this) {
            onDlsResponse(this, it)
        }

        dlsViewModel.connResponse.observe(this) {
            onConnectionStatus(this, it)
        }

        qrScanGraphViewModel.response.observe(this) {
            onQrResponse(this, it)
        }

        epustakaGraphViewModel.response.observe(this) {
            onEpustakaResponse(this, it)
        }

        bookGraphViewModel.response.observe(this) {
            onBookGraphResponse(this, it)
        }

        // This second observer on viewModel.response acts only on code 15.
        viewModel.response.observe(this) {
            onBookViewModelResponse(this, it)
        }
    }

    //endregion

    // Handles the e-pustaka status response observed in getResponse()
    private fun onEpustakaStatusResponse(helper: ResponseHelper) {
        // Handles e-library status answers: -1 shows loading, 0 errors (401 session loss, 404
        // closes the screen), 13 membership data.
        when (helper.code) {
            -1 -> {
                if (helper.response as Boolean) loading()
            }
            0 -> {
                val response = helper.response as String
                if (response.contains("401")) {
                    toast(this, getString(R.string.message_user_not_logged_in))
                    finish()
                    val intent = Intent(this, IntroAct::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                } else if (response.contains("404")) {
                    toast(this, getString(R.string.label_book_not_available))
                    exitFromActivity()
                } else {
                    toast(this, response)
                    log("Err", response)
                }
            }
            13 -> {
                val data = (helper.response as Response<*>).data as GetEpustakaStatusByUserQuery.Data
                val epustakaList = data.allEpustakaMccpList.data
                if (epustakaList.isNotEmpty()) {
                    val memberships = epustakaList[0].memberships_mccp_epustaka_id_list.data
                    // For a private e-library where the user has no membership or a membership
                    // status other than 1, progress is requested and the content filled right
                    // away; setContent needs a loaded detail.
                    if (epustakaList[0].epustaka_isprivate == 1) {
                        if (memberships.isEmpty()) {
                            getBookReadingProgress()
                            setContent()
                        } else if (memberships[0].status_membership != 1) {
                            getBookReadingProgress()
                            setContent()
                        } else {
                            getBookReadingProgress()
                        }
                    } else {
                        getBookReadingProgress()
                    }
                } else {
                    toast(this, getString(R.string.label_book_not_available))
                    exitFromActivity()
                }
            }
        }
    }

    // Handles the bookmark response observed in getResponse()
    private fun onDeleteBookmarkResponse(helper: ResponseHelper) {
        // Code 15 means the offline bookmarks were sent, so the local rows for this book and user
        // are deleted.
        if (helper.code == 15) {
            val id = bookId ?: book.id
            val userId = PreferenceManager.instance.getString("user_id", "")
            tempBookmarksViewModel.deleteTempBookmarksById(id.toString(), userId.toString())
        }
    }

    /**
     * Deep-link launches have no previous screen, so the landing page is opened in a fresh task
     * before finishing.
     */
    private fun exitFromActivity() {
        if (fromActionView) {
            val goTo = Intent(this, LandingPageAct::class.java)
            goTo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            goTo.putExtra("load_type", 122)
            startActivity(goTo)
        }
        finish()
    }

    private fun initNotify() {
        composite.getNotify {
            // "IsNetworkResolved" with false shows the no-internet sheet unless recently answered;
            // "check_dls_udp" goes to the DLS helper; "TokenRevoke" toasts the server message and
            // signs out.
            when (it.TAG) {
                "IsNetworkResolved" -> {
                    if (!(it.response as Boolean) && !isConnectionFailConfirmed)
                        showDialogNoInternet()
                }
                "check_dls_udp" -> {
                    handleCheckDLSUDP(
                        it,
                        activity,
                        layoutMdlsBinding,
                        dlsViewModel
                    )
                }
                "TokenRevoke" -> {
                    toast(
                        this@BookDetailAct,
                        (it.response as ErrorModel).error.message.toString()
                    )
                    toIntro()
                }
            }
        }
    }

    /**
     * Clears all preferences on token revocation but first saves the mode, both base hosts, the
     * first-open flag and the user id, then writes them back; the user id goes under a different
     * key.
     */
    private fun toIntro() {
        val mode = PreferenceManager.instance.getInt("mode", 1)
        val baseUrl = PreferenceManager.instance.getString("base_url_host", "")
        val dlsBaseUrl = PreferenceManager.instance.getString("dls_base_url_host", "")
        val first = PreferenceManager.instance.getBool("first_open_schoolservices", false)
        val userId = PreferenceManager.instance.getString("user_id", "")

        GlobalApp.instance?.googleSignOut()
        PreferenceManager.basePreference.edit().clear().apply()

        PreferenceManager.instance.putInt("mode", mode)
        PreferenceManager.instance.putString("base_url_host", baseUrl!!)
        PreferenceManager.instance.putString("dls_base_url_host", dlsBaseUrl!!)
        PreferenceManager.instance.putBoolean("first_open_schoolservices", first)
        PreferenceManager.instance.putString("first_open_schoolservice_userid", userId!!)

        // The task is removed before the intro screen starts, so nothing behind it remains.
        finishAndRemoveTask()
        startActivity(Intent(this, IntroAct::class.java))
    }

    private fun setupRecyclerQuiz() {

    }

    /**
     * Overrides the base class status-bar color, while setupUI also sets the window color
     * directly.
     */
    override fun statusBarColor(): Int {
        return R.color.colorWhite
    }
}
