/*
 * Shows the donation shelf as a paged, searchable book list with pull-to-refresh, backed by
 * ShelfViewModel. Requests carry a code, 4 for a first page and 5 for a next page, and the single
 * response observer switches on that code, plus 0 for failure and -1 for the refresh spinner. The
 * fields offset, total and filter are shared between requests and responses: a first page resets
 * offset, each response moves it forward, and load-more stops once offset reaches total. The
 * settings button shows a one-time welcome bottom sheet; confirming it stores a preference flag
 * and opens LoanPeriodAct.
 */
package mam.reader.ilibrary.shelf.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager

import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding

import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.utils.getApplicationName
import com.zalvivio.core.utils.setPopupMenu
import com.zalvivio.core.utils.shareLinkOrText
import com.zalvivio.core.view.BaseBindingFragment
import com.zalvivio.ilibrarycore.model.BookModel
import com.zalvivio.ilibrarycore.model.BookMoreModel
import com.google.gson.JsonObject

import mam.reader.ilibrary.AppConfig
import mam.reader.ilibrary.book.BookDetailAct
import mam.reader.ilibrary.databinding.FragmentDonationBinding
import mam.reader.ilibrary.dialog.BottomSheetFragment
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.recommendation.ContentAddRecommendationUserAct
import mam.reader.ilibrary.shelf.adapter.ShelfDonationAdapter
import mam.reader.ilibrary.shelf.more.LoanPeriodAct
import mam.reader.ilibrary.shelf.viewmodel.ShelfViewModel
import mam.reader.ismspohuwato.R

/**
 * Acts as the listener for both the bottom sheet buttons (onYes, onCancel) and the adapter's row
 * actions (onClick).
 */
class DonationFragment : BaseBindingFragment(), BottomSheetFragment.OnClickListener, OnClickListener {

    private val shelfViewModel by viewModels<ShelfViewModel> { defaultViewModelProviderFactory }

    private val binding by viewBinding<FragmentDonationBinding>(CreateMethod.INFLATE)

    private lateinit var shelfDonationAdapter: ShelfDonationAdapter

    /**
     * Item count from the first page's meta; zero until then, so load-more requests nothing before
     * a first page arrives.
     */
    private var total: Int = 0

    /**
     * Start index of the next page request; getShelfDonationList resets it to 0 and the response
     * handlers move it forward.
     */
    private var offset: Int = 0

    private var limit: Int = 10

    private var bottomSheet: BottomSheetFragment? = null

    /**
     * Serialized search filter or an empty string; getShelfDonationList assigns it before the
     * load-more callback can read it.
     */
    private lateinit var filter: String

    /**
     * Once a search is run it stays true here; it decides which view an empty first page shows.
     */
    private var isSearch: Boolean = false

    override fun bindFragment(inflater: LayoutInflater, container: ViewGroup?): View {
        return binding.root
    }


    /**
     * Order matters: the adapter must exist before loadMore and getResponse use it, and
     * getShelfDonationList must run before loadMore so filter is initialized.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        setHasOptionsMenu(true)
        initOnClick()
        initRecyclerView()
        initSwipeRefresh()

        getShelfDonationList()
        loadMore()

        setonClick()

        getResponse()

    }

    override fun unbindFragment() {

    }

    private fun initOnClick() {

        binding.ibSetting.setOnClickListener {

            // True once the welcome sheet was confirmed, so later taps skip the sheet.
            val setting_donation = PreferenceManager.getInstance().getBool("setting_donation", false)

            if (setting_donation) {
                val intent = Intent(requireActivity(), LoanPeriodAct::class.java)
                startActivity(intent)

            } else {
                // Remembers which sheet is open; onYes acts only when it is 3.
                buttonActive = 3
                dialogAction(3)
            }

        }


    }

    private fun initSwipeRefresh() {

        binding.incRvContent.swipeRv.setOnRefreshListener {
            getShelfDonationList()
        }

    }

    private fun initRecyclerView() {

        shelfDonationAdapter = ShelfDonationAdapter()
        shelfDonationAdapter.setOnClickListener(this)

        with(binding.incRvContent.rvContent) {
            layoutManager = LinearLayoutManager(context)
            adapter = shelfDonationAdapter
        }

    }


    private var buttonActive = 0

    private fun dialogAction(type: Int) {

        var title = ""

        var desc = ""

        var ok = ""

        var cancel = ""

        // Selects the four strings; any other type leaves all four empty.
        when (type) {

            1 -> {

                title = getString(R.string.label_make_private)

                desc = getString(R.string.label_make_private_desc)

                ok = getString(R.string.label_edit_1)

                cancel = getString(R.string.label_cancel_1)

            }

            2 -> {

                title = getString(R.string.label_make_public)

                desc = getString(R.string.label_make_public_desc)

                ok = getString(R.string.label_edit_1)

                cancel = getString(R.string.label_cancel_1)

            }
            3 -> {

                title = getString(R.string.label_weolcome_sharing_rack)

                desc = getString(R.string.label_welcome_sharing_rack_desc)

                ok = getString(R.string.label_set_now)

                cancel = getString(R.string.label_close)

            }

        }

        // Kept in a field so onYes and onCancel can dismiss it and clear the reference.
        bottomSheet = BottomSheetFragment.newInstance(title, desc, ok, cancel)
        bottomSheet?.listener = this
        bottomSheet?.show(requireActivity().supportFragmentManager, bottomSheet?.tag)

    }

    override fun onYes() {
        if (buttonActive == 3) {
            // Saving the flag makes the settings button go straight to LoanPeriodAct next time.
            PreferenceManager.getInstance().putBoolean("setting_donation", true)
            val intent = Intent(requireActivity(), LoanPeriodAct::class.java)
            startActivity(intent)
            bottomSheet?.dismiss()
            bottomSheet = null
        }

    }

    override fun onCancel() {
        bottomSheet?.dismiss()
        bottomSheet = null
    }

    override fun onClick(position: Int, action: Int) {

        // The position indexes the adapter's list directly, and the cast requires that entry to be
        // a BookModel.
        val book = shelfDonationAdapter.getListData()[position] as BookModel

        when (action) {

            // item tapped
            1 -> {
                startActivity(
                    Intent(requireActivity(), BookDetailAct::class.java)
                        .putExtra("book_id", book.id)
                        .putExtra("epustaka_id", book.epustaka?.id)
                )
            }

            // "more" button tapped
            4 -> {

                showOptionMenu(position)
            }


        }

    }

    private fun showOptionMenu(position: Int) {

        // The holder exists only for a row currently laid out; the popup needs its more-option
        // view as a non-null anchor.
        val holder = binding.incRvContent.rvContent.findViewHolderForLayoutPosition(position)
        val view = holder?.itemView?.findViewById<View>(R.id.iv_more_option)

        val book = shelfDonationAdapter.getListData()[position] as BookModel

        // Collects ids of menu items whose feature flag is off and hands them to setPopupMenu with
        // the menu.
        val showView = arrayListOf<Int>()

        if (!resources.getBoolean(R.bool.share_url_feature)) {
            showView.add(R.id.menu_share)
        }

        if (!resources.getBoolean(R.bool.social_friendship_feature)) {
            showView.add(R.id.menu_recommend)
        }

        requireActivity().setPopupMenu(view!!, R.menu.menu_shelf_item_donation_private, showView) { item ->

            when (item.itemId) {

                R.id.menu_share -> {

                    // For book id 12 in epustaka 7, the URL ends in "book/12/7".
                    val url = AppConfig.edooWebUrl + "book/" + book.id + "/" + book.epustaka?.id

                    // Requires a non-null book title, which serves as the share subject.
                    requireActivity().shareLinkOrText(getString(R.string.share_content, url, getApplicationName(requireContext()), "mam.reader.ismspohuwato"), book.bookTitle!!)

                }

                R.id.menu_recommend -> {
                    startActivity(
                        Intent(requireActivity(), ContentAddRecommendationUserAct::class.java)
                            .putExtra("content_type", 1)
                            .putExtra("book", book)
                    )
                }


            }


        }


    }

    private fun getShelfDonationList() {

        // A search or refresh always restarts from the first item.
        offset = 0

        // With an empty box, or on the very first call, the filter is empty; otherwise text "abc"
        // becomes {"b.catalog_title":{"ilike":"%abc%"}}, with % on both sides.
        filter = if (!this::filter.isInitialized || binding.etSearchShelfDonation.text.isEmpty()) {
            ""
        } else {

            JsonObject().apply {
                addProperty("ilike", "%${binding.etSearchShelfDonation.text}%")
            }.let {
                JsonObject().apply {
                    add("b.catalog_title", it)
                }.toString()
            }

        }


        // 4: first page of the shelf donation list
        shelfViewModel.shelfDonationBook(4, filter, limit, offset, "")
    }

    private fun setonClick() {

        binding.btnSearchShelfDonation.setOnClickListener {

            getShelfDonationList()

            isSearch = true
        }

        // Returning false leaves the editor action unconsumed.
        binding.etSearchShelfDonation.setOnEditorActionListener { _, actionId, _ ->

            if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                getShelfDonationList()

                isSearch = true
            }

            false
        }
    }

    private fun getResponse() {

        // Bound to the view lifecycle, so updates stop when the view is destroyed.
        shelfViewModel.response.observe(viewLifecycleOwner) {

            when (it.code) {

                // failed request: a next page's loading row is removed
                0 -> shelfDonationAdapter.setLoaded()

                // refresh indicator state
                -1 -> {
                    // Code -1 carries a Boolean for the swipe spinner.
                    val isRefresh = it.response as Boolean
                    binding.incRvContent.swipeRv.isRefreshing = isRefresh
                }

                // first page of the shelf donation list
                4 -> {

                    val body = it.response as BookMoreModel

                    if (body.data.isNotEmpty()) {

                        binding.llEmpty.visibility = View.GONE
                        binding.vDataNotFound.visibility = View.GONE
                        binding.llSearch.visibility = View.VISIBLE
                        // The first page must carry meta with a total.
                        total = body.meta?.total!!
                        // Clears load-more state, replaces the list and ends the refresh state on
                        // the adapter.
                        shelfDonationAdapter.loadMore(false)
                        shelfDonationAdapter.setDatas(body.data)
                        shelfDonationAdapter.swipeRefresh(false)
                        // The first page covered items 0 to limit-1, so with limit 10 the next
                        // request starts at 10.
                        offset = limit

                    } else {

                        // An empty search result clears the old list and shows the not-found view;
                        // an empty shelf hides the search bar instead.
                        if (isSearch) {
                            total = 0
                            offset = 0
                            shelfDonationAdapter.setDatas(body.data)
                            binding.vDataNotFound.visibility = View.VISIBLE
                        } else {
                            binding.llEmpty.visibility = View.VISIBLE
                            binding.llSearch.visibility = View.GONE
                        }


                    }


                }

                // next page of the shelf donation list
                5 -> {
                    val body = it.response as BookMoreModel
                    // Moves forward by limit whatever the page size returned, so with limit 10
                    // offsets go 10, 20, 30.
                    offset += limit
                    // Removes the loading row added by setLoading before appending the new page.
                    shelfDonationAdapter.setLoaded()
                    shelfDonationAdapter.addData(body.data)
                }

            }
        }
    }

    /**
     * A next page is requested only while offset < total. With total 25 and limit 10, requests go
     * out at offsets 10 and 20, and offset 30 stops them.
     */
    private fun loadMore() {

        // setLoading marks a request in flight; response code 5 or 0 ends it with setLoaded.
        shelfDonationAdapter.addSupportLoadMore(binding.incRvContent.rvContent, 1) {
            if (offset < total) {
                shelfDonationAdapter.setLoading()
                shelfViewModel.shelfDonationBook(5, filter, limit, offset, "")
            }
        }


    }

    companion object


}
