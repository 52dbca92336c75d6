package mam.reader.ilibrary.book

import android.view.View
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.utils.getApplicationName
import com.zalvivio.core.utils.sendNotify
import com.zalvivio.core.utils.toast
import com.zalvivio.core.utils.connectivity.base.ConnectivityProvider
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.BookBorrowModel
import com.zalvivio.ilibrarycore.model.BookDetailModel
import com.zalvivio.ilibrarycore.model.EpustakaModel
import com.zalvivio.ilibrarycore.utils.ContentAccess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ismspohuwato.R

class BookDetailAct : BaseBindingActivity(), OnClickListener,
    ConnectivityProvider.ConnectivityStateListener {

    internal var bookBorrow: BookBorrowModel? = null
    internal lateinit var bookDetail: BookDetailModel
    private var eLibraryModel: EpustakaModel? = null
    private var eLibraryIdCheckBorrow: String? = null
    private var isPrivate: Boolean = false

    internal var bookId: String? = null
    internal var eLibraryId: String? = null
    private var buttonDialogTitleAction: String? = null
    private var fromActionBorrow: Boolean = false
    private var hasBorrow: Boolean = false
    private var hasRead: Boolean = false
    private var isBookDetailLoaded: Boolean = false
    private var isBorrowHere: Boolean = false

    /**
     * Sets the borrow button text, colour and enabled state, and which of the queue and donation
     * panels are shown, from the borrow, download and stock state.
     */
    private fun checkBorrowStatus() {
        if (::bookDetail.isInitialized) {
            // Branch order matters. A borrowed book always shows read/download, whatever the
            // stock. Only unborrowed DRM books look at stock. Unborrowed non-DRM books always
            // offer borrow.
            when {
                hasBook() -> {
                    binding.llNotQueueBookDetail.visibility = View.VISIBLE

                    // Donation is hidden only when usingDrm is explicitly false. A null value
                    // skips this step.
                    if (bookDetail.data.usingDrm != null && !bookDetail.data.usingDrm!!) {
                        binding.llDonateBookDetail.visibility = View.GONE
                        binding.btnDonateBookDetail.visibility = View.GONE
                    }

                    // The end index adds 5, the length of ".mdrm", so the name runs from after the
                    // last "/" to the end of the extension and drops anything after it. For
                    // example, "files/book1.mdrm" gives "book1.mdrm". Non-DRM files keep
                    // everything after the last "/".
                    val bookName = if (bookDetail.data.usingDrm!!) bookBorrow?.data?.urlFile?.substring(
                        bookBorrow?.data?.urlFile!!.lastIndexOf("/") + 1,
                        bookBorrow?.data?.urlFile!!.lastIndexOf(".mdrm") + 5
                    ).toString() else bookBorrow?.data?.urlFile?.substring(
                        bookBorrow?.data?.urlFile!!.lastIndexOf("/") + 1
                    ).toString()
                    // DRM files are looked up on disk under their ".zip" name, so "book1.mdrm"
                    // becomes "book1.zip". Non-DRM names are used as they are.
                    val fileName = if (bookDetail.data.usingDrm!!) bookName.replace(
                        ".mdrm",
                        ".zip"
                    ) else bookName

                    when {
                        ContentAccess.instance.isAlreadyDownloaded(
                            fileName,
                            getApplicationName()
                        ) -> {
                            // Marks the shelf entry as downloaded off the main thread. The key
                            // falls back to bookId when the detail has no id.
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

                            // The borrow notification is sent here only when this check follows a
                            // borrow action.
                            if (fromActionBorrow) sendNotify("borrowTheBook", true)
                        }
                    }
                }

                bookDetail.data.usingDrm!! -> {
                    when {

                        // When eLibraryIdCheckBorrow is set, stock comes from the book detail
                        // (availableQty/allQty). Otherwise it comes from eLibraryModel
                        // (availableQty/totalQty). Counts that match no case, such as available >
                        // 0 with a total of 0, leave the views as they were.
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
                            when {
                                eLibraryModel?.data?.availableQty!! > 0 && eLibraryModel?.data?.totalQty!! > 0 -> {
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
                    binding.llNotQueueBookDetail.visibility = View.VISIBLE
                    binding.llDonateBookDetail.visibility = View.GONE
                    binding.btnDonateBookDetail.visibility = View.GONE
                    binding.btnBorrowBookDetail.text = getString(R.string.borrow)

                    // Books from a private e-library show borrow, but the button is disabled.
                    if (isPrivate) {
                        binding.btnBorrowBookDetail.isEnabled = false
                        binding.btnBorrowBookDetail.setBackgroundResource(R.drawable.button_primary_inactive)
                    } else {
                        binding.btnBorrowBookDetail.isEnabled = true
                        binding.btnBorrowBookDetail.setBackgroundResource(R.drawable.ripple_rounded_blue)
                    }
                }
            }

            // Records whether bookDetail was ready when the button state was worked out.
            isBookDetailLoaded = true
        } else {
            isBookDetailLoaded = false
        }

        // These run whether or not bookDetail is initialized.
        checkSender()
        configDonation()
    }

    /**
     * Borrowed state rests only on hasBorrow, which a successful borrow response sets.
     */
    private fun hasBook(): Boolean {
        return hasBorrow
    }

    private fun getBorrowResponse() {
        viewModelBookBorrow.response.observe(this) { responseHelper ->
            // -1: loading flag, 0: error message, 1: borrow result
            when (responseHelper.code) {
                -1 -> {
                    // While the request is loading, the button is disabled so a second borrow
                    // cannot be started.
                    if (responseHelper.response as Boolean) {
                        binding.btnBorrowBookDetail.isEnabled = false
                        binding.btnBorrowBookDetail.text = getString(R.string.borrowing)
                    } else {
                        binding.btnBorrowBookDetail.isEnabled = true
                    }
                }
                0 -> {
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
                    when (responseModel.code) {
                        "SUCCESS" -> {
                            // These fields must be set before getCheckBorrowBook and getBookDetail
                            // run, so that checkBorrowStatus takes the borrowed branch.
                            bookBorrow = responseModel
                            eLibraryId = bookBorrow?.data?.epustakaId
                            hasBorrow = true
                            sendNotify("borrowTheBook", true)
                            getCheckBorrowBook()

                            isBorrowHere = true
                            CoroutineScope(Dispatchers.IO).launch {
                                borrowResponseWork(this@BookDetailAct)
                            }
                            getBookDetail()
                            // Records that the last QR action was a borrow.
                            PreferenceManager.instance.putString(
                                "qr_action_type",
                                "BORROW"
                            )
                            inputActivityLog()
                        }
                        else -> {
                            // A non-success code is expected to carry a message. A null message
                            // throws here.
                            toast(this, responseModel.message!!)
                            binding.btnBorrowBookDetail.text = getString(R.string.borrow)
                        }

                    }
                }
            }
        }
    }

}
