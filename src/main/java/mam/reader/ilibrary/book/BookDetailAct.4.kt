package mam.reader.ilibrary.book

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.zalvivio.core.app.MocoApp
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.utils.MocoHelpers
import com.zalvivio.core.utils.connectivity.base.ConnectivityProvider
import com.zalvivio.core.utils.getApplicationName
import com.zalvivio.core.utils.toast
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.BookBorrowModel
import com.zalvivio.ilibrarycore.model.BookDetailModel
import com.zalvivio.ilibrarycore.model.BookModel
import com.zalvivio.ilibrarycore.model.EpustakaModel
import com.zalvivio.ilibrarycore.utils.ContentAccess
import mam.reader.ilibrary.GlobalApp
import mam.reader.ilibrary.book.adapter.BookDetailReviewAdapter
import mam.reader.ilibrary.book.adapter.BookRelationsAdapter
import mam.reader.ilibrary.donation.donation_program.DonationProgramDetailAct
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ismspohuwato.R

class BookDetailAct : BaseBindingActivity(), OnClickListener,
    ConnectivityProvider.ConnectivityStateListener {
    var bookId: String? = null
    lateinit var bookDetail: BookDetailModel
    private lateinit var adapterReviewBook: BookDetailReviewAdapter
    private val listItems: ArrayList<BookModel> = ArrayList()
    private lateinit var adapterBookRelationsAdapter: BookRelationsAdapter
    var bookBorrow: BookBorrowModel? = null
    private var eLibraryModel: EpustakaModel? = null
    private var requestWritePermission: Int = 0

    private fun getBookRelations() {
        // relatedBooks must not be null here. Items are appended to listItems, which is never
        // cleared in this method.
        if (bookDetail.data.relatedBooks!!.size > 0) {
            listItems.addAll(bookDetail.data.relatedBooks as ArrayList<BookModel>)
            adapterBookRelationsAdapter.setDatas(listItems)
        } else {
            binding.tvRelatedBookBookDetail.visibility = View.GONE
            binding.rvBooksBookDetail.visibility = View.GONE
        }
    }

    private fun getReviewRating() {
        // bookId.toString() gives "null" when bookId is null.
        viewModel.getReviewRatingBook(10, bookId.toString(), 10, 0)
    }

    private fun borrowBook() {
        // Nothing happens when bookBorrow is null.
        bookBorrow?.let {
            if (!hasBook()) {
                if (bookDetail.data.usingDrm!!) {
                    (eLibraryModel?.data ?: bookDetail.data.epustaka!!).let {
                        if (it.hasJoin) {
                            // A null quantity in eLibraryModel becomes -1. That is neither 0 nor
                            // positive, so it ends in the "not found" toast.
                            val availableQty = if (eLibraryModel != null) {
                                eLibraryModel!!.data!!.availableQty ?: -1
                            } else {
                                bookDetail.data.availableQty!!
                            }

                            if (bookDetail != null && availableQty == 0) {
                                // When no copy is free, memberStatus picks the action. Any value
                                // other than 0 to 3 does nothing.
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
                                dialogELibraryProfile(it, false)
                            } else {
                                toast(
                                    MocoApp.getAppContext(),
                                    getString(R.string.message_epustaka_data_not_found)
                                )
                            }
                        } else {
                            // Users who have not joined the library get dialogAction regardless of
                            // stock.
                            dialogAction()
                        }
                    }
                } else {
                    (eLibraryModel?.data ?: bookDetail.data.epustaka!!).let {
                        dialogELibraryProfile(it, false)
                    }
                }
                // The borrow event is recorded on every path where the user does not own the book,
                // whichever dialog was shown.
                mam.reader.ilibrary.GlobalApp.getInstance()
                    ?.countlyRecordEvent("Pinjam Buku", bookDetail.data.bookTitle)
            } else {
                // For DRM books the name ends right after ".mdrm", so anything after it is
                // dropped, e.g. "files/book1.mdrm?t=9" gives "book1.mdrm". Other books keep
                // everything after the last "/". A null urlFile yields the text "null".
                val bookFilename = {
                    if (bookDetail.data.usingDrm!!) {
                        bookBorrow?.data?.urlFile?.substring(
                            bookBorrow?.data?.urlFile!!.lastIndexOf("/") + 1,
                            bookBorrow?.data?.urlFile!!.lastIndexOf(".mdrm") + 5
                        ).toString()
                    } else {
                        bookBorrow?.data?.urlFile?.substring(
                            bookBorrow?.data?.urlFile!!.lastIndexOf("/") + 1
                        )
                            .toString()
                    }
                }

                // The downloaded copy is looked up under its ".zip" name, e.g. "book1.mdrm"
                // becomes "book1.zip".
                val filename = bookFilename.invoke().replace(".mdrm", ".zip")

                // If a local copy exists, the book opens without downloading again.
                if (ContentAccess.getInstance()
                        .isAlreadyDownloaded(filename, getApplicationName(this))
                ) {
                    bookDetail?.let {
                        openBook()
                        mam.reader.ilibrary.GlobalApp.getInstance()
                            ?.countlyRecordEvent("Baca Buku", it.data.bookTitle)
                    }
                } else {
                    // From Android 11 (API 30) the download starts without checking
                    // WRITE_EXTERNAL_STORAGE. Below that, the download waits until the permission
                    // is granted, and the request here does not start it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        downloadFile()
                    } else {
                        if (MocoHelpers.getInstance()
                                .isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        ) {
                            downloadFile()
                        } else {
                            try {
                                // requestWritePermission is the request code, 0 unless changed
                                // elsewhere.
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

    private fun initOnClick() {
        binding.btnShowSynopsisBookDetail.setOnClickListener {
            Intent(this, BookSynopsisAct::class.java).also {
                it.putExtra("book", bookDetail)
                startActivity(it)
            }
        }
        // Total and available quantity open the same screen and differ only by load_from (110 vs
        // 111) and the available_qty flag.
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
                // This flag is false when usingDrm is null.
                it.putExtra("available_qty", bookDetail.data.usingDrm == true)
                it.putExtra("load_from", 111)
                startActivity(it)
            }
        }
        binding.btnBorrowBookDetail.setOnClickListener {
            // The action type is chosen by comparing the button's current label with string
            // resources, so it follows the label shown. Only QUEUE and READ log activity. The
            // preference is written before borrowBook runs.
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
        // The reader icon and the reader count open the same list with load_from 6.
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
        // Both "read by" views open the list with load_from 5.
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
        binding.btnDonateBookDetail.setOnClickListener {
            PreferenceManager.getInstance().putString("qr_action_type", "DONATION")
            inputActivityLog()
            Intent(this, DonationProgramDetailAct::class.java).apply {
                putExtra("load_from", 2)
                putExtra("book_model", bookDetail.data)
                startActivity(this)
            }
        }
        // This button does the same as btnDonateBookDetail.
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

    /**
     * Only RESULT_OK triggers a reload. The screen is refreshed, then the detail and reviews are
     * fetched again.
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
     * After a donation returns OK, only the donor list is reloaded, not the book detail.
     */
    private var startForActivityResultDonor = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            bookDonorViewModel.getBookDonaturList(11, bookId.toString(), 10, 0)
        }
    }

    //RecyclerView Related Books
    private fun setupRecyclerViewBookRelations() {
        adapterBookRelationsAdapter = BookRelationsAdapter()
        binding.rvBooksBookDetail.let {
            // The related books list scrolls horizontally.
            it.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            it.adapter = adapterBookRelationsAdapter
            adapterBookRelationsAdapter.setOnClickListener(this)
        }
    }

    //RecyclerView Review
    private fun setupRecyclerViewBookReview() {
        adapterReviewBook = BookDetailReviewAdapter()
        binding.rvReviewBookDetail.let {
            it.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            it.adapter = adapterReviewBook
            adapterReviewBook.setOnClickListener(this)
        }
    }

}
