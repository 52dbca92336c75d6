/*
 * Shows a selectable list for one search filter, chosen by the integer "load_type" extra, and
 * returns the picks to the caller through setResult. The filter is one of collection, podcast or
 * vlog categories, authors, or publishing years. setupUI runs in a fixed order: the extra is read
 * first because the toolbar text, the adapter and every request branch on it, and the adapter is
 * built before setData fills it. A list already passed in through the intent is shown as is;
 * otherwise the first page is requested from one of two view models, whose observers in
 * getResponse fill the adapter. Further pages follow on scroll while offset is below total, with
 * distinct response codes separating first pages from appended ones.
 */
package mam.reader.ilibrary.filter

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager

import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding

import com.zalvivio.core.utils.toast
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.CategoriesMccpQuery
import com.zalvivio.ilibrarycore.CategoriesMultimediaQuery
import com.zalvivio.ilibrarycore.model.FilterAuthorBookModel
import com.zalvivio.ilibrarycore.model.FilterGenreModel
import com.zalvivio.ilibrarycore.model.FilterYearModel
import com.apollographql.apollo.api.Response

import java.util.Calendar
import kotlin.math.ceil

import mam.reader.ilibrary.databinding.ActivityDetailFilterBinding
import mam.reader.ilibrary.filter.adapter.DetailFilterAdapter
import mam.reader.ilibrary.filter.viewmodel.FilterGraphViewModel
import mam.reader.ilibrary.filter.viewmodel.FilterViewModel
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ismspohuwato.R

class DetailFilterAct : BaseBindingActivity(), OnClickListener {

    private val binding: ActivityDetailFilterBinding by viewBinding(CreateMethod.INFLATE)
    private val detailFilterViewModel: FilterViewModel by viewModels()
    /**
     * Holds the whole author response model; its data list grows with each appended page, and it
     * is what the save button returns for type 3.
     */
    private var listAuthor: FilterAuthorBookModel? = null
    private val detailFilterGraphViewModel: FilterGraphViewModel by viewModels()

    /**
     * Category rows for types 1, 5 and 6, rebuilt from server pages and kept in step with adapter
     * taps; returned on save.
     */
    private var listGenre: ArrayList<FilterGenreModel.Data> = arrayListOf()
    private var listYear: ArrayList<FilterYearModel> = arrayListOf()
    private lateinit var adapter: DetailFilterAdapter
    /**
     * Stays 0 until initExtras runs; the values 1, 3, 4, 5 and 6 pick the branch in every when
     * below.
     */
    private var loadType: Int = 0
    /**
     * total is the server-side item count, offset the start index of the next request, limit the
     * page size.
     */
    private var total: Int = 0
    private var offset = 0
    private var limit: Int = 10

    override fun setLayout() = binding.root

    override fun setupUI(savedInstanceState: Bundle?) {
        setupToolbar(R.id.toolbar, true, "", R.color.white, 0f)
        initExtras()
        setupActionBar()
        initOnClick()
        initSwipeRefresh()
        initRecyclerView()
        setData()
        getResponse()
    }

    override fun statusBarColor() = 0

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun initExtras() {
        // Bundle.getInt yields 0 when the key is absent, which matches no branch anywhere; the !!
        // throws if the intent carries no extras at all.
        loadType = intent.extras?.getInt("load_type")!!
    }

    private fun setupActionBar() {
        when (loadType) {
            1 -> {
                supportActionBar?.title = getString(R.string.label_collection_category)
                binding.searchTvTitleFilter.text = getString(R.string.label_collection_category)
                binding.searchTvKetTitleFilter.text =
                    getString(R.string.label_collection_category_notice)
            }
            3 -> {
                supportActionBar?.title = getString(R.string.label_author)
                binding.searchTvTitleFilter.text = getString(R.string.label_author)
                binding.searchTvKetTitleFilter.text =
                    getString(R.string.label_author_name_notice)
            }
            4 -> {
                // The year list has no server paging, so pull-to-refresh is off from the start.
                binding.incLSwipeRecyclerView.swipeRv.isEnabled = false
                supportActionBar?.title = getString(R.string.label_year_publish)
                binding.searchTvTitleFilter.text = getString(R.string.label_year_publish)
                binding.searchTvKetTitleFilter.text =
                    getString(R.string.label_year_publish_notice)
            }
            5 -> {
                supportActionBar?.title = getString(R.string.label_podcast_category)
                binding.searchTvTitleFilter.text = getString(R.string.label_podcast_category)
                binding.searchTvKetTitleFilter.text =
                    getString(R.string.label_podcast_category_notice)
            }
            6 -> {
                supportActionBar?.title = getString(R.string.label_vlog_category)
                binding.searchTvTitleFilter.text = getString(R.string.label_vlog_category)
                binding.searchTvKetTitleFilter.text =
                    getString(R.string.label_vlog_category_notice)
            }
        }
    }

    private fun setData() {
        with(intent) {
            if (hasExtra("listGenre")) {
                // A passed-in list is shown without reloading, so the swipe gesture is disabled.
                binding.incLSwipeRecyclerView.swipeRv.isEnabled = false
                // filterIsInstance keeps only elements of the row type and drops anything else in
                // the serialized list.
                listGenre = (extras?.getSerializable("listGenre") as ArrayList<*>)
                    .filterIsInstance<FilterGenreModel.Data>() as ArrayList<FilterGenreModel.Data>
                total = extras?.getInt("totalListGenre") ?: 0
                // offset becomes the item count rounded up to a whole page: 23 passed-in genres
                // with limit 10 give ceil(2.3) * 10 = 30, so the next page request starts at 30.
                offset = getCurrentOffset(listGenre.size.toDouble())
                adapter.setDatas(listGenre)
            }

            if (hasExtra("listAuthor")) {
                binding.incLSwipeRecyclerView.swipeRv.isEnabled = false
                listAuthor = extras?.getSerializable("listAuthor") as FilterAuthorBookModel
                total = extras?.getInt("totalListAuthor") ?: 0
                // The !! throws if the passed author model has a null data list.
                offset = getCurrentOffset(listAuthor?.data?.size?.toDouble()!!)
                adapter.setDatas(listAuthor?.data!!)
            }

            // Years carry no total, so total stays 0 and the loadMore callback never fetches for
            // them.
            if (hasExtra("listYear")) {
                binding.incLSwipeRecyclerView.swipeRv.isEnabled = false
                listYear = (extras?.getSerializable("listYear") as ArrayList<*>)
                    .filterIsInstance<FilterYearModel>() as ArrayList<FilterYearModel>
                adapter.setDatas(listYear)
            }

            // Scroll paging is attached whether or not a list was passed; its callback still
            // fetches only while offset is below total.
            loadMore()

            // The first page is fetched only when no list came in through the intent. Inside
            // with(intent) a bare getData() is the intent's own (its Uri), so the screen's is named.
            if (listGenre.isEmpty() && (listAuthor?.data.isNullOrEmpty()) && listYear.isEmpty()) this@DetailFilterAct.getData()
        }
    }

    // Rounds the item count up to the next multiple of the page size.
    private fun getCurrentOffset(currentOffset: Double) =
        ceil(currentOffset / limit).toInt() * limit

    private fun initOnClick() {
        binding.incLSwipeRecyclerView.swipeRv.setOnRefreshListener { getData() }

        binding.btnSimpan.setOnClickListener {
            when (loadType) {
                3 -> {
                    // A null author list counts as nothing selected, since only an exact true
                    // passes.
                    val onCheckAuthor = listAuthor?.data?.any { it.select } == true
                    val intentResult = Intent()
                    // The full author list is always returned. "totalListAuthor" carries the
                    // server-side total, or 0 when none are selected.
                    intentResult.putExtra("listAuthor", listAuthor)

                    if (!onCheckAuthor) {
                        intentResult.putExtra("totalListAuthor", 0)
                    } else {
                        intentResult.putExtra(
                            "totalListAuthor",
                            total)
                    }
                    setResult(RESULT_OK, intentResult)
                    finish()
                }

                1, 5, 6 -> {
                    // When no category is ticked, an empty list and total 0 are returned;
                    // otherwise the whole list goes back, every row with its select flag.
                    val onChecked = listGenre.any { it.select }
                    val intent = Intent()

                    if (!onChecked) {
                        intent.putExtra("listGenre", arrayListOf<FilterGenreModel.Data>())
                        intent.putExtra("totalListGenre", 0)
                    } else {
                        intent.putExtra("listGenre", listGenre)
                        intent.putExtra("totalListGenre", total)
                    }
                    setResult(RESULT_OK, intent)
                    finish()
                }

                4 -> {
                    // Years are read from the adapter rather than listYear, so the rows come back
                    // in the order shown, newest first when built by getData, with the flags set
                    // in onClick.
                    val listYears =
                        adapter.listData.filterIsInstance<FilterYearModel>() as ArrayList<FilterYearModel>
                    val onChecked = listYears.any { it.select }
                    val intent = Intent()
                    if (!onChecked) {
                        intent.putExtra("listYear", arrayListOf<FilterYearModel>())
                    } else {
                        intent.putExtra("listYear", listYears)
                    }
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }
        }

        // Cancel finishes without setResult, so the caller receives RESULT_CANCELED and no data.
        binding.btnBatal.setOnClickListener { finish() }

    }

    private fun initSwipeRefresh() {
        // SwipeRefreshLayout keeps a single refresh listener and this one is set after
        // initOnClick, so it is the one in effect: it resets offset to 0 and clears the genre rows
        // before reloading the first page.
        binding.incLSwipeRecyclerView.swipeRv.setOnRefreshListener {
            offset = 0
            listGenre.clear()
            adapter.listData.clear()
            adapter.notifyDataSetChanged()
            getData()
        }
    }

    private fun initRecyclerView() {
        adapter = DetailFilterAdapter()
        adapter.setLoadFrom(loadType)

        binding.incLSwipeRecyclerView.rvContent.layoutManager = LinearLayoutManager(this)
        binding.incLSwipeRecyclerView.rvContent.adapter = adapter

        // Row taps come back to onClick in this activity.
        adapter.setOnClickListener(this)
    }

    /**
     * Sends the first-page request at the current offset for the server-backed types and shows the
     * spinner; the year type is built locally instead.
     */
    private fun getData() {
        when (loadType) {
            1 -> {
                isRefresh(true)
                // The leading 1 is the code the graph observer handles as a first page of these
                // categories; 5 and 6 below play the same role.
                detailFilterGraphViewModel.getCategoriesMccp(
                    1,
                    limit,
                    offset
                )
            }
            3 -> {
                isRefresh(true)
                detailFilterViewModel.showAuthor(3, limit, offset)
            }
            4 -> {
                // One unselected row per year from 1950 to the current year inclusive, shown
                // reversed so the current year is on top.
                for (i in 1950..Calendar.getInstance().get(Calendar.YEAR))
                    listYear.add(FilterYearModel(i.toString(), false))
                adapter.setDatas(listYear.reversed())
            }
            5 -> {
                isRefresh(true)
                detailFilterGraphViewModel.getCategoriesMultimedia(
                    5,
                    limit,
                    offset
                )
            }
            6 -> {
                isRefresh(true)
                detailFilterGraphViewModel.getCategoriesMultimedia(
                    6,
                    limit,
                    offset
                )
            }
        }
    }

    /**
     * Next-page requests use codes 7, 10, 11 and 12, which the observers treat as appends rather
     * than first pages; the year type has no branch here.
     */
    private fun getDataMore() {
        when (loadType) {
            1 -> detailFilterGraphViewModel.getCategoriesMccp(
                7,
                limit,
                offset
            )
            3 -> detailFilterViewModel.showAuthor(10, limit, offset)
            5 -> detailFilterGraphViewModel.getCategoriesMultimedia(
                11,
                limit,
                offset
            )
            6 -> detailFilterGraphViewModel.getCategoriesMultimedia(
                12,
                limit,
                offset
            )
        }
    }

    private fun getResponse() {
        // FilterViewModel replies carry a code: 1 a genre list, 3 a first author page, 10 an
        // appended author page and 0 an error message.
        detailFilterViewModel.response.observe(this) {
            when (it.code) {
                1 -> {
                    val response = it.response as FilterGenreModel
                    // The !! throws if the genre reply has no data.
                    listGenre.addAll(response.data!!)
                    response.data?.let { it1 -> adapter.setDatas(it1) }
                    isRefresh(false)
                    binding.incLSwipeRecyclerView.swipeRv.isEnabled = false
                }
                3 -> {
                    val response = it.response as FilterAuthorBookModel
                    // The !! throws when the reply lacks meta.total; this total bounds all later
                    // paging.
                    total = response.meta?.total!!
                    response.data?.let { it1 -> adapter.setDatas(it1) }
                    listAuthor = response
                    isRefresh(false)
                    binding.incLSwipeRecyclerView.swipeRv.isEnabled = false
                    // The first page was asked for at offset 0, so the next one starts at limit.
                    offset = limit
                }
                10 -> {
                    val response = it.response as FilterAuthorBookModel
                    // offset moves on by one page per reply: with total 25 and limit 10, requests
                    // go out at 10 and 20, offset reaches 30 and loadMore stops asking.
                    offset += limit
                    // setLoaded ends the loading state begun by setLoading in the loadMore
                    // callback.
                    adapter.setLoaded()
                    if (!response.data.isNullOrEmpty()) {
                        for (data in response.data!!) {
                            listAuthor?.data?.add(data)
                            adapter.addItem(data)
                        }
                    }
                }
                0 -> {
                    // For code 0 the payload is the text to show.
                    toast(this, it.response as String?)
                    isRefresh(false)
                }
            }
        }

        detailFilterGraphViewModel.response.observe(this) {
            when (it.code) {
                1 -> {
                    // The cast of data to the query type throws if the reply carries no data.
                    val response = it.response as Response<CategoriesMccpQuery.Data>
                    val queryData = response.data as CategoriesMccpQuery.Data
                    // count from the query is the server total used to stop paging.
                    total = queryData.allCategoriesMccpList.count
                    adapter.loadMore(false)
                    // Each server category becomes an unselected genre row with its id as text,
                    // appended to listGenre, which swipe refresh empties first.
                    queryData.allCategoriesMccpList.data.forEach { data ->
                        listGenre.add(
                            FilterGenreModel.Data(
                                data.id.toString(),
                                data.category_name,
                                false
                            )
                        )
                    }
                    adapter.setDatas(listGenre)
                    isRefresh(false)
                    binding.incLSwipeRecyclerView.swipeRv.isEnabled = false
                    // As with authors, the next page starts at limit, and loadMore re-attaches
                    // scroll paging for it.
                    offset = limit
                    loadMore()
                }
                // Podcast and vlog categories share one query; the type code picks which one was
                // asked for.
                5, 6 -> {
                    val response = it.response as Response<CategoriesMultimediaQuery.Data>
                    val queryData = response.data as CategoriesMultimediaQuery.Data
                    total = queryData.allOrganizationMultimediaCategoriesList.count
                    adapter.loadMore(false)
                    queryData.allOrganizationMultimediaCategoriesList.data.forEach { data ->
                        listGenre.add(
                            FilterGenreModel.Data(
                                data.id.toString(),
                                data.category_name,
                                false
                            )
                        )
                    }
                    adapter.setDatas(listGenre)
                    adapter.swipeRefresh(false)
                    isRefresh(false)
                    binding.incLSwipeRecyclerView.swipeRv.isEnabled = false
                    offset = limit
                    loadMore()
                }

                7 -> {
                    val response = it.response as Response<CategoriesMccpQuery.Data>
                    val queryData = response.data as CategoriesMccpQuery.Data
                    // Appended page: two separate row objects are built per category, one for
                    // listGenre and one for the adapter, which is why onClick copies the select
                    // flag across by position.
                    offset += limit
                    adapter.setLoaded()
                    queryData.allCategoriesMccpList.data.forEach { data ->
                        listGenre.add(
                            FilterGenreModel.Data(
                                data.id.toString(),
                                data.category_name,
                                false
                            )
                        )
                        adapter.addItem(
                            FilterGenreModel.Data(
                                data.id.toString(),
                                data.category_name,
                                false
                            )
                        )
                    }
                }
                // Same append steps as code 7, for the multimedia categories.
                11, 12 -> {
                    val response = it.response as Response<CategoriesMultimediaQuery.Data>
                    val queryData = response.data as CategoriesMultimediaQuery.Data
                    offset += limit
                    adapter.setLoaded()
                    queryData.allOrganizationMultimediaCategoriesList.data.forEach { data ->
                        listGenre.add(
                            FilterGenreModel.Data(
                                data.id.toString(),
                                data.category_name,
                                false
                            )
                        )
                        adapter.addItem(
                            FilterGenreModel.Data(
                                data.id.toString(),
                                data.category_name,
                                false
                            )
                        )
                    }
                }
            }
        }
    }

    private fun isRefresh(refresh: Boolean) {
        binding.incLSwipeRecyclerView.swipeRv.isRefreshing = refresh
    }

    private fun loadMore() {
        adapter.addSupportLoadMore(
            binding.incLSwipeRecyclerView.rvContent,
            1
        ) {
            // The year list is built locally and never pages.
            if (loadType != 4 && offset < total) {
                // The loading state is set before fetching, and the handlers for codes 7, 10, 11
                // and 12 clear it with setLoaded.
                adapter.setLoading()
                getDataMore()
            }
        }
    }

    /**
     * Toggles the tapped row. Category rows are copied to listGenre by position, because the save
     * button returns listGenre, not the adapter rows; author rows are listAuthor's own and year
     * rows are read back from the adapter.
     */
    override fun onClick(position: Int, count: Int) {
        when (val row = adapter.listData[position]) {
            is FilterGenreModel.Data -> {
                // Flips the tapped row's own flag, then mirrors it into listGenre at the same
                // position.
                row.select = !row.select
                listGenre[position].select = row.select
            }
            is FilterAuthorBookModel.Data -> row.select = !row.select
            is FilterYearModel -> row.select = !row.select
        }
        // Redraws only the tapped row so its new flag shows.
        adapter.notifyItemChanged(position)
        // Keeps the tapped row in view after the redraw.
        binding.incLSwipeRecyclerView.rvContent.smoothScrollToPosition(position)
    }
}
