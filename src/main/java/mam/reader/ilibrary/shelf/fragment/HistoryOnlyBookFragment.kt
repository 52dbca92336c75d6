/*
 * A fragment that shows the user's book reading history as a paged list, with search and
 * pull-to-refresh. Requests go through ShelfViewModel.shelfHistoryBook with a first argument of 1
 * for a first page or 2 for a next page. The observer in getResponse handles those same two codes,
 * plus 0 for failure and -1 for loading. The handlers share offset, total, query and isSearch.
 * listItems mirrors the adapter's rows, so click and menu positions can index into it. Each
 * first-page request resets offset to 0, and the first-page response sets offset to limit.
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
import com.zalvivio.ilibrarycore.model.ShelfHistoryModel

import java.io.Serializable

import mam.reader.ilibrary.AppConfig
import mam.reader.ilibrary.book.BookDetailAct
import mam.reader.ilibrary.databinding.ActivityHistoryOnlyBookFragmentBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.recommendation.ContentAddRecommendationUserAct
import mam.reader.ilibrary.shelf.adapter.ShelfMoreHistoryAdapter
import mam.reader.ilibrary.shelf.viewmodel.ShelfViewModel
import mam.reader.ismspohuwato.R

class HistoryOnlyBookFragment : BaseBindingFragment(), OnClickListener {
    private lateinit var shelfMoreHistoryAdapter: ShelfMoreHistoryAdapter
    private val viewModel: ShelfViewModel by viewModels()
    private val binding: ActivityHistoryOnlyBookFragmentBinding by viewBinding(CreateMethod.INFLATE)
    private var query: String? = null
    private var isSearch = false
    /**
     * Total count reported by the first page's meta. Load-more stops once offset reaches it.
     */
    private var total = 0
    /**
     * Start of the next request. It is 0 for a first page, set to limit after the first page
     * arrives, and grows by limit after each next page.
     */
    private var offset = 0
    private var limit = 10
    /**
     * Copy of the rows shown in the adapter, filled in the same order as setDatas and addData, so
     * adapter positions are valid indices here.
     */
    private val listItems: ArrayList<BookModel> = ArrayList()

    override fun bindFragment(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View {
        return binding.root
    }

    override fun unbindFragment() {}

    /**
     * initRecyclerView must run first, because every later step touches the lateinit adapter.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        initRecyclerView()
        initSwipeRefresh()
        getShelfHistoryBook()
        getResponse()
        setonClick()
        loadMore()
    }

    /**
     * The user id comes from preferences with an empty default. The !! throws if getString returns
     * null.
     */
    private fun getShelfHistoryBook() = viewModel.shelfHistoryBook(
        1, query, PreferenceManager.getInstance().getString(
            "user_id", ""
        )!!, limit, offset
    )

    private fun getShelfHistoryBookMore() = viewModel.shelfHistoryBook(
        2, query, PreferenceManager.getInstance().getString(
            "user_id", ""
        )!!, limit, offset
    )

    private fun loadMore() {
        shelfMoreHistoryAdapter.addSupportLoadMore(binding.incRvBookHistory.rvContent, 1) {
            // More pages are requested while offset is below total. With total 25, requests go
            // out at offsets 10 and 20. After the second one offset reaches 30 and loading stops.
            if (offset < total) {
                shelfMoreHistoryAdapter.setLoading()
                this.getShelfHistoryBookMore()
            }
        }
    }

    private fun initSwipeRefresh() {
        // Refresh re-reads the search field, so it reloads the current search rather than the full
        // history. isSearch is left unchanged.
        binding.incRvBookHistory.swipeRv.setOnRefreshListener {
            shelfMoreHistoryAdapter.swipeRefresh(true)
            offset = 0
            query = binding.etSearch.text.toString().trim()
            // Only the adapter is cleared here. listItems is replaced when the first-page response
            // arrives.
            shelfMoreHistoryAdapter.setDatas(listOf())
            this.getShelfHistoryBook()
        }
    }

    private fun isRefresh(refresh: Boolean) {
        binding.incRvBookHistory.swipeRv.isRefreshing = refresh
    }

    private fun initRecyclerView() {
        shelfMoreHistoryAdapter = ShelfMoreHistoryAdapter(ShelfMoreHistoryAdapter.LOAD_ONLY_BOOK)
        shelfMoreHistoryAdapter.setOnClickListener(this)
        binding.incRvBookHistory.rvContent.layoutManager = LinearLayoutManager(requireActivity())
        binding.incRvBookHistory.rvContent.adapter = shelfMoreHistoryAdapter
    }

    private fun getResponse() {
        viewModel.response.observe(viewLifecycleOwner) { responseHelper ->
            when (responseHelper.code) {
                // failed request: a next page's loading row is removed
                0 -> shelfMoreHistoryAdapter.setLoaded()

                // loading state
                -1 -> {
                    // The swipe spinner follows the loading flag only outside load-more mode. A
                    // next page shows its loading row instead.
                    if (!shelfMoreHistoryAdapter.loadMore) {
                        if (responseHelper.response as Boolean) {
                            isRefresh(true)
                        } else {
                            isRefresh(false)
                        }
                    }
                }

                // first page
                1 -> {
                    val responseModel = responseHelper.response as ShelfHistoryModel
                    // The !! throws if the response has no meta or total.
                    total = responseModel.meta?.total!!
                    // After a first page with limit 10, offset becomes 10, so the next request
                    // starts at the 11th item.
                    offset = limit
                    // Leaves load-more mode so later loading states drive the swipe spinner again.
                    shelfMoreHistoryAdapter.loadMore(false)
                    responseModel.data?.let { shelfMoreHistoryAdapter.setDatas(it) }
                    responseModel.data?.let {
                        listItems.clear()
                        listItems.addAll(it)
                    }
                    // An empty result during a search shows the not-found view. An empty history
                    // with no search hides the search bar and shows the empty view.
                    if (responseModel.data!!.isEmpty()) {
                        if (isSearch) {
                            binding.vDataNotFound.visibility = View.VISIBLE
                        } else {
                            binding.llEmpty.visibility = View.VISIBLE
                            binding.llSearch.visibility = View.GONE
                        }
                    } else {
                        binding.llSearch.visibility = View.VISIBLE
                    }
                    shelfMoreHistoryAdapter.swipeRefresh(false)
                }

                // next page
                2 -> {
                    val responseModel = responseHelper.response as ShelfHistoryModel
                    // With limit 10, offset goes from 10 to 20 after the second page.
                    offset += limit
                    shelfMoreHistoryAdapter.setLoaded()
                    shelfMoreHistoryAdapter.addData(responseModel.data as ArrayList<BookModel>)
                    listItems.addAll(responseModel.data as ArrayList<BookModel>)
                }
            }
        }
    }

    /**
     * Type -1 opens the item's option menu and type -2 opens the book detail. pos indexes
     * listItems.
     */
    override fun onClick(pos: Int, type: Int) {
        when (type) {
            -1 -> showOptionMenu(pos)
            -2 -> {
                val book = listItems[pos]
                val intent = Intent(requireActivity(), BookDetailAct::class.java)
                intent.putExtra("book", book as Serializable)
                intent.putExtra("load_from", "bookId")
                startActivity(intent)
            }
        }
    }

    private fun setonClick() {
        // Each search starts again from offset 0 with the trimmed text. It sets isSearch so an
        // empty result shows the not-found view. Both empty views are hidden until the response
        // decides.
        binding.btnSearch.setOnClickListener {
            offset = 0
            query = binding.etSearch.text.toString().trim()
            this.getShelfHistoryBook()
            isSearch = true
            binding.vDataNotFound.visibility = View.GONE
            binding.llEmpty.visibility = View.GONE
        }
        // Same steps as the search button, run only for the keyboard's search action.
        binding.etSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                offset = 0
                query = binding.etSearch.text.toString().trim()
                this.getShelfHistoryBook()
                isSearch = true
                binding.vDataNotFound.visibility = View.GONE
                binding.llEmpty.visibility = View.GONE
            }
            // Returning false reports the editor action as not consumed, so the default handling
            // still runs.
            false
        }
    }

    private fun showOptionMenu(pos: Int) {
        // The holder at pos must be laid out on screen. The !! throws if it is not.
        val childView: View =
            binding.incRvBookHistory.rvContent.findViewHolderForLayoutPosition(pos)!!.itemView
        val ivMore = childView.findViewById<View>(R.id.iv_more_option_book)

        // Menu entries whose feature flag is off are collected here and removed from the popup.
        val removeItems = mutableListOf<Int>()
        if (resources.getBoolean(R.bool.share_url_feature).not()) removeItems.add(R.id.menu_share)
        if (resources.getBoolean(R.bool.social_friendship_feature).not())
            removeItems.add(R.id.menu_recommend)
        requireActivity().setPopupMenu(
            ivMore,
            R.menu.menu_shelf_item_history,
            removeItems
        ) {
            when (it.itemId) {
                // Opens the recommendation screen with content_type 1 and the selected book.
                R.id.menu_recommend -> {
                    val intent =
                        Intent(activity, ContentAddRecommendationUserAct::class.java)
                    intent.putExtra("content_type", 1)
                    intent.putExtra("book", listItems[pos] as Serializable)
                    startActivity(intent)
                }

                R.id.menu_share -> {
                    // The link is AppConfig.edooWebUrl followed by "book/" and the book id. It is
                    // formatted into share_content together with the app name and package name,
                    // and the book title is passed as the second argument.
                    val url = AppConfig.edooWebUrl + "book/${listItems[pos].id}"
                    requireActivity().shareLinkOrText(
                        getString(
                            R.string.share_content, url,
                            requireActivity().getApplicationName(),
                            "mam.reader.ismspohuwato",
                        ), "${listItems[pos].bookTitle}"
                    )
                }
            }
        }
    }

    companion object
}
