package mam.reader.ilibrary.book

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.core.utils.connectivity.base.ConnectivityProvider
import com.zalvivio.core.utils.log
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.BookBorrowModel
import com.zalvivio.ilibrarycore.model.BookDetailModel
import com.zalvivio.ilibrarycore.model.BookModel
import com.zalvivio.ilibrarycore.model.BookReadDurationModel
import com.zalvivio.ilibrarycore.model.EpustakaModel
import com.zalvivio.ilibrarycore.model.RatingReviewModel
import com.zalvivio.ilibrarycore.model.UserFollowListModel
import io.reactivex.disposables.CompositeDisposable
import mam.reader.ilibrary.book.adapter.BookDetailReviewAdapter
import mam.reader.ilibrary.book.adapter.BookRelationsAdapter
import mam.reader.ilibrary.book.viewmodel.BookBorrowViewModel
import mam.reader.ilibrary.book.viewmodel.BookGraphViewModel
import mam.reader.ilibrary.book.viewmodel.BookViewModel
import mam.reader.ilibrary.databinding.ActivityBookDetailBinding
import mam.reader.ilibrary.databinding.LayoutMdlsBinding
import mam.reader.ilibrary.dialog.BottomSheetFragment
import mam.reader.ilibrary.dialog.BottomSheetWithLogo
import mam.reader.ilibrary.dls.viewmodel.DLSViewModel
import mam.reader.ilibrary.donation.donatur_list.viewmodel.BookDonaturViewModel
import mam.reader.ilibrary.epustaka.viewmodel.EpustakaGraphViewModel
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.landing.viewmodel.QrScanGraphViewModel
import mam.reader.ilibrary.localdb.viewmodel.BookReadingViewModel
import mam.reader.ilibrary.localdb.viewmodel.TempBookmarksViewModel
import mam.reader.ilibrary.localdb.viewmodel.TempHighlightViewModel
import mam.reader.ilibrary.notification.viewmodel.NotificationViewModel
import mam.reader.ilibrary.shelf.viewmodel.ShelfViewModel
import mam.reader.ismspohuwato.R

@Suppress(
    "MagicNumber",
)
class BookDetailAct : BaseBindingActivity(), OnClickListener,
    ConnectivityProvider.ConnectivityStateListener {
    private val binding: ActivityBookDetailBinding by viewBinding(CreateMethod.INFLATE)
    private lateinit var adapterReviewBook: BookDetailReviewAdapter

    private val viewModel: BookViewModel by viewModels {
        viewModelFactory()
    }
    private val viewModelBookBorrow: BookBorrowViewModel by viewModels {
        viewModelBookBorrowFactory()
    }

    private val bookDonorViewModel: BookDonaturViewModel by viewModels {
        bookDonorViewModelFactory()
    }

    private val epustakaGraphViewModel: EpustakaGraphViewModel by viewModels {
        epustakaGraphViewModelFactory()
    }

    private val bookGraphViewModel: BookGraphViewModel by viewModels {
        bookGraphViewModelFactory()
    }

    private val bookReadingViewModel: BookReadingViewModel by viewModels {
        ViewModelProvider.AndroidViewModelFactory(application)
    }

    internal val shelfViewModel: ShelfViewModel by viewModels {
        shelfViewModelFactory()
    }

    private val dlsViewModel: DLSViewModel by viewModels {
        dlsViewModelFactory()
    }

    private val qrScanGraphViewModel: QrScanGraphViewModel by viewModels {
        qrScanGraphViewModelFactory()
    }

    private val notificationViewModel: NotificationViewModel by viewModels {
        notificationViewModelFactory()
    }

    // <== App Connected Check
    private var connectionStatus = 2
    private val provider: ConnectivityProvider by lazy { ConnectivityProvider.createProvider(applicationContext) }
    private var composite: CompositeDisposable = CompositeDisposable()
    private var isConnectionDialogShow = false
    private var isConnectionFailConfirmed = false
    // <== End App Connected Check

    private var book: BookModel? = null
    private var locationInfo: String? = null
    private var contentType: String? = null
    private var notificationId: String? = null
    private var schoolId: String? = null

    private var fromActionView = false
    private var fromActionViewWithEpustaka = false
    private var fromActionBorrow = false
    private var fromEpustakaDetail = false
    private var fromLinkFeed = false

    private var isBorrowHere = false
    private var isBookDetailLoaded = false
    private var isPrivate = false
    private var processDownload = false
    private var qrStatus = false
    private var userHasReview = false

    internal var bottomSheetWithLogo: BottomSheetWithLogo? = null
    private var bottomSheet: BottomSheetFragment? = null
    private var requestWritePermission = 1

    private var listReadDuration = arrayListOf<BookReadDurationModel>()
    private lateinit var adapterBookRelationsAdapter: BookRelationsAdapter
    internal var eLibraryId: String? = null
    private var eLibraryIdCheckBorrow: String? = null
    private var eLibraryModel: EpustakaModel? = null
    private var listItems = arrayListOf<BookModel>()
    private var listReview = arrayListOf<RatingReviewModel.Data>()
    private var ratingReviewModel: RatingReviewModel? = null
    internal lateinit var bookDetail: BookDetailModel
    internal var bookId: String? = null
    private var hasRead = false
    private var lastPage = -1
    private var pageResourceMaterial = 0
    private var tempBookmarksViewModel: TempBookmarksViewModel? = null
    private var tempHighlightViewModel: TempHighlightViewModel? = null
    private val marginSize = 16

    // borrow
    internal var bookBorrow: BookBorrowModel? = null
    private var pathActionView = 0
    private var hasBorrow = false
    private var hasBorrowBefore = false
    private var dialogCheckBorrowIsShow = false

    // donation
    private var bookDonorModel: UserFollowListModel? = null

    // Book Queue
    private var epustakaCollectionId: String? = null

    // dialog bottom sheet
    private var buttonDialogTitleAction: String? = null
    private var buttonDialogCloseAction: String? = null

    private var connBottomSheet: BottomSheetFragment? = null
    private var isToastVisible: Boolean = false
    private var layoutMdlsBinding: LayoutMdlsBinding? = null

    private var activity: BaseBindingActivity? = null

    /**
     * Shared by every instance of this activity, so values set for one book stay visible to the
     * next instance until overwritten.
     */
    companion object {
        private var JUDUL_BUKU: String? = null
        private var PENULIS: String? = null
        private var EISBN: String? = null
        private var TAHUN_PUBLISH: String? = null
        private var NAMA_PENERBIT: String? = null
    }

    /**
     * Registered as a property initializer so the launcher exists before the activity is started,
     * as the Activity Result API requires. Any return, including a cancelled one, marks the detail
     * as not loaded and reloads, so a rating change shows up.
     */
    private var startForActivityResultRating: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult? ->
            isBookDetailLoaded = false
            getData()
        }

    /**
     * Unlike the rating launcher, this one reloads only when the donor screen reports RESULT_OK.
     */
    private var startForActivityResultDonor: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == RESULT_OK) {
                getData()
            }
        }

    /**
     * The mdls binding is kept in its own field before the root is handed to the base class.
     */
    override fun setLayout(): View {
        layoutMdlsBinding = binding.mdls
        return binding.root
    }

    override fun setupUI(savedInstanceState: Bundle?) {
        activity = this
        window.statusBarColor = ContextCompat.getColor(this, R.color.white)

        // This local title string shadows the lateinit bookDetail property, which has not been
        // assigned yet at this point.
        val bookDetail = getString(R.string.detail)
        setupToolbar(R.id.toolbar, true, bookDetail, R.color.white, 4f)
        initExtras()
        setupViewModel()
        initNotify()

        // All loading runs inside the login check. The notification is marked read only when a
        // notificationId was passed.
        validateLogin {
            if (notificationId != null) {
                updateIsReadNotification()
            }
            fromActionView()
            getResponse()
            validateTempBookmarksIsAvailable()
            validateTempHighlightIsAvailable()
            getData()
        }
    }

    // Donation
    private fun configDonation() {
        // bookDetail is lateinit, so nothing here is read until the detail has loaded. Earlier
        // calls do nothing.
        if (isBookDetailLoaded) {
            if (resources.getBoolean(R.bool.donation_feature)) {
                // The donate button appears only for DRM books whose price is not 0.
                if (bookDetail.data.usingDrm == true && bookDetail.data.price != 0) {
                    binding.btnDonateBookDetail.visibility = View.VISIBLE
                    // The donation panel stays hidden while the not-queued panel is shown.
                    // Otherwise it appears only when both available and total quantity are 0. A
                    // null eLibraryModel leaves it untouched.
                    if (binding.llNotQueueBookDetail.visibility == View.VISIBLE) {
                        binding.llDonateBookDetail.visibility = View.GONE
                    } else {
                        if (eLibraryModel?.data?.availableQty == 0 && eLibraryModel?.data?.totalQty == 0) {
                            binding.llDonateBookDetail.visibility = View.VISIBLE
                        }
                    }
                }
            } else {
                // With the donation feature flag off, both donation views are always hidden.
                binding.btnDonateBookDetail.visibility = View.GONE
                binding.llDonateBookDetail.visibility = View.GONE
            }
        }
    }

    // <== API Response

    private fun getReviewAndRatingResponse(obj: ResponseHelper) {
        when (obj.code) {
            // Code 0 carries an error message as a String and is only logged. Codes other than 0
            // and 10 are ignored.
            0 -> {
                log("Err", obj.response as String)
            }

            10 -> {
                val responseData = obj.response as RatingReviewModel

                this@BookDetailAct.ratingReviewModel = responseData

                // A missing meta counts as the user not having rated.
                userHasReview = responseData.meta?.hasUserRatedBefore ?: false

                // Adds to the entries already held in listReview. The adapter then gets the whole
                // accumulated list.
                listReview.addAll(responseData.data)
                adapterReviewBook.setDatas(listReview)
                adapterReviewBook.notifyDataSetChanged()

                binding.btnAllReviewBookDetail.text =
                    "${getString(R.string.label_view_all_review_1)} (${responseData.meta?.total})"

                // The review section is hidden whenever the accumulated list is empty.
                if (listReview.isEmpty()) {
                    binding.llReviewBookDetail.visibility = View.GONE
                } else {
                    binding.llReviewBookDetail.visibility = View.VISIBLE
                }

                checkSender()

                // Loading is finished here only if the spinner is still showing, so an earlier
                // loadingDone is not repeated.
                if (binding.incPbLoading.pbLoading.visibility == View.VISIBLE) {
                    loadingDone()
                }
            }
        }
    }

}
