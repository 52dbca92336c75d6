package mam.reader.ilibrary.book

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import androidx.lifecycle.lifecycleScope
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.utils.getApplicationName
import com.zalvivio.core.utils.getBookSize
import com.zalvivio.core.utils.shareLinkOrText
import com.zalvivio.core.utils.connectivity.base.ConnectivityProvider
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.BookDetailModel
import com.zalvivio.ilibrarycore.model.BookModel
import com.zalvivio.ilibrarycore.model.ReportType
import com.zalvivio.ilibrarycore.model.TempBookmarksModel
import com.zalvivio.ilibrarycore.model.TempHighlightModel
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import kotlinx.coroutines.launch
import mam.reader.ilibrary.AppConfig
import mam.reader.ilibrary.dialog.BottomSheetFragment
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.localdb.viewmodel.TempBookmarksViewModel
import mam.reader.ilibrary.localdb.viewmodel.TempHighlightViewModel
import mam.reader.ilibrary.recommendation.ContentAddRecommendationUserAct
import mam.reader.ilibrary.reporting.ReportContentAct
import mam.reader.ilibrary.search.SearchAct
import mam.reader.ilibrary.share.ShareStoryAct
import mam.reader.ilibrary.shelf.ShelfAct
import mam.reader.ismspohuwato.R

/**
 * Screen for one book. The connectivity listener keeps connectionStatus current, and the
 * no-internet prompt is only checked on resume when opened from an action view.
 */
class BookDetailAct : BaseBindingActivity(), OnClickListener,
    ConnectivityProvider.ConnectivityStateListener {

    companion object

    private lateinit var book: BookModel
    lateinit var bookDetail: BookDetailModel
    var bookId: String? = null
    private var connBottomSheet: BottomSheetFragment? = null
    var eLibraryId: String? = null
    private var fromActionView: Boolean = false
    private var pathActionView: Int = 0
    private var isConnectionFailConfirmed = false
    // 1 = internet available, 2 = no internet
    private var connectionStatus: Int = 0
    private val marginSize: Int = 0
    private var fromEpustakaDetail = false
    private var isConnectionDialogShow: Boolean = false
    private lateinit var tempBookmarksViewModel: TempBookmarksViewModel
    private lateinit var tempHighlightViewModel: TempHighlightViewModel

    private fun getData() {
        getBookReadingProgress()
        getBookReadingDuartionsHistory()
    }

    private fun init() {
        setupRecyclerQuiz()
        getBookDetail()
        getBookDonorList()
        // With no eLibraryId the e-library list is fetched. Otherwise the screen belongs to one
        // e-library, and the share link gets that id appended.
        if (eLibraryId == null) {
            getELibraryList()
            fromEpustakaDetail = false
        } else {
            fromEpustakaDetail = true
        }

        setNotify()

        getReviewRating()
        getBorrowResponse()
        getBookDetailResponse()
        getCreateUserQueueResponse()
        getReviewAndRatingResponse()
        getDonorListResponse()

        getBookSize(this, binding.ivBookCoverBookDetail, marginSize)
        setupRecyclerViewBookRelations()
        setupRecyclerViewBookReview()
        initOnClick()
        initView()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_book_detail, menu)
        // Items removed here never reach onOptionsItemSelected, so their branches only run when
        // the resource flag is true.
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
     * The base back handling runs first. After that, only an action-view launch with
     * pathActionView 3 or lower goes through exitFromActivity; every other case just finishes.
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

    private fun checkInternetConnection() {
        if (connectionStatus == 2 && !isConnectionFailConfirmed) {
            showDialogNoInternet()
        }
    }

    private fun setConnectionFailedConfirmation() {
        isConnectionFailConfirmed = true
        // Keeps the no-internet sheet from reappearing for 5000 ms after the user answers it. A
        // resume inside that window skips the check.
        Handler(Looper.getMainLooper()).postDelayed({
            isConnectionFailConfirmed = false
        }, 5000)
    }

    private fun showDialogNoInternet() {
        // Stops a second sheet from stacking on top of one that is already shown. The flag is
        // cleared only by onYes or onCancel.
        if (!isConnectionDialogShow) {
            isConnectionDialogShow = true
            connBottomSheet = BottomSheetFragment.newInstance(
                getString(R.string.no_internet_connection),
                getString(R.string.no_internet_connection_redirect_offline_desc),
                getString(R.string.yes_go_to_offline),
                getString(R.string.no_stay_here)
            )
            connBottomSheet?.setListener(object : BottomSheetFragment.OnClickListener {
                override fun onYes() {
                    setConnectionFailedConfirmation()
                    isConnectionDialogShow = false

                    connBottomSheet?.dismiss()
                    connBottomSheet = null

                    val intent = Intent(this@BookDetailAct, ShelfAct::class.java)
                    intent.putExtra("extra-offline-mode", true)
                    startActivity(intent)
                    // finishAffinity closes this screen and the activities below it in the task,
                    // so back from the offline shelf cannot return here.
                    this@BookDetailAct.finishAffinity()
                }

                override fun onCancel() {
                    setConnectionFailedConfirmation()
                    isConnectionDialogShow = false

                    // Any RuntimeException from dismiss is swallowed, so the flag and the
                    // reference are still reset afterwards.
                    try {
                        connBottomSheet?.dismiss()
                    } catch (_ : RuntimeException){}
                    connBottomSheet = null
                }
            })

            connBottomSheet?.show(supportFragmentManager, connBottomSheet?.tag)
        }
    }

    override fun onResume() {
        super.onResume()
        if (fromActionView) {
            checkInternetConnection()
        }
    }

    override fun onStateChange(state: ConnectivityProvider.NetworkState) {
        connectionStatus = if (hasInternet(state)) {
            1
        } else {
            2
        }
    }

    /**
     * Any state other than ConnectedState counts as no internet, and so does a connected state
     * without internet.
     */
    private fun hasInternet(state: ConnectivityProvider.NetworkState): Boolean {
        val cs = state as? ConnectivityProvider.NetworkState.ConnectedState
        return cs != null && cs.hasInternet
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }

            R.id.menu_recommend -> {
                // The menu can be used before the detail has loaded. Each action that reads
                // bookDetail is skipped until the lateinit is set.
                if (this::bookDetail.isInitialized) {
                    val intent = Intent(this, ContentAddRecommendationUserAct::class.java)
                    intent.putExtra("content_type", 1)
                    intent.putExtra("book", bookDetail.data)
                    startActivity(intent)
                }
                // Unlike the share items, this preference write and the activity log run even when
                // bookDetail has not loaded yet.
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
                    // Example: id "123" gives "<edooWebUrl>book/123". When opened from an
                    // e-library detail with eLibraryId "7", the link becomes ".../book/123/7".
                    val sharedText = AppConfig.edooWebUrl + "book/" + bookDetail.data.id
                    val text = getString(
                        R.string.share_content,
                        if (fromEpustakaDetail) "$sharedText/$eLibraryId" else sharedText,
                        getApplicationName(this),
                        "mam.reader.ismspohuwato"
                    )
                    // A null bookTitle throws here.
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

        // The item is still passed to the base handler, so the selection is not reported as
        // consumed here.
        return super.onOptionsItemSelected(item)
    }

    private fun validateTempBookmarksIsAvailable() {
        lifecycleScope.launch {
            // If bookId is null, book must already be set, or the lateinit access throws.
            val idBook = bookId ?: book.id
            val userId = PreferenceManager.getInstance().getString(
                "user_id",
                ""
            )
            val listTemp =
                tempBookmarksViewModel.selectTempBookmarksById(idBook.toString(), userId.toString())

            // Nothing is sent when no stored bookmarks match this book and user. Otherwise they go
            // up in one request as {"data": [...]}.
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
                val gbk = GsonBuilder().create()
                val listBookJ = gbk.toJsonTree(listBookmarks).asJsonArray
                val payloadJsav = JsonObject()
                payloadJsav.add("data", listBookJ)
                getViewModel().saveBookmarks(15, payloadJsav)
            }
        }
    }

    private fun validateTempHighlightIsAvailable() {
        lifecycleScope.launch {
            val idBook = bookId ?: book.id
            val userId = PreferenceManager.getInstance().getString(
                "user_id",
                ""
            )
            val listTemp =
                tempHighlightViewModel.selectTempHighlightById(idBook.toString(), userId.toString())

            // Same payload shape as the bookmarks: {"data": [...]}, sent only when at least one
            // stored highlight matches.
            if (listTemp.isNotEmpty()) {
                val listBookmarks = ArrayList<TempHighlightModel>()
                listTemp.forEach {
                    listBookmarks.add(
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

                val gbk = GsonBuilder().create()
                val listBookJ = gbk.toJsonTree(listBookmarks).asJsonArray
                val payloadJsav = JsonObject()
                payloadJsav.add("data", listBookJ)
                getViewModel().saveHighlight(16, payloadJsav)
            }
        }
    }

    private fun getBookReadingProgress() {
        // Prefers bookId over book.id. A missing user_id is sent as an empty string.
        if (bookId != null) {
            getBookGraphViewModel().getBookReadingProgress(
                14,
                bookId.toString(),
                PreferenceManager.getInstance().getString(
                    "user_id", ""
                ) ?: ""
            )
        } else {
            getBookGraphViewModel().getBookReadingProgress(
                14,
                book.id.toString(),
                PreferenceManager.getInstance().getString(
                    "user_id", ""
                ) ?: ""
            )
        }
    }

    private fun getBookReadingDuartionsHistory() {
        var userId = PreferenceManager.getInstance().getString(
            "user_id", ""
        ) ?: ""
        if (bookId != null) {
            getBookGraphViewModel().getBookReadingDuration(
                19,
                bookId.toString(), userId, 999
            )
        } else {
            getBookGraphViewModel().getBookReadingDuration(
                19,
                book.id.toString(), userId, 999
            )
        }
    }
}
