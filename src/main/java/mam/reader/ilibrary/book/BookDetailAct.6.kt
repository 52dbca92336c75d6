package mam.reader.ilibrary.book

import android.content.Intent
import android.util.Log
import android.view.View
import com.apollographql.apollo.api.Response
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.utils.connectivity.base.ConnectivityProvider
import com.zalvivio.core.utils.log
import com.zalvivio.core.utils.storeFileJson
import com.zalvivio.core.utils.toast
import com.zalvivio.core.utils.transitionFade
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.GetBookReadingDurationsQuery
import com.zalvivio.ilibrarycore.GetBookReadingProgressQuery
import com.zalvivio.ilibrarycore.model.BookBorrowModel
import com.zalvivio.ilibrarycore.model.BookDetailModel
import com.zalvivio.ilibrarycore.model.BookReadDurationModel
import com.zalvivio.ilibrarycore.model.EpustakaModel
import com.zalvivio.ilibrarycore.model.JoinMemberEpustaka
import com.zalvivio.ilibrarycore.model.UserFollowListModel
import com.zalvivio.ilibrarycore.model.local.BookReadingTable
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.intro.IntroAct
import mam.reader.ilibrary.reader.EpubAct
import mam.reader.ismspohuwato.R

class BookDetailAct : BaseBindingActivity(), OnClickListener,
    ConnectivityProvider.ConnectivityStateListener {

    /**
     * These fields live in the companion object, so they are shared by every instance of this
     * activity, and each detail response overwrites them.
     */
    companion object {
        private var JUDUL_BUKU: String? = null
        private var PENULIS: String? = null
        private var TAHUN_PUBLISH: String? = null
        private var NAMA_PENERBIT: String? = null
        private var EISBN: String? = null
    }

    private var epustakaCollectionId : String? = null

    private lateinit var bookDetail : BookDetailModel
    private var bookBorrow : BookBorrowModel? = null

    private var eLibraryId : String? = null
    private var eLibraryModel : EpustakaModel? = null
    private var eLibraryIdCheckBorrow: String? = null

    private var bookDonorModel : UserFollowListModel? = null

    private var hasBorrow = false
    private var hasBorrowBefore = false
    private var isBookDetailLoaded = false

    private var listReadDuration = ArrayList<BookReadDurationModel>()
    private var lastPage = 0

    /**
     * This registers the observers for detail, borrow and e-library responses, and each branch is
     * chosen by helper.code.
     */
    private fun getBookDetailResponse(){
        getViewModel().response.observe(this) { helper ->
            when (helper.code) {
                0 -> {
                    // Only a "404" error closes the screen; any other error string is ignored
                    // here.
                    if(helper.response as String == "404") {
                        toast(this, getString(R.string.label_book_not_found))
                        exitFromActivity()
                    }
                }
                2 -> {
                    bookDetail = helper.response as BookDetailModel
                    // A lastPage of zero or more replaces the server's lastPage. The field starts
                    // at 0, so only a negative value keeps the server's page.
                    if(lastPage > -1){
                        bookDetail.data.lastPage = lastPage
                    }
                    // The borrow check runs only while isBookDetailLoaded is false, so detail
                    // reloads triggered by reviews or queues do not repeat it.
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

                    // The activity log is written with the OPEN_CONTENT action only when the book
                    // belongs to an e-library catalog.
                    if(bookDetail.data.epustakaCatalogId != null)
                    {
                        PreferenceManager.getInstance().putString("qr_action_type", "OPEN_CONTENT")
                        inputActivityLog()
                    }

                    Log.d("onBookDetail", "getBookDetailResponse: ${bookDetail.data.bookTitle}, ${bookDetail.data.bookAuthor}")
                }
            }
        }

        getViewModel().borrowResponse.observe(this){ helper ->
            when (helper.code) {
                0 -> {
                    toast(this, helper.response as String)
                }
                3 -> {
                    bookBorrow = helper.response as BookBorrowModel?

                    hasBorrow = bookBorrow?.data!!.hasBorrow
                    // A missing hasBorrowBefore counts as false.
                    hasBorrowBefore = bookBorrow?.data?.hasBorrowBefore ?: false
                    if(hasBorrow) {
                        eLibraryId = bookBorrow?.data?.epustaka?.id
                        // The borrow-info dialog appears only when the user currently holds the
                        // book and the response names its e-library.
                        bookBorrow?.data?.epustaka?.let { showDialogBorrowInfo(it) }
                    }

                    checkBorrowStatus()
                }
                4 -> {
                    getBookDetail()
                    // The loaded e-library model is preferred, with a fallback to the book's own
                    // epustaka. This throws if both are null.
                    val eLibraryData = eLibraryModel?.data ?: bookDetail.data.epustaka!!
                    // Joining a private e-library only shows the info dialog and starts no borrow.
                    if(eLibraryData.epustakaIsPrivate)
                    {
                        dialogInfo()
                    }else{
                        val join = helper.response as JoinMemberEpustaka
                        if(bookDetail.data.usingDrm == true)
                        {
                            // Without eLibraryIdCheckBorrow, availability comes from the e-library
                            // model. Otherwise it comes from the book detail's quantities.
                            if(eLibraryIdCheckBorrow == null)
                            {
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
                            // A book without DRM is borrowed with no quantity check.
                            borrowBook(eLibraryId)
                        }
                        // With no e-library chosen yet, the list is fetched so one can be picked.
                        if(eLibraryId == null)
                        {
                            getELibraryList()
                        }
                        // This throws if the join response carries no message.
                        toast(this, join.data?.message!!)
                    }
                }
            }
        }

        getViewModel().epustakaResponse.observe(this){ helper ->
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

    private fun getReviewAndRatingResponse(){
        getViewModel().reviewRatingResponse.observe(this) { helper ->
            when (helper.code) {
                0 -> {
                    toast(this, helper.response as String)
                }

                1 -> {
                    getBookDetail()
                }
            }
        }
    }

    private fun getDonorListResponse(){
        getBookDonorViewModel().responseBookDonatur.observe(this){ helper ->
            when (helper.code) {
                11 -> {
                    val model = helper.response as UserFollowListModel
                    // An empty donor list leaves any earlier bookDonorModel in place.
                    if(model.data.isNotEmpty())
                    {
                        bookDonorModel = model
                    }
                }
            }
        }
    }

    private fun handleGetResponse(helper: ResponseHelper){
        when (helper.code) {
            -1 ->{
                // Only a true value shows the loader; false leaves the views as they are.
                val status = helper.response as Boolean
                if (status) {
                    loading()
                }
            }

            0 -> {
                val errorResponse = helper.response as String
                // Any error text containing "401" is treated as a lost session.
                if(errorResponse.contains("401"))
                {
                    toast(this, getString(R.string.message_user_not_logged_in))
                    // CLEAR_TASK with NEW_TASK starts the intro screen in a fresh task, so Back
                    // cannot return to this screen.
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
                val dataList = (helper.response as Response<*>).data

                if(dataList != null)
                {
                    val bookProgress = (dataList as GetBookReadingProgressQuery.Data)

                    // Only the first progress entry is used.
                    if(bookProgress.allBookReadingProgressList.data.isNotEmpty())
                    {
                        // PDF progress goes to the local reading table. Other formats store the
                        // EPUB locator in the last-read JSON file that EpubAct names.
                        if(bookProgress.allBookReadingProgressList.data[0].book_id_data.catalog_file_ext == "pdf") {
                            val bookProgressTable = BookReadingTable(
                                bookProgress.allBookReadingProgressList.data[0].user_id.toString(),
                                bookProgress.allBookReadingProgressList.data[0].book_id.toString(),
                                bookProgress.allBookReadingProgressList.data[0].book_id_data.catalog_title,
                                bookProgress.allBookReadingProgressList.data[0].last_page,
                                bookProgress.allBookReadingProgressList.data[0].total_page
                            )

                            getBookReadingViewModel().insert(bookProgressTable)
                        }else{
                            storeFileJson(EpubAct.EPUB_LAST_READ_FILE_NAME, bookProgress.allBookReadingProgressList.data[0].epub_read_locator.toString())
                        }
                    }
                }

                // init() runs after a code 14 response, even when the response has no data.
                init()
            }

            19 ->{
                if((helper.response as Response<*>).data != null)
                {
                    val dataList = (helper.response as Response<*>).data as GetBookReadingDurationsQuery.Data
                    // Each response appends to listReadDuration without clearing it, so repeated
                    // responses add entries again.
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

    private fun loading(){
        // The content and queue card stay hidden until loadingDone() fades them back in.
        getBinding().svContent.visibility = View.GONE
        getBinding().cvQueueBookDetail.visibility = View.GONE
        getBinding().incPbLoading.pbLoading.visibility = View.VISIBLE
    }

    private fun loadingDone(){
        transitionFade(getBinding().root, getBinding().incPbLoading.pbLoading)
        transitionFade(getBinding().root, getBinding().svContent)
        transitionFade(getBinding().root, getBinding().cvQueueBookDetail)
    }

    private fun getCreateUserQueueResponse() {
        getViewModel().userQueueResponse.observe(this){ helper ->
            when (helper.code) {
                0 -> {
                    val error = helper.response as String
                    // An error of exactly "401" raises no toast here.
                    if(error != "401") {
                        toast(this, error)
                    }
                }
                9 -> {
                    val data = helper.response as BookDetailModel
                    toast(this, data.data.message!!)
                    // The detail is reloaded so the screen reflects the new queue state.
                    getBookDetail()
                }
            }
        }
    }
}
