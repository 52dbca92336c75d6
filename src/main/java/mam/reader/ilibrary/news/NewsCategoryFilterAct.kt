/*
 * Shows a paged, single-choice list of news categories and returns the chosen category id to the
 * caller as a result extra. Pages of `limit` rows come from NewsGraphViewModel. The response
 * observers add rows to listNewsCategory and the adapter, move offset forward, and turn on
 * scroll-triggered loading while offset is below total. Selection lives in each FilterNewsModel's
 * select flag and in currentPosition and previousPosition, and categoryId mirrors the selected
 * row. setupUI builds the adapter before it registers the observers and makes the first request,
 * because every observer branch and refresh use that adapter.
 */
package mam.reader.ilibrary.news

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.utils.log
import com.zalvivio.core.utils.toast
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.AllNewsCategoryQuery
import com.zalvivio.ilibrarycore.model.EpustakaModel
import com.zalvivio.ilibrarycore.model.FilterNewsModel
import com.zalvivio.ilibrarycore.model.NewsCategoryModel
import com.apollographql.apollo.api.Response
import mam.reader.ilibrary.databinding.ActivityNewsCategoryFilterBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.news.adapter.NewsCategoryFilterAdapter
import mam.reader.ilibrary.news.viewmodel.NewsGraphViewModel
import mam.reader.ilibrary.news.viewmodel.NewsViewModel
import mam.reader.ilibrary.viewmodelfactory.ViewModelFactory
import mam.reader.ismspohuwato.R
import okhttp3.ResponseBody

/**
 * Implements OnClickListener so that setupRecyclerView can register this activity as the adapter's
 * row-tap handler.
 */
class NewsCategoryFilterAct : BaseBindingActivity(), OnClickListener {
    /**
     * Set only when the "epustaka" extra is present, so initView checks isInitialized before it
     * reads it.
     */
    private lateinit var eLibrary: EpustakaModel.Data
    /**
     * Starts from the "category_id" extra, follows the tapped row in onClick and is returned by
     * btnYes; null means no row is selected.
     */
    private var categoryId: String? = null
    private lateinit var newsCategoryFilterAdapter: NewsCategoryFilterAdapter
    /**
     * Start index of the next page: 0 before the first page, limit after it, then one limit higher
     * after each appended page.
     */
    private var offset = 0
    private var total = 0
    private val binding: ActivityNewsCategoryFilterBinding by viewBinding(CreateMethod.INFLATE)
    private val newsGraphViewModel by viewModels<NewsGraphViewModel> { ViewModelFactory.getInstance() }
    private val newsViewModel by viewModels<NewsViewModel> { ViewModelFactory.getInstance() }
    /**
     * Collects first-page rows before they go to the adapter, and is emptied by refresh so a
     * reload does not repeat rows.
     */
    private var listNewsCategory = ArrayList<FilterNewsModel>()
    private var limit = 10
    /**
     * Both positions use -1 for "none" and are adapter indices that onClick uses to clear the old
     * selection.
     */
    private var currentPosition: Int = -1
    private var previousPosition: Int = -1

    override fun setLayout(): View {
        return binding.root
    }

    override fun statusBarColor(): Int {
        return 0
    }

    /**
     * getSchoolId's result is discarded here; the school id is read again for each request.
     */
    override fun setupUI(savedInstanceState: Bundle?) {
        initExtras()
        setupRecyclerView()
        getResponse()
        initOnClick()
        getSchoolId()
        initView()
        initSwipeRefresh()
        getNewsCategoryList()
    }

    private fun initExtras() {
        if (intent != null && intent.hasExtra("epustaka")) {
            eLibrary = intent.getSerializableExtra("epustaka") as EpustakaModel.Data
            setupToolbar(R.id.toolbar, true, eLibrary.epustakaName ?: getString(R.string.label_article_list), R.color.white, 4f)
        } else {
            setupToolbar(R.id.toolbar, true, getString(R.string.label_todays_news), R.color.white, 4f)
        }

        if (intent != null && intent.hasExtra("category_id")) {
            categoryId = intent.getStringExtra("category_id")
        }
    }

    /**
     * Keeps at most one row selected. For example, with nothing selected, tapping row 2 selects
     * it. Tapping row 5 then sets previous=2 and current=5, selects row 5 and clears row 2.
     * Tapping row 5 again sets previous=5, so row 5 is deselected and categoryId becomes null.
     */
    override fun onClick(position: Int, action: Int) {
        if (currentPosition > -1) {
            previousPosition = currentPosition
            currentPosition = position
        } else {
            currentPosition = position
        }

        val data = newsCategoryFilterAdapter.listData[currentPosition] as FilterNewsModel
        if (data.select) {
            data.select = false
            newsCategoryFilterAdapter.changeItem(data, currentPosition)
        } else {
            data.select = true
            newsCategoryFilterAdapter.changeItem(data, currentPosition)
            // On a re-tap of the same row, previousPosition equals currentPosition, so it is reset
            // here. Otherwise the previous-row block below would clear the row that was just
            // selected.
            if (previousPosition == currentPosition){
                previousPosition = -1
            }
        }

        if (previousPosition > -1) {
            val previousData = newsCategoryFilterAdapter.listData[previousPosition] as FilterNewsModel
            previousData.select = false
            newsCategoryFilterAdapter.changeItem(previousData, previousPosition)
        }

        categoryId = if (data.select) data.categoryId else null
    }

    /**
     * Reads the stored "school_id" preference with an empty default and sends it with every
     * category request.
     */
    private fun getSchoolId(): String {
        return PreferenceManager.getInstance().getString("school_id", "").toString()
    }

    private fun getNewsCategoryList() {
        // The first argument is 1 here and 2 in getNewsCategoryListMore, matching the observer's
        // code 1 (first page) and code 2 (appended page) branches.
        newsGraphViewModel.getAllNewsCategoryList(1, limit, offset, getSchoolId())
    }

    private fun getNewsCategoryListMore() {
        newsGraphViewModel.getAllNewsCategoryList(2, limit, offset, getSchoolId())
    }

    private fun initView() {
        binding.apply {
            searchTvTitleFilter.text = if (::eLibrary.isInitialized) getString(R.string.label_article_category) else getString(R.string.label_news_category)
            searchTvKetTitleFilter.text = getString(R.string.label_collection_category_notice)
        }
    }

    private fun initSwipeRefresh() {
        binding.incLSwipeRecyclerView.apply {
            swipeRv.setOnRefreshListener { refresh() }
        }
    }

    /**
     * Resets paging and empties both the local list and the adapter before the first page is
     * requested again.
     */
    private fun refresh() {
        offset = 0
        listNewsCategory.clear()
        newsCategoryFilterAdapter.swipeRefresh(true)
        newsCategoryFilterAdapter.setDatas(emptyList())
        getNewsCategoryList()
    }

    private fun getResponse() {
        // The response codes are -1 for loading, 1 for the first page, 2 for an appended page and
        // 0 for failure; the graph observer below uses the same scheme.
        newsViewModel.response.observe(this) {
            when (it.code) {
                // loading
                -1 -> {
                    // The pull-to-refresh spinner follows the loading flag only when the adapter
                    // is not in load-more mode, so paging at the bottom does not show it.
                    if (!newsCategoryFilterAdapter.loadMore) {
                        isRefresh(it.response as Boolean)
                    }
                }

                // success
                1 -> {
                    val response = it.response as NewsCategoryModel
                    // A missing meta gives total 0, which makes offset < total false, so no
                    // further page is ever requested.
                    total = response.meta?.total ?: 0
                    newsCategoryFilterAdapter.loadMore(false)
                    response.data?.let { data ->
                        if (data.isNotEmpty()) {
                            newsCategoryFilterAdapter.loadMore(false)

                            response.data?.let { _data ->
                                for ((index, data) in _data.withIndex()) {
                                    // A row starts selected when its id equals categoryId, and its
                                    // index is stored so that a later tap can clear that
                                    // preselected row.
                                    listNewsCategory.add(FilterNewsModel(data.id, data.name, categoryId == data.id))

                                    if (categoryId == data.id) {
                                        if (currentPosition > -1) {
                                            previousPosition = currentPosition
                                            currentPosition = index
                                        } else {
                                            currentPosition = index
                                        }
                                    }
                                }
                            }

                            newsCategoryFilterAdapter.setDatas(listNewsCategory)
                            newsCategoryFilterAdapter.swipeRefresh(false)
                            // The first page covered 0 until limit, so the next request starts at
                            // limit (10).
                            offset = limit
                            // Scroll-based paging is attached only after a non-empty first page.
                            loadMore()
                        }
                    }
                }

                // load more success
                2 -> {
                    val response = it.response as NewsCategoryModel
                    // offset advances before the rows are added, so the next request follows this
                    // page.
                    offset += limit
                    newsCategoryFilterAdapter.setLoaded()
                    response.data?.let { data ->
                        for (item in data) {
                            newsCategoryFilterAdapter.addItem(FilterNewsModel(item.id.toString(), item.name, categoryId == item.id))
                        }
                    }
                }

                // failed
                0 -> {
                    val errMessage = when (it.response) {
                        is ResponseBody -> (it.response as ResponseBody).byteStream().bufferedReader().readText()
                        else -> it.response as String
                    }

                    log("NEWSCATERR", errMessage)
                    toast(getString(R.string.message_network_problem_occurred))
                    isRefresh(false)
                }
            }
        }

        newsGraphViewModel.response.observe(this) {
            when (it.code) {
                // loading
                -1 -> {
                    if (!newsCategoryFilterAdapter.loadMore) {
                        isRefresh(it.response as Boolean)
                    }
                }

                // success
                1 -> {
                    val response = it.response as Response<AllNewsCategoryQuery.Data>
                    val data = response.data as AllNewsCategoryQuery.Data
                    // The list's count becomes total, the bound that loadMore compares against
                    // offset.
                    total = data.allNewsCategoriesList.count
                    newsCategoryFilterAdapter.loadMore(false)

                    if (data.allNewsCategoriesList.count > 0) {
                        newsCategoryFilterAdapter.loadMore(false)

                        data.allNewsCategoriesList.data.forEachIndexed { index, data ->
                            listNewsCategory.add(FilterNewsModel(data.id.toString(), data.category_name, categoryId == data.id))

                            // The index here is the position within this first page, which matches
                            // the adapter index because the list starts empty.
                            if (categoryId == data.id) {
                                if (currentPosition > -1) {
                                    previousPosition = currentPosition
                                    currentPosition = index
                                } else {
                                    currentPosition = index
                                }
                            }
                        }

                        newsCategoryFilterAdapter.setDatas(listNewsCategory)
                        newsCategoryFilterAdapter.swipeRefresh(false)
                        offset = limit
                        loadMore()
                    }
                }

                // load more success
                2 -> {
                    val response = it.response as Response<AllNewsCategoryQuery.Data>
                    val data = response.data as AllNewsCategoryQuery.Data
                    offset += limit
                    newsCategoryFilterAdapter.setLoaded()

                    for (item in data.allNewsCategoriesList.data) {
                        newsCategoryFilterAdapter.addItem(FilterNewsModel(item.id.toString(), item.category_name, categoryId == item.id))
                        // On appended pages the position is taken from the adapter's full list
                        // size, because loop indices would restart at 0 for each page.
                        if (categoryId == item.id) {
                            currentPosition = newsCategoryFilterAdapter.listData.size - 1
                        }
                    }
                }

                // failed
                0 -> {
                    log("Err", it.response as String)
                    // setLoaded is also called on failure, the same call the code 2 branch makes,
                    // so a failed page does not leave the adapter in its loading state.
                    newsCategoryFilterAdapter.setLoaded()
                    toast(getString(R.string.message_network_problem_occurred))
                    isRefresh(false)
                }
            }
        }
    }

    private fun isRefresh(status: Boolean) {
        // Drives the SwipeRefreshLayout spinner directly from the flag.
        if (status) binding.incLSwipeRecyclerView.swipeRv.isRefreshing = true else binding.incLSwipeRecyclerView.swipeRv.isRefreshing = false
    }

    private fun loadMore() {
        val rv: RecyclerView = binding.incLSwipeRecyclerView.rvContent
        // The callback only sends a request while offset is below total; setLoading marks the
        // adapter busy before the code 2 request.
        newsCategoryFilterAdapter.addSupportLoadMore(rv, 1) {
            // Loads continue while offset < total. With total 25, pages are requested at offsets
            // 10 and 20, then the offset reaches 30 and loading stops.
            if (offset < total) {
                newsCategoryFilterAdapter.setLoading()
                getNewsCategoryListMore()
            }
        }
    }

    private fun setupRecyclerView() {
        newsCategoryFilterAdapter = NewsCategoryFilterAdapter()
        binding.incLSwipeRecyclerView.rvContent.apply {
            layoutManager = LinearLayoutManager(this@NewsCategoryFilterAct)
            adapter = newsCategoryFilterAdapter
        }
        // Row taps reach onClick only after this assignment.
        newsCategoryFilterAdapter.onClickListener = this
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home arrow closes the screen without setting a result.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun initOnClick() {
        binding.apply {
            btnYes.setOnClickListener {
                // With an empty list the button does nothing. Otherwise it returns categoryId only
                // when some row is selected, and shows a toast when none is.
                if (newsCategoryFilterAdapter.listData.isNotEmpty()) {
                    val isSelect = newsCategoryFilterAdapter.listData.any { (it as FilterNewsModel).select }
                    if (isSelect) {
                        val intent = Intent().apply {
                            putExtra("category_id", categoryId)
                        }
                        setResult(RESULT_OK, intent)
                        finish()
                    } else {
                        toast(getString(R.string.message_no_selected))
                    }
                }
            }

            btnCancel.setOnClickListener {
                // Cancel still reports RESULT_OK but attaches no intent, so the caller gets no
                // "category_id" extra.
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    companion object
}
