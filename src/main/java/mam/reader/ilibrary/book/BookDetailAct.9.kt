package mam.reader.ilibrary.book

import android.content.Intent
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import com.zalvivio.core.model.response.ConnectionStatusModel
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.utils.connectivity.base.ConnectivityProvider
import com.zalvivio.core.utils.log
import com.zalvivio.core.utils.toast
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.BookBorrowModel
import com.zalvivio.ilibrarycore.model.BookDetailModel
import com.zalvivio.ilibrarycore.model.BookReadDurationModel
import com.zalvivio.ilibrarycore.model.CheckEmailModel
import com.zalvivio.ilibrarycore.model.LoginSwitchModel
import com.zalvivio.ilibrarycore.model.RatingReviewModel
import com.zalvivio.ilibrarycore.model.UserFollowListModel
import mam.reader.ilibrary.AppConfig
import mam.reader.ilibrary.GlobalApp
import mam.reader.ilibrary.book.adapter.BookDetailReviewAdapter
import mam.reader.ilibrary.databinding.LayoutMdlsBinding
import mam.reader.ilibrary.dls.handleCheckEmail
import mam.reader.ilibrary.dls.handleLoginSwitch
import mam.reader.ilibrary.dls.observeConnectionLiveData
import mam.reader.ilibrary.dls.rollbackMode
import mam.reader.ilibrary.dls.setupDLSBar
import mam.reader.ilibrary.dls.updateDLSToolbar
import mam.reader.ilibrary.donation.donatur_list.DonaturListAct
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.intro.IntroAct
import mam.reader.ilibrary.localdb.viewmodel.TempBookmarksViewModel
import mam.reader.ilibrary.localdb.viewmodel.TempHighlightViewModel
import mam.reader.ilibrary.shelf.more.DetailReviewAct
import mam.reader.ismspohuwato.R

class BookDetailAct : BaseBindingActivity(), OnClickListener,
    ConnectivityProvider.ConnectivityStateListener {
    companion object {
        /**
         * The leading dot is part of the constant, and its length of 5 is used when cutting DRM
         * URLs.
         */
        const val MDRM_FILE_EXTENSION_ENDPOINT = ".mdrm"
        /**
         * These codes are sent as the "action" extra to DetailReviewAct to pick new or edit mode.
         */
        const val REQUEST_CODE_ACTION_REVIEW = 6
        const val REQUEST_CODE_EDIT_REVIEW = 7

        private fun onDlsResponse(act: BookDetailAct, helper: ResponseHelper) {
            // The stored DLS password is cleared on every DLS response, whatever the result code.
            PreferenceManager.getInstance()
                .putString("dls_password", "")
            // Codes -2 and 0 both roll back with the message text. Codes not listed here are
            // ignored.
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

                201 -> {
                    toast(act.activity, "Please confirm your email.")

                    GlobalApp.instance?.googleSignOut()
                    PreferenceManager.getInstance()
                        .putString("base_url_host", AppConfig.baseUrl)
                    val intent = Intent(act, IntroAct::class.java)
                    // CLEAR_TASK with NEW_TASK empties the current task, so Back cannot return to
                    // this screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    act.startActivity(intent)
                }
            }
        }

        private fun onConnectionStatus(act: BookDetailAct, model: ConnectionStatusModel) {
            // The status is stored globally first, so the UI update below sees the new value.
            GlobalApp.setConnectionStatus(model)
            act.runOnUiThread { onConnectionUiUpdate(act) }
        }

        private fun onConnectionUiUpdate(act: BookDetailAct) {
            observeConnectionLiveData(act.activity)
        }

        private fun onQrResponse(act: BookDetailAct, helper: ResponseHelper) {
            when (helper.code) {
                12 -> {
                    Intent().putExtra("RequestUpdateActionLogs", "Success Update Action Log")
                }
                0 -> {
                    // A code 0 message containing "401" counts as a logged-out session. Any other
                    // code 0 message is shown and logged.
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
    }

    private lateinit var layoutMdlsBinding: LayoutMdlsBinding
    private lateinit var adapterReviewBook: BookDetailReviewAdapter
    private var listReadDuration = arrayListOf<BookReadDurationModel>()
    private var listReview = arrayListOf<RatingReviewModel.Data>()
    private lateinit var tempBookmarksViewModel: TempBookmarksViewModel
    private lateinit var tempHighlightViewModel: TempHighlightViewModel
    private lateinit var activity: BaseBindingActivity
    private var pageResourceMaterial = 0
    var bookId: String? = null
    var eLibraryId: String? = null
    lateinit var bookDetail: BookDetailModel
    private lateinit var bookDonorModel: UserFollowListModel
    var bookBorrow: BookBorrowModel? = null
    private lateinit var ratingReviewModel: RatingReviewModel

    private var userHasReview = false
    private var hasBorrowBefore = false

    private lateinit var startForActivityResultDonor: ActivityResultLauncher<Intent>
    private lateinit var startForActivityResultRating: ActivityResultLauncher<Intent>

    private fun openBook() {
        // DRM files are cut right after the .mdrm extension; relative paths get the storage host
        val urlOpen: String? = if (bookDetail.data.usingDrm!!) {
            // Absolute URLs, matched case-insensitively on "http", are cut in place. Anything else
            // is treated as relative and prefixed with AppConfig.storageUrl.
            if (bookBorrow?.data?.urlFile!!.startsWith("http", true)) {
                bookBorrow?.data?.urlFile?.substring(
                    0,
                    bookBorrow?.data?.urlFile!!.lastIndexOf(MDRM_FILE_EXTENSION_ENDPOINT) + 5
                )
            } else {
                AppConfig.storageUrl + bookBorrow?.data?.urlFile?.substring(
                    0,
                    bookBorrow?.data?.urlFile!!.lastIndexOf(MDRM_FILE_EXTENSION_ENDPOINT) + 5
                )
            }

        } else {
            // Non-DRM books use the borrow URL unchanged, and it may be null.
            bookBorrow?.data?.urlFile
        }

        // Without donor data the book opens directly. Once bookDonorModel is set, the same book
        // data goes to DonaturListAct instead.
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

    private fun refresh() {
        // The list is cleared in place because the adapter keeps a reference to it, so only
        // notifying is needed.
        listReview.clear()
        adapterReviewBook.notifyDataSetChanged()
    }

    private fun checkSender() {
        // The review area is always shown, but its buttons appear only after a previous borrow.
        binding.flReviewBookDetail.visibility = View.VISIBLE

        if (hasBorrowBefore) {
            if (userHasReview) {
                binding.btReviewBookDetail.visibility = View.GONE
                // Edit mode passes the existing review, so ratingReviewModel must be initialized
                // before this button is tapped.
                binding.btEditReviewBookDetail.visibility = View.VISIBLE
                binding.btEditReviewBookDetail.setOnClickListener {
                    // Both review buttons record the same "REVIEW" action type before launching.
                    // They differ only in the action code and the review extra.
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
            // Users who have never borrowed get neither button.
            binding.btEditReviewBookDetail.visibility = View.GONE
            binding.btReviewBookDetail.visibility = View.GONE
        }
    }

    //region Lifecycle
    override fun onStart() {
        super.onStart()
        GlobalApp.instance?.countlyStartTracking(this)
        // The listener is added in onStart and removed in onStop, so connectivity callbacks only
        // arrive while the screen is visible.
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
        setupDLSBar(activity, layoutMdlsBinding, dlsViewModel)
        updateDLSToolbar(activity, layoutMdlsBinding)
    }

    private fun setupViewModel() {
        // Both view models are scoped to this activity, so they survive configuration changes.
        tempBookmarksViewModel = ViewModelProvider(
            this,
            AndroidViewModelFactory(application)
        )[TempBookmarksViewModel::class.java]

        tempHighlightViewModel = ViewModelProvider(
            this,
            AndroidViewModelFactory(application)
        )[TempHighlightViewModel::class.java]
    }

    private fun getResponse() {
        // All observers are bound to this activity's lifecycle and deliver only while it is at
        // least started.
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

        viewModel.response.observe(this) {
            onBookViewModelResponse(this, it)
        }
    }

    //endregion

}
