/*
 * Shows a paged, searchable list of epustaka entries in a two-column staggered grid. Each request
 * goes through BookViewModel.getEpustakaList with a mode of 1 for a first page or 2 for a
 * following page. A single observer on epustakaResponse branches on the response code. Search,
 * close, swipe-to-refresh and the load-more callback all read or reset the shared offset, total
 * and q fields. setupUI builds the adapter before initLoadMore, because the load-more hook is
 * attached to that adapter.
 */
package mam.reader.ilibrary.epustaka

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.utils.log
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.EpustakaListModel
import mam.reader.ilibrary.book.viewmodel.BookViewModel
import mam.reader.ilibrary.databinding.ActivityEpustakaBinding
import mam.reader.ilibrary.epustaka.adapter.EPustakaMoreAdapter
import mam.reader.ismspohuwato.R

class EPustakaAct : BaseBindingActivity() {
    private val binding by viewBinding<ActivityEpustakaBinding>(CreateMethod.INFLATE)
    private val viewModel: BookViewModel by viewModels()
    /**
     * Search text sent with every request; null means an unfiltered list, and refresh and the
     * close button both set it back to null.
     */
    private var q: String? = null
    /**
     * Item count from the first page's meta; the load-more callback requests more only while
     * offset is below it.
     */
    var total = 0
        private set
    var limit = 10
        private set
    /**
     * Start index of the next page to request: set to limit after a non-empty first page, then
     * raised by limit on each following page.
     */
    var offset = 0
        private set
    var sort: String = "copy"
        private set
    lateinit var adapter: EPustakaMoreAdapter
    /**
     * While true, isRefresh leaves the swipe indicator alone and the loading-state branch ignores
     * loading events.
     */
    private var isLoadMore = false
    private var stopLoadMore = false

    override fun statusBarColor(): Int = 0

    override fun setLayout(): View {
        return binding.root
    }

    override fun setupUI(savedInstanceState: Bundle?) {
        window.statusBarColor = ContextCompat.getColor(this, R.color.white)
        setupToolbar()
        setupRecyclerView()
        initSwipeRefresh()
        // Initial request: first-page mode at offset 0 with no search text.
        viewModel.getEpustakaList(1, limit, offset, sort, q)
        getResponse()
        initLoadMore()
    }

    private fun setupToolbar() {
        binding.ibBack.setOnClickListener {
            finish()
        }

        binding.ibSearch.setOnClickListener {
            with (binding) {
                ibClose.isVisible = true
                ibSearch.isVisible = false
                etEpustakaSearch.isVisible = true
                tvToolbarTitle.isVisible = false
                etEpustakaSearch.requestFocus()
                val imms = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imms.showSoftInput(etEpustakaSearch, InputMethodManager.SHOW_IMPLICIT)
            }
        }

        binding.ibClose.setOnClickListener {
            with (binding) {
                ibClose.isVisible = false
                ibSearch.isVisible = true
                etEpustakaSearch.isVisible = false
                tvToolbarTitle.isVisible = true

                // Only a search that was active needs a reload; closing an empty search bar makes
                // no request.
                if (q != null) {
                    q = null
                    refresh()
                }
                etEpustakaSearch.setText("")
            }
        }

        binding.etEpustakaSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // A new query replaces the list, so paging restarts from offset 0.
                q = binding.etEpustakaSearch.text.toString()
                isRefresh(true)
                offset = 0
                isLoadMore = false
                stopLoadMore = false
                viewModel.getEpustakaList(1, limit, offset, sort, q)
            }
            // Returning false leaves the editor action unconsumed, so default handling of the
            // action still runs.
            false
        }
    }

    private fun setupRecyclerView() {
        adapter = EPustakaMoreAdapter()
        binding.incRvLibrary.rvContent.apply {
            layoutManager =
                    StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            adapter = this@EPustakaAct.adapter
        }
    }

    private fun initSwipeRefresh() {
        binding.incRvLibrary.swipeRv.setOnRefreshListener {
            isRefresh(true)
            offset = 0
            stopLoadMore = false
            viewModel.getEpustakaList(1, limit, offset, sort, q)
        }
    }

    /**
     * Drives the swipe spinner for full reloads only, never while a page is being appended.
     */
    private fun isRefresh(boolean: Boolean) {
        if (!isLoadMore) {
            binding.incRvLibrary.swipeRv.isRefreshing = boolean
        }
    }

    fun refresh() {
        q = null
        isRefresh(true)
        offset = 0
        stopLoadMore = false
        viewModel.getEpustakaList(1, limit, offset, sort, q)
    }

    private fun initLoadMore() {
        // Each trigger asks for mode 2 at the current offset while offset is below total. With
        // limit 10 and total 25, requests go out at offsets 10 and 20; at 30 they stop.
        adapter.addSupportLoadMore(binding.incRvLibrary.rvContent, 1) {
            if (offset < total) {
                adapter.setLoading()
                viewModel.getEpustakaList(
                    2,
                    limit,
                    offset,
                    sort,
                    q
                )
            }
        }
    }

    private fun getResponse() {
        // 1: first page, 2: next page, 0: error message, -1: loading state
        viewModel.epustakaResponse.observe(this) {
            when (it.code) {
                1 -> {
                    val data = it.response as EpustakaListModel
                    // The double-bang throws if the response has no meta or no total.
                    total = data.meta?.total!!
                    adapter.loadMore(false)
                    adapter.setLoaded()
                    // Clearing before setDatas makes a first page replace the list instead of
                    // adding to it.
                    adapter.clear()

                    if (data.data.isNotEmpty()) {
                        // distinct drops entries that are equal within this page only; items
                        // repeated from earlier pages stay.
                        adapter.setDatas(data.data.distinct())
                        // The next page starts after the items just shown, so a following page
                        // requested with limit 10 begins at offset 10.
                        offset = limit

                        binding.incEmptyDataSearch.vDataNotFound.isVisible = false
                    } else {
                        binding.incEmptyDataSearch.vDataNotFound.isVisible = true
                    }
                }
                2 -> {
                    val data = it.response as EpustakaListModel
                    // offset moves forward at once, but the items are added 500 ms later on the
                    // main looper, so offset runs ahead of the visible list during that wait.
                    offset += limit
                    Handler(Looper.getMainLooper()).postDelayed({
                        adapter.setLoaded()
                        adapter.addData(data.data.distinct())
                    }, 500)
                }
                0 -> {
                    log("epustaka", it.response as String)
                }
                -1 -> {
                    if (!isLoadMore) {
                        if (!adapter.loadMore) {
                            // Code -1 carries a Boolean that turns the spinner on or off, skipped
                            // while the adapter reports an active load-more.
                            if (it.response as Boolean) isRefresh(true) else isRefresh(false)
                        }
                    }
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar home item acts as back, and the item is still passed to the superclass
            // afterwards.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    companion object
}
