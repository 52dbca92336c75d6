/*
 * Shows a paged list of a book's donors, lets the user follow or unfollow each one, and offers
 * buttons to donate or go on reading the book. The first rows come from intent extras, and later
 * pages come from BookDonaturViewModel. Its three LiveData streams are told apart by integer
 * codes: 1 for a first page or refetch, 2 for a further page, 3 for a created follow and 4 for a
 * deleted one. A row tap stores its position and button in fields that the confirm sheet, onYes
 * and the refetch then read, so those fields must be set before any of them runs. The isFollow
 * flag ties a confirmed follow to the code-1 response that follows it.
 */
package mam.reader.ilibrary.donation.donatur_list

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager

import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding

import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.utils.log
import com.zalvivio.core.utils.snackBar
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.BookDetailModel
import com.zalvivio.ilibrarycore.model.BookModel
import com.zalvivio.ilibrarycore.model.BookReadDurationModel
import com.zalvivio.ilibrarycore.model.ProfileModel
import com.zalvivio.ilibrarycore.model.UserFollowListModel
import com.google.gson.JsonObject

import kotlin.math.ceil

import kotlinx.coroutines.Job

import mam.reader.ilibrary.GlobalApp
import mam.reader.ilibrary.databinding.ActivityDonaturListBinding
import mam.reader.ilibrary.dialog.BottomSheetWithIcon
import mam.reader.ilibrary.donation.donation_program.DonationProgramDetailAct
import mam.reader.ilibrary.donation.donatur_list.viewmodel.BookDonaturViewModel
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.profile.ProfileAct
import mam.reader.ilibrary.profile.adapter.UserFollowAdapter
import mam.reader.ismspohuwato.R

class DonaturListAct : BaseBindingActivity(), OnClickListener, BottomSheetWithIcon.OnClickListener {
    /**
     * Built from the base class's viewModelFactory; every request below goes through it, and its
     * answers come back in getResponse.
     */
    private val bookDonaturViewModel: BookDonaturViewModel by viewModels { viewModelFactory }
    private lateinit var userFollowAdapter: UserFollowAdapter
    private lateinit var bookDonaturModel: UserFollowListModel
    private lateinit var bookDetailModel: BookDetailModel
    private lateinit var bookModel: BookModel
    /**
     * Holds the open confirm sheet or null; every path that closes it also clears it, so a later
     * dismiss call does nothing.
     */
    private var bottomSheet: BottomSheetWithIcon? = null
    /**
     * True only between a confirmed follow and the code-1 response that answers its refetch;
     * refresh resets it so a pull-to-refresh answer replaces the list.
     */
    private var isFollow = false
    /**
     * Start of the next load-more page: refresh sets it to 0, a non-empty code-1 page sets it to
     * limit, and each code-2 page adds limit.
     */
    private var offset: Int = 10
    private var limit: Int = 20
    /**
     * Donor count on the server, which loadMore compares against offset to stop paging.
     */
    private var total: Int = 0
    /**
     * Row index and button code of the last adapter click, read later by callConfirmDialog, onYes
     * and refreshDataPosition.
     */
    private var position: Int = 0
    private var button: Int = 0
    private lateinit var bookId: String
    private lateinit var epustakaId: String
    private lateinit var borrowKey: String
    private lateinit var urlFile: String
    private var pageResourceMaterial = 0
    /**
     * Passed through unchanged to openBook.
     */
    private val listReadDuration = ArrayList<BookReadDurationModel>()

    private val binding: ActivityDonaturListBinding by viewBinding(
        CreateMethod.INFLATE
    )

    override fun setLayout(): View = binding.root
    override fun statusBarColor() : Int = 0

    override fun setupUI(savedInstanceState: Bundle?) {
        // Extras come first because the list fill reads bookDonaturModel, and the adapter must
        // exist before the list, the observers and the load-more hook use it.
        initExtras()
        initSwipeRefresh()
        setupRvDonatur()
        setupDonaturList()
        getResponse()
        loadMore()
        initOnClick()
    }

    /*
     * Initialize handle extra
     */
    private fun initExtras() {
        // Each property is assigned only when its key is present, so the caller must supply the
        // lateinit ones before any code that reads them runs.
        intent.extras?.apply {
            if (intent.hasExtra("book_donatur")) {
                bookDonaturModel = intent.getSerializableExtra("book_donatur") as UserFollowListModel
            }

            if (intent.hasExtra("book_detail")) {
                bookDetailModel = intent.getSerializableExtra("book_detail") as BookDetailModel
            }

            if (intent.hasExtra("book_id")) {
                bookId = intent.getStringExtra("book_id").orEmpty()
            }

            if (intent.hasExtra("epustaka_id")) {
                epustakaId = intent.getStringExtra("epustaka_id").orEmpty()
            }

            if (intent.hasExtra("borrow_key")) {
                borrowKey = intent.getStringExtra("borrow_key").orEmpty()
            }

            if (intent.hasExtra("url_file")) {
                urlFile = intent.getStringExtra("url_file").orEmpty()
            }

            if (intent.hasExtra("book_model")) {
                bookModel = intent.getSerializableExtra("book_model") as BookModel
            }

            if (intent.hasExtra("page_resource")) {
                pageResourceMaterial = intent.getIntExtra("page_resource", 0)
            }

            if (intent.hasExtra("list_duration_read")) {
                listReadDuration.addAll(intent.getSerializableExtra("list_duration_read") as ArrayList<BookReadDurationModel>)
            }

            // With no meta total, the number of rows passed in stands as the total, e.g. 12 rows
            // and no meta gives total 12.
            total = bookDonaturModel.meta?.total ?: bookDonaturModel.data.size
        }
    }

    /*
     * Initialize setup rv for follow adapter
     */
    private fun setupRvDonatur() {
        userFollowAdapter = UserFollowAdapter(7)

        binding.incRvDonatur.rvContent.apply {
            layoutManager = LinearLayoutManager(this@DonaturListAct)
            adapter = userFollowAdapter
        }

        // Row clicks come back to this activity through onClick.
        userFollowAdapter.onClickListener = this@DonaturListAct
    }

    /*
     * Initialize setup data to adapter
     */
    private fun setupDonaturList() {
        // Fills the list from the extra, so donors show without a first request.
        userFollowAdapter.setDatas(bookDonaturModel.data)
    }

    /*
     * Initialize swipe refresh
     */
    private fun initSwipeRefresh() {
        // Pull-to-refresh reloads from the first page.
        binding.incRvDonatur.swipeRv.setOnRefreshListener { refresh() }
    }

    /*
     * Initialize click
     */
    private fun initOnClick() {
        binding.btnDonateBook.setOnClickListener {
            // Opens the donation program screen with load_from 2 and the book's data.
            val intent = Intent(this, DonationProgramDetailAct::class.java)
            intent.putExtra("load_from", 2)
            intent.putExtra("book_model", bookDetailModel.data)
            startActivity(intent)
        }

        binding.btnNextRead.setOnClickListener {
            // GlobalApp.instance may be null; the null-aware call then skips openBook, but finish
            // still closes this screen.
            with(GlobalApp.instance) {
                this@with?.openBook(
                    bookDetailModel.data.id!!,
                    bookDetailModel.data.fileExt!!,
                    epustakaId,
                    PreferenceManager.getInstance().getString("user_id", "")!!,
                    borrowKey,
                    urlFile,
                    bookDetailModel.data.usingDrm!!,
                    bookModel,
                    pageResourceMaterial,
                    listReadDuration,
                    false
                )
            }

            finish()
        }
    }

    /*
     * Initialize call function to create follow donatur
     * 1. Create follow request for the given user
     */
    private fun createUserFollow(id: String) {
        // Builds {data: {type: user_followers, attributes: {user_id, follower_id}}}, with the
        // donor as user_id and the stored signed-in user id as follower_id.
        val attributes = JsonObject().apply {
            addProperty("user_id", id)
            addProperty("follower_id", PreferenceManager.getInstance().getString("user_id", ""))
        }
        val data = JsonObject().apply {
            addProperty("type", "user_followers")
            add("attributes", attributes)
        }

        val jsonObject = JsonObject().apply {
            add("data", data)
        }

        // Code 3 comes back on responseCreateFollowDonatur, which then refetches the clicked row's
        // page.
        bookDonaturViewModel.createFollowDonatur(3, jsonObject)
    }

    /*
     * Initialize load donatur list
     * 1. Get donatur list
     */
    private fun getBookDonaturList() {
        // Code 1 sends the answer to setupUserFollowAdapter or updateUserFollowAdapter, depending
        // on isFollow.
        bookDonaturViewModel.getBookDonaturList(1, bookId, limit, offset)
    }

    /*
     * Initialize load more donatur list
     * 1. Get donatur list more
     */
    private fun getBookDonaturListMore() {
        // Code 2 appends the answer and advances offset.
        bookDonaturViewModel.getBookDonaturList(2, bookId, limit, offset)
    }

    /*
     * Initialize call function to delete follow donatur
     * 1. Delete follow of the given follow id
     */
    private fun deleteUserFollow(id: String): Job = bookDonaturViewModel.deleteFollowDonatur(4, id)

    /*
     * Initialize observers for donatur list, follow and unfollow responses
     */
    private fun getResponse() {
        // On each stream, code 0 closes the confirm sheet, and the other codes match the request
        // code given to the view model.
        bookDonaturViewModel.responseBookDonatur.observe(this@DonaturListAct) { res ->
            when(res.code) {
                0 -> {
                    bottomSheet?.dismiss()
                    bottomSheet = null
                }

                1 -> {
                    (res.response as UserFollowListModel).apply {
                        if (isFollow) {
                            updateUserFollowAdapter(this)
                            isFollow = false
                        } else {
                            setupUserFollowAdapter(this)
                        }
                    }
                }

                2 -> {
                    (res.response as UserFollowListModel).apply {
                        // Offset grows before the rows are added, so the next scroll asks for the
                        // page after this one; e.g. offset 20 with limit 20 becomes 40.
                        offset += limit

                        userFollowAdapter.apply {
                            // Clears the loading state set in loadMore before the new rows are
                            // appended.
                            setLoaded()
                            addData(data)
                        }
                    }
                }
            }
        }

        bookDonaturViewModel.let { vm ->
            vm.responseCreateFollowDonatur.observe(this@DonaturListAct) { res ->
                when(res.code) {
                    0 -> {
                        bottomSheet?.dismiss()
                        bottomSheet = null
                    }

                    3 -> {
                        // Refetching the row's page lets updateUserFollowAdapter copy the new
                        // followId into the row, and a later unfollow sends that id to
                        // deleteUserFollow.
                        refreshDataPosition()

                        val view = findViewById<View>(android.R.id.content)
                        snackBar(view, getString(R.string.follow_success))
                    }
                }
            }

            vm.responseDeleteFollowDonatur.observe(this@DonaturListAct) { res ->
                when(res.code) {
                    0 -> {
                        bottomSheet?.dismiss()
                        bottomSheet = null
                    }

                    4 -> {
                        // The row was already marked unfollowed in onYes, so only a message is
                        // shown here.
                        val view = findViewById<View>(android.R.id.content)
                        snackBar(view, getString(R.string.unfollow_success))
                    }
                }
            }
        }
    }

    /*
     * Initialize call setup recyclerview adapter for donatur list
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun setupUserFollowAdapter(model: UserFollowListModel) {
        // An empty page leaves the current rows, total and offset untouched, and only the refresh
        // spinner stops.
        if (model.data.isNotEmpty()) {
            total = model.meta?.total!!
            userFollowAdapter.loadMore(false)
            userFollowAdapter.setDatas(model.data)
            userFollowAdapter.swipeRefresh(false)
            // The first page covers rows 0 to limit minus 1, so the next load-more starts at
            // limit, e.g. 20.
            offset = limit
        }

        binding.incRvDonatur.swipeRv.isRefreshing = false
    }

    /*
     * Initialize call update recyclerview adapter for donatur list
     */
    private fun updateUserFollowAdapter(model: UserFollowListModel) {
        // The clicked row is matched by id against the refetched page, and only its followId
        // changes; with no match the row stays as it is.
        val adapter = userFollowAdapter.listData[position] as ProfileModel.Data

        for (it in model.data) {
            if (it.id == adapter.id) {
                log("Follow", "USER ID ".plus(it.id))
                adapter.followId = it.followId
                // Redraws only the clicked row, passing payload 4 to the adapter.
                userFollowAdapter.notifyItemChanged(position, 4)

                break
            }
        }

        binding.incRvDonatur.swipeRv.isRefreshing = false
    }

    /*
     * Initialize call load more adapter for load more feature
     */
    private fun loadMore() {
        userFollowAdapter.addSupportLoadMore(binding.incRvDonatur.rvContent, 1) {
            // Stops paging once offset reaches total. For example, with total 45, requests go out
            // at offsets 20 and 40, and then 60 stops.
            if(offset < total) {
                // Marks the adapter as loading before the request; the code-2 answer calls
                // setLoaded.
                userFollowAdapter.setLoading()
                getBookDonaturListMore()
            }
        }
    }

    /*
     * Initialize on click from adapter
     * 1. Handle click from component adapter
     */
    override fun onClick(position: Int, button: Int) {
        // Position and button are stored first because the dialog and onYes read them from fields;
        // button 3 opens the donor's profile, and every other code goes to callConfirmDialog,
        // which acts only on 1 and 2.
        val adapter = userFollowAdapter.listData[position] as ProfileModel.Data
        this.position = position
        this.button = button

        when (button) {
            3 -> startActivity(
                Intent(this, ProfileAct::class.java)
                    .putExtra("user_id", adapter.id)
            )
            else -> callConfirmDialog()
        }
    }

    /*
     * Initialize refresh content
     * 1. Reset offset
     * 2. Get list
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun refresh() {
        // Starting at 0 with isFollow cleared makes the code-1 answer replace the whole list
        // through setupUserFollowAdapter.
        offset = 0
        isFollow = false
        userFollowAdapter.swipeRefresh(true)
        getBookDonaturList()
        userFollowAdapter.notifyDataSetChanged()
    }

    /*
     * Initialize refresh item adapter
     * 1. Get position
     * 2. Calculate the offset based on the position
     * 3. Do call function
     */
    private fun refreshDataPosition() {
        // Finds the page that holds the row and where it starts: position 25 gives ceil(26/20) = 2
        // and offset 40 - 20 = 20, while position 19 gives page 1 and offset 0.
        val pos = ceil((position + 1).toDouble() / limit).toInt()
        val offset = if(pos > 1) (pos * limit) - limit else pos - 1

        // Sent as code 1 while isFollow is true, so the answer updates one row; this local offset
        // leaves the paging field unchanged.
        bookDonaturViewModel.getBookDonaturList(1, bookId, limit, offset)
    }

    /*
     * Initialize confirm dialog for donatur action
     */
    private fun callConfirmDialog() {
        // Button 1 opens a follow sheet and button 2 an unfollow sheet, both showing the donor's
        // name and avatar; the sheet reports back through onYes or onCancel.
        val adapter = userFollowAdapter.listData[position] as ProfileModel.Data

        when (button) {
            1 -> {
                bottomSheet = BottomSheetWithIcon.newInstance(
                    resources.getString(R.string.profile_info_user_follow_title),
                    resources.getString(R.string.profile_info_user_follow_desc, adapter.name),
                    resources.getString(R.string.profile_info_user_follow_confirm),
                    resources.getString(R.string.profile_info_user_follow_cancel),
                    true,
                    adapter.avatarUrl,
                    adapter.name
                )

                bottomSheet?.listener = this
                bottomSheet?.show(supportFragmentManager, bottomSheet?.tag)
            }

            2 -> {
                bottomSheet = BottomSheetWithIcon.newInstance(
                    resources.getString(R.string.profile_info_user_unfollow_title),
                    resources.getString(R.string.profile_info_user_unfollow_desc, adapter.name),
                    resources.getString(R.string.profile_info_user_unfollow_confirm),
                    resources.getString(R.string.profile_info_user_follow_cancel),
                    false,
                    adapter.avatarUrl,
                    adapter.name
                )

                bottomSheet?.listener = this
                bottomSheet?.show(supportFragmentManager, bottomSheet?.tag)
            }
        }
    }

    override fun onYes() {
        // The row is marked before the server answers and redrawn with payload 4.
        val adapter = userFollowAdapter.listData[position] as ProfileModel.Data

        when (button) {
            1 -> {
                createUserFollow(adapter.id.toString())
                adapter.isFollowed = true
                userFollowAdapter.notifyItemChanged(position, 4)
                // Set after a confirmed follow, so the code-1 refetch that follows it updates one
                // row instead of replacing the list.
                isFollow = true
            }
            2 -> {
                // Unfollow sends the row's followId, not the user id that createUserFollow sends.
                deleteUserFollow(adapter.followId.toString())
                adapter.isFollowed = false
                userFollowAdapter.notifyItemChanged(position, 4)
            }
        }

        bottomSheet?.dismiss()
        bottomSheet = null
    }

    override fun onCancel() {
        // Closing without a choice sends no request and leaves the row unchanged.
        bottomSheet?.dismiss()
        bottomSheet = null
    }

    override fun onBackPressed() {
        // The caller gets RESULT_OK whenever back is pressed.
        setResult(RESULT_OK)
        super.onBackPressed()
    }

    companion object
}
