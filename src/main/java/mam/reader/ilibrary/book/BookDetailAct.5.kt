package mam.reader.ilibrary.book

import android.content.Intent
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.utils.toast
import com.zalvivio.core.utils.connectivity.base.ConnectivityProvider
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.BookDetailModel
import com.zalvivio.ilibrarycore.model.BookModel
import com.zalvivio.ilibrarycore.model.EpustakaModel
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import mam.reader.ilibrary.dialog.BottomSheetFragment
import mam.reader.ilibrary.dialog.BottomSheetInfo
import mam.reader.ilibrary.dialog.BottomSheetWithLogo
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ismspohuwato.R

class BookDetailAct : BaseBindingActivity(),
    OnClickListener, ConnectivityProvider.ConnectivityStateListener {

    lateinit var bookDetail: BookDetailModel
    var bottomSheetWithLogo: BottomSheetWithLogo? = null
    var bookId: String? = null
    private var listItems = arrayListOf<BookModel>()
    private var fromActionBorrow: Boolean = false
    private var bottomSheet: BottomSheetFragment? = null
    private var eLibraryIdCheckBorrow: String? = null
    private var dialogCheckBorrowIsShow: Boolean = false
    private var buttonDialogTitleAction: String? = null
    private var buttonDialogCloseAction: String? = null
    private var eLibraryModel: EpustakaModel? = null

    override fun onClick(position: Int, type: Int) {
        when (type) {
            BOOK_EXTRA -> {
                // position must be a valid index into listItems. The tapped book opens in a new
                // instance of this screen.
                val intent = Intent(this, BookDetailAct::class.java)
                    .putExtra("book", listItems[position])
                startActivity(intent)
            }
        }
    }

    fun dialogAction() {
        val title: String; val desc: String
        val action: String; val dismiss: String

        // eLibraryModel takes precedence over the library attached to the book detail. Member
        // status 3 always gets the renewal texts; otherwise private libraries get the
        // request-to-join texts and public ones the plain join texts.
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
                // Neither source has library data: a toast is shown, all four texts are left empty
                // and the sheet still opens.
                getString(R.string.message_epustaka_data_not_found).also { toast(this@BookDetailAct, it) }
                title = ""; desc = ""; action = ""; dismiss = ""
            }
        }
        bottomSheet = BottomSheetFragment.newInstance(title, desc, action, dismiss)
        // Not cancelable, so the sheet closes only through onYes or onCancel, which both clear
        // bottomSheet.
        bottomSheet?.isCancelable = false
        bottomSheet?.setListener(object : BottomSheetFragment.OnClickListener {
            override fun onYes() {
                // The join request is sent before the sheet is dismissed and the field cleared.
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
        })
        bottomSheet?.show(supportFragmentManager, bottomSheet?.tag)
    }

    private fun dialogInfo() {
        val title = getString(R.string.label_thanks)
        val desc = getString(R.string.label_request_join_epustaka_member_desc)
        val dismiss = getString(R.string.label_close)

        val info = BottomSheetInfo.newInstance(title, desc, dismiss)
        info.setListener(object : BottomSheetInfo.OnClickListener {
            // Each info sheet dismisses itself from its own listener; no reference is kept in a
            // field.
            override fun onDismiss() { info.dismiss() }
        })
        info.show(supportFragmentManager, info.tag)
    }

    fun dialogCannotBorrow() {
        val title = getString(R.string.borrow)
        val desc = getString(R.string.message_borrow_membership_in_borrow)
        val dismiss = getString(R.string.label_close)

        val info = BottomSheetInfo.newInstance(title, desc, dismiss)
        info.setListener(object : BottomSheetInfo.OnClickListener {
            override fun onDismiss() { info.dismiss() }
        })
        info.show(supportFragmentManager, info.tag)
    }

    private fun dialogCannotQueue() {
        val title = getString(R.string.queue)
        val desc = getString(R.string.message_borrow_membership_in_queue)
        val dismiss = getString(R.string.label_close)

        val info = BottomSheetInfo.newInstance(title, desc, dismiss)
        info.setListener(object : BottomSheetInfo.OnClickListener {
            override fun onDismiss() { info.dismiss() }
        })
        info.show(supportFragmentManager, info.tag)
    }

    private fun showDialogBorrowInfo(data: EpustakaModel.Data) {
        // Skip the check sheet when the library matches eLibraryIdCheckBorrow or a profile sheet
        // has already been shown.
        if (eLibraryIdCheckBorrow != data.id) {
            if (dialogCheckBorrowIsShow == false) {
                dialogELibraryProfile(data = data, forCheck = true)
            }
        }
    }

    private fun dialogELibraryProfile(data: EpustakaModel.Data, forCheck: Boolean) {
        val title = data.epustakaName.toString()
        buttonDialogTitleAction = getString(R.string.label_borrow_it)
        buttonDialogCloseAction = getString(R.string.label_cancel)

        // A check sheet gets no action button (null title) and a "close" label instead of
        // "cancel", so it can only be dismissed, not used to borrow.
        val items: String = if (forCheck == true) {
            buttonDialogTitleAction = null
            buttonDialogCloseAction = getString(R.string.label_close)
            getString(R.string.label_check_borrow_book, data.epustakaName.toString())
        } else {
            // DRM books show a count: the book detail's own quantity once eLibraryIdCheckBorrow is
            // set, otherwise the library's. Other books show the unlimited label. usingDrm must be
            // non-null here.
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
        bottomSheetWithLogo = BottomSheetWithLogo.newInstance(title, items, buttonDialogTitleAction,
            buttonDialogCloseAction.toString(), data.epustakaLogo, data.epustakaName)
        bottomSheetWithLogo?.let {
            it.setListener(object : BottomSheetWithLogo.OnClickListener {
                override fun onOk() {
                    // data.id may be null; borrowBook then falls back to the id in eLibraryModel.
                    borrowBook(data.id)
                    bottomSheetWithLogo?.dismiss()
                }
                override fun onDismiss() {
                    bottomSheetWithLogo?.dismiss()
                }
            })
        }
        bottomSheetWithLogo?.show(supportFragmentManager, bottomSheetWithLogo?.tag)
        // Set after every profile sheet, check or borrow alike, so showDialogBorrowInfo stops
        // opening further check sheets.
        dialogCheckBorrowIsShow = true
    }

    private fun createUserQueue() {
        var epustakaId: String? = null
        // When eLibraryModel exists but its data is null, epustakaId stays null and the book
        // detail's library is not consulted. Gson writes a null id as JSON null.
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

    private fun getELibraryList() {
        viewModel.getBorrowEpustaka(5, bookId.toString(),
            PreferenceManager.getInstance().getString("school_id", "")!!)
    }

    private fun joinMemberELibrary() {
        val arrays = JsonArray()
        // The array holds only the current user's id, or "" if none is stored.
        arrays.add(PreferenceManager.getInstance().getString("user_id", ""))

        var epustakaId: String? = null
        // Same library resolution as createUserQueue: eLibraryModel wins even when its data is
        // null.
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

    fun borrowBook(epustakaId: String?) {
        val body = JsonObject().apply {
            // With no explicit id, the id comes from eLibraryModel; if that is missing too,
            // epustaka_id is sent as JSON null.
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
        // The flag is set only after the request has been handed to the view model.
        fromActionBorrow = true
    }

    companion object {
        private const val BOOK_EXTRA = 1
    }
}
