/*
 * Shows a paged two-column grid of books that the user can sort and filter, fetching pages through
 * BookViewModel and rendering them with BookGeneralAdapter. Each request carries a code, 1 for a
 * first page and 2 for a following page. The response observer branches on that code to replace or
 * append items and updates offset and total, which the load-more callback reads to decide whether
 * to ask for more. Sorting comes from a bottom sheet, and filtering comes from FilterAct's result,
 * which is turned into a JSON "and" filter string; both restart paging from offset 0. The first
 * fetch runs in onResume, guarded by firstLoad, which survives state restore; a tagged
 * notification also triggers a fetch.
 */
package mam.reader.ilibrary.landing.fragment_home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.utils.getApplicationName
import com.zalvivio.core.utils.getNotify
import com.zalvivio.core.utils.setPopupMenu
import com.zalvivio.core.utils.shareLinkOrText
import com.zalvivio.core.view.BaseBindingFragment
import com.zalvivio.ilibrarycore.model.BookDetailModel
import com.zalvivio.ilibrarycore.model.BookModel
import com.zalvivio.ilibrarycore.model.BookMoreModel
import com.zalvivio.ilibrarycore.model.FilterAuthorBookModel
import com.zalvivio.ilibrarycore.model.FilterGenreModel
import com.zalvivio.ilibrarycore.model.FilterYearModel
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import java.net.URLEncoder
import mam.reader.ilibrary.AppConfig
import mam.reader.ilibrary.book.BookDetailAct
import mam.reader.ilibrary.book.viewmodel.BookViewModel
import mam.reader.ilibrary.databinding.FragmentBookGeneralBinding
import mam.reader.ilibrary.dialog.BottomSheetWithChoice
import mam.reader.ilibrary.filter.FilterAct
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.landing.adapter.BookGeneralAdapter
import mam.reader.ilibrary.recommendation.ContentAddRecommendationUserAct
import mam.reader.ismspohuwato.R

class BookGeneralFragment : BaseBindingFragment(), OnClickListener, BottomSheetWithChoice.OnClickListener {

    private val binding: FragmentBookGeneralBinding by viewBinding(CreateMethod.INFLATE)
    private val viewModel: BookViewModel by viewModels()
    lateinit var childHomePageListener: ChildHomePageListener

    /**
     * Number of items already requested, sent as the next page's offset; reset to 0 whenever the
     * list restarts.
     */
    private var offset = 0
    /**
     * Page size sent with every request.
     */
    private var limit = 10
    /**
     * Server-reported item count from the response meta. It starts at 0, so the load-more check
     * offset < total is false until a first page has arrived.
     */
    private var total: Int? = 0

    private lateinit var bookGeneralAdapter: BookGeneralAdapter
    /**
     * Sort key sent to the API; null means no sort chosen, and any non-null value, even "", turns
     * the sort icon active.
     */
    private var sort: String? = null
    /**
     * Last choice picked in the sort sheet, handed back to the sheet as anySelected so it opens
     * with that choice marked.
     */
    private var selectedChoice: Int = 0
    private var bottomSheet: BottomSheetWithChoice? = null

    private var isRefreshing: Boolean = false
    private var isLoadMore: Boolean = false
    private var isSorting: Boolean = false
    private var stopLoadMore: Boolean = false
    /**
     * Filter built by convertToListString and sent as its JSON text; null sends no filter.
     */
    private var filter: JsonObject? = null
    private var available = false
    private var public_ = false

    private var totalListGenre = 0
    private var totalListAuthor = 0

    /**
     * True until the first fetch has run; onResume and initNotify both clear it so the list is not
     * fetched twice.
     */
    private var firstLoad = true

    private var listGenreBook: ArrayList<FilterGenreModel.Data> = ArrayList()
    private var listAuthor: FilterAuthorBookModel? = null
    private var listYear = arrayListOf<FilterYearModel>()
    private val listGenreString = arrayListOf<String>()
    private val listAuthorString = arrayListOf<String>()
    private val listYearString = arrayListOf<String>()

    /**
     * Registered as a property so it exists before the fragment starts. On OK the previous genre,
     * author and year selections are cleared first, so a result without one of those extras leaves
     * that selection empty, while available and public_ keep their old values when their extras
     * are absent.
     */
    private val resultFilter =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { res ->
            if (res.resultCode == Activity.RESULT_OK) {
                val data = res.data
                listGenreBook.clear()
                listAuthor?.data?.clear()
                listYear.clear()


                if (data?.hasExtra("listGenre") == true) {
                    // filterIsInstanceTo keeps only elements of the expected type and drops any
                    // others in the serialized list.
                    listGenreBook =
                        (data.extras?.getSerializable("listGenre") as ArrayList<*>)
                            .filterIsInstanceTo(ArrayList<FilterGenreModel.Data>())
                    totalListGenre = data.extras?.getInt("totalListGenre") ?: 0
                }
                if (data?.hasExtra("listAuthor") == true) {
                    listAuthor = data.extras?.getSerializable("listAuthor") as FilterAuthorBookModel?
                    totalListAuthor = data.extras?.getInt("totalListAuthor") ?: 0
                }

                if (data?.hasExtra("listYear") == true) {
                    listYear = (data.extras?.getSerializable("listYear") as ArrayList<*>)
                        .filterIsInstanceTo(ArrayList<FilterYearModel>())
                }

                if (data?.hasExtra("available") == true) {
                    available = data.extras?.getBoolean("available")!!
                }

                if (data?.hasExtra("public") == true) {
                    public_ = data.extras?.getBoolean("public")!!
                }

                // Rebuilds the filter from the new selections, which also reloads the list from
                // the first page.
                convertToListString()
            }
        }

    /**
     * Exposes how many items have been requested so far, e.g. 20 after a first page and one
     * load-more with limit 10.
     */
    fun getOffset() = offset

    companion object {
        fun newInstance() = BookGeneralFragment()
    }

    private val compositeDisposable = CompositeDisposable()


    override fun bindFragment(inflater: LayoutInflater, container: ViewGroup?): View {
        // The binding delegate inflates the layout itself, so the inflater and container are not
        // used here.
        return binding.root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved so a recreated fragment can skip the initial fetch when the view model still holds
        // a response.
        outState.putBoolean("firstLoad", firstLoad)
    }

    override fun unbindFragment() {

    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        savedInstanceState?.let {
            // A restored fragment fetches again if the saved flag was true or the view model has
            // no response yet; with false saved and a cached response, onResume does not refetch.
            firstLoad = savedInstanceState.getBoolean("firstLoad", true) || viewModel.response.value == null
        }

        initView()

        // Must run before getResponse and loadMore, which both use the lateinit adapter created
        // here.
        setupRecyclerView()

        initSwipeRefresh()

        getResponse()

        loadMore()

        showHiddenToolbar()

        initNotify()

    }

    private fun initView() {
        if (resources.getBoolean(R.bool.ilibrary_config)) {
            binding.tvAppbarTitle.text = getString(R.string.label_elibrary_collection)
            binding.tvDescOfTitle.text = getString(R.string.label_book_comming_soon_ilibrary)
        } else {
            binding.tvAppbarTitle.text = getString(R.string.label_school_elibrary_collection)
            binding.tvDescOfTitle.text = getString(R.string.label_book_comming_soon)
        }
    }

    private fun setupRecyclerView() {
        bookGeneralAdapter = BookGeneralAdapter()
        binding.lSwipeRecyclerView.rvContent.layoutManager =
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        binding.lSwipeRecyclerView.rvContent.adapter = bookGeneralAdapter

        bookGeneralAdapter.setOnClickListener(this@BookGeneralFragment)
    }

    private fun showHiddenToolbar() {
        var scrollRange = 0
        binding.lSwipeRecyclerView.rvContent.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Keep track of the accumulated vertical scroll distance
                    scrollRange += dy
                }
            }
        )
    }

    private fun initSwipeRefresh() {
        binding.lSwipeRecyclerView.swipeRv.setOnRefreshListener {
            // Pull-to-refresh restarts from the first page with the current sort and filter kept,
            // since isSorting is false here.
            bookGeneralAdapter.swipeRefresh(true)
            refresh()
        }
    }

    private fun getDataApi(sort: String?) {
        if (filter == null) {
            // Request code 1 marks a first-page load, so the observer replaces the adapter's items
            // instead of appending.
            viewModel.getBookMoreCategory(1, null, public_, null, limit, offset, sort, available)
        } else {
            viewModel.getBookMoreCategory(
                1,
                filter.toString(),
                public_, null,
                limit,
                offset,
                sort,
                available
            )
        }
    }

    /**
     * Restarts the list: a new adapter is attached, so loadMore runs again to hook load-more
     * support onto it before the first page is requested at offset 0.
     */
    fun refresh() {
        hideIsRefresh()

        setupRecyclerView()
        offset = 0
        isLoadMore = false
        // isSorting is only set by onCancel, so only a cancelled sort sheet clears the sort here;
        // other refreshes keep it.
        if (isSorting) {
            selectedChoice = 0
            sort = null
            isSorting = false
            invalidateToolbarMenu()
        }
        binding.shimmerBookLayout.visibility = View.VISIBLE
        // Empties the list so the shimmer shows alone until the first page arrives.
        bookGeneralAdapter.setDatas(emptyList())
        loadMore()
        getDataApi(sort)
    }

    private fun hideIsRefresh() {
        binding.lSwipeRecyclerView.swipeRv.isRefreshing = false
    }

    override fun onClick(position: Int, type: Int) {
        when (type) {
            // Type 1 opens the book's detail screen; any other type opens the per-item options
            // menu.
            1 -> {
                val intent = Intent(activity, BookDetailAct::class.java)
                intent.putExtra("book", bookGeneralAdapter.listData[position] as BookModel)
                startActivity(intent)
            }
            else -> showOptionMenu(position)
        }
    }

    private fun showOptionMenu(position: Int) {
        // The view holder is looked up only to anchor the popup to the item's settings icon.
        val holder = binding.lSwipeRecyclerView.rvContent.findViewHolderForLayoutPosition(position)
        val imgSetting = holder!!.itemView.findViewById<View>(R.id.iv_setting_more_book_item)
        val d: BookModel = bookGeneralAdapter.listData[position] as BookModel

        val listMenuRemove: ArrayList<Int> = arrayListOf()
        // Share and recommend entries are removed from the menu when their feature flags are
        // false.
        context?.let {
            val resources = it.resources ?: return@let
            if (!resources.getBoolean(R.bool.share_url_feature)) listMenuRemove.add(R.id.menu_share)
            if (!resources.getBoolean(R.bool.social_friendship_feature)) listMenuRemove.add(R.id.menu_recommend)
        }

        requireActivity().setPopupMenu(
            menu = R.menu.menu_more_option_book,
            menuView = imgSetting,
            listMenuRemove = listMenuRemove
        ) { item: MenuItem ->
            when (item.itemId) {
                R.id.menu_share -> {
                    // Share link is the configured web URL plus "book/" and the book id.
                    val url = "${AppConfig.edooWebUrl}book/" + d.id
                    val packageName = "mam.reader.ismspohuwato"
                    val description = getString(
                        R.string.share_content,
                        url,
                        requireActivity().getApplicationName(),
                        packageName
                    )
                    requireActivity().shareLinkOrText(description, d.bookTitle!!)
                }
                R.id.menu_recommend -> {
                    // The recommendation screen receives the book wrapped in BookDetailModel,
                    // through its data field.
                    val book = BookDetailModel(d)
                    val i = Intent(requireActivity(), ContentAddRecommendationUserAct::class.java)
                    i.putExtra("content_type", 1)
                    i.putExtra("book", book.data)
                    startActivity(i)
                }
            }
        }
    }

    private fun getResponse() {
        // Observed with the view's lifecycle, so the observer is dropped when the view is
        // destroyed and added again by initView.
        viewModel.response.observe(viewLifecycleOwner) {
            when (it.code) {
                -1 -> {
                    // Code -1 carries a Boolean loading state; it drives the pull-to-refresh
                    // spinner only when neither the fragment nor the adapter is loading more, so
                    // page loads don't show it.
                    if (!isLoadMore && !bookGeneralAdapter.loadMore) {
                        if (it.response as Boolean) {
                            isRefresh(true)
                        } else {
                            isRefresh(false)
                        }
                    }
                }
                1 -> {
                    val res = it.response as BookMoreModel
                    // Clears the adapter's load-more state before the first page replaces its
                    // items.
                    bookGeneralAdapter.loadMore(false)
                    if (res.data.isNotEmpty()) {
                        total = res.meta?.total!!
                        bookGeneralAdapter.setDatas(res.data as ArrayList<BookModel>)
                        // After a first page offset equals limit, e.g. 10, so the next load-more
                        // asks for items 10 to 19.
                        offset = limit
                        binding.vEmptyData.visibility = View.GONE
                    } else {
                        binding.vEmptyData.visibility = View.VISIBLE
                        // The "not found" text is shown only when genres or years are selected;
                        // author or flag filters alone keep the default text.
                        if (listGenreString.isNotEmpty() || listYearString.isNotEmpty()) {
                            binding.tvDescOfTitle.text = getString(R.string.label_result_not_found)
                        }
                    }
                    binding.shimmerBookLayout.visibility = View.GONE
                }
                2 -> {
                    val res = it.response as BookMoreModel
                    total = res.meta?.total!!
                    // Offset advances as soon as the page arrives, e.g. 10 to 20, while the items
                    // are appended after a 500 ms delay on the main thread.
                    offset += limit
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed({
                        bookGeneralAdapter.setLoaded()
                        bookGeneralAdapter.addData(res.data as ArrayList<BookModel>)
                    }, 500)
                }
            }
        }
    }

    /**
     * The spinner is set only when not loading more, but isRefreshing always records the latest
     * state.
     */
    private fun isRefresh(isRefresh: Boolean) {
        if (!isLoadMore) {
            binding.lSwipeRecyclerView.swipeRv.isRefreshing = isRefresh
        }
        isRefreshing = isRefresh
    }

    private fun dialogActionSort() {
        val title = getString(R.string.label_sort)
        val oldest = getString(R.string.label_sort_collection)
        val popular = getString(R.string.label_popular)
        val latest = getString(R.string.label_latest)
        val alphabetical = getString(R.string.label_sort_by_abjad)
        val apply = getString(R.string.label_implement)
        val cancel = getString(R.string.filter_action_cancel_title)
        // The sheet shows choices 2 and 3 only (used by 1): newest first and by title, as onYes
        // reads them.
        bottomSheet = BottomSheetWithChoice.newInstance(
            title = title,
            subTitle = "",
            description = "",
            choice1 = oldest,
            choice2 = latest,
            choice3 = alphabetical,
            choice4 = popular,
            btnYes = apply,
            btnClose = cancel,
            usedBy = 1,
            anySelected = selectedChoice
        )
        // The fragment receives onYes and onCancel from the sheet.
        bottomSheet?.listener = this
        bottomSheet?.show(childFragmentManager, bottomSheet?.tag)
    }

    /**
     * Every choice empties the list, restarts at offset 0 and sends a code 1 request with the
     * chosen sort: 2 and 3 send their own keys, and 1 and any other choice send "". Because sort
     * is then non-null, invalidateToolbarMenu shows the active sort icon for every choice.
     */
    override fun onYes(selectedChoice: Int) {
        binding.shimmerBookLayout.visibility = View.VISIBLE
        bookGeneralAdapter.listData.clear()
        bookGeneralAdapter.notifyDataSetChanged()

        offset = 0
        stopLoadMore = false

        when (selectedChoice) {
            1 -> {
                sort = ""
                getDataApi(sort)
                this.selectedChoice = selectedChoice
            }
            2 -> {
                sort = "-b.created_at"
                getDataApi(sort)
                this.selectedChoice = selectedChoice
            }
            3 -> {
                sort = "b.catalog_title"
                getDataApi(sort)
                this.selectedChoice = selectedChoice

            }
            else -> {
                sort = ""
                getDataApi(sort)
                this.selectedChoice = selectedChoice
            }
        }
        invalidateToolbarMenu()
        bottomSheet?.dismiss()
        bottomSheet = null
    }

    /**
     * Setting isSorting first makes refresh drop the sort and selected choice and reset the
     * toolbar icons before reloading.
     */
    override fun onCancel() {
        isSorting = true
        refresh()
        bottomSheet?.dismiss()
        bottomSheet = null
    }

    private fun invalidateToolbarMenu() {
        if (sort != null) {
            binding.btnSort.setImageResource(R.drawable.ic_moco_sort_active)
        } else {
            binding.btnSort.setImageResource(R.drawable.ic_moco_sort_primary)
        }

        // The filter icon is plain only when no genre, author or year is selected and both flags
        // are false.
        if (listGenreString.isEmpty() && listAuthorString.isEmpty() && listYearString.isEmpty() && !public_ && !available) {
            binding.btnFilter.setImageResource(R.drawable.ic_moco_filter)
        } else {
            binding.btnFilter.setImageResource(R.drawable.ic_moco_filter_active)
        }

        // With exactly one selected genre the title shows that genre's name; listGenreString holds
        // only selected genres, so the filtered list has at least one entry here.
        if (listGenreString.size == 1) {
            binding.tvAppbarTitle.text = listGenreBook.filter { it.select }[0].categoryName

        } else {
            if (!public_)
                binding.tvAppbarTitle.text =
                    getString(R.string.label_school_elibrary_collection)
            else
                binding.tvAppbarTitle.text = getString(R.string.label_filter_result)
        }
    }


    /**
     * Turns the selected items into string lists, builds the filter JSON from them, then reloads
     * and updates the toolbar. Author names get their double quotes escaped with a backslash
     * before URL encoding, e.g. a"b becomes a%5C%22b.
     */
    private fun convertToListString() {
        listGenreString.clear()
        if (listGenreBook.isNotEmpty()) {
            listGenreBook.forEach { if (it.select) listGenreString.add(it.id!!) }
        }
        listAuthorString.clear()
        if (listAuthor?.data != null && listAuthor!!.data!!.isNotEmpty())
            listAuthor!!.data!!.forEach {
                if (it.select) listAuthorString.add(
                    URLEncoder.encode(
                        it.name?.replace(
                            "\"",
                            "\\\""
                        ), "UTF-8"
                    )
                )
            }

        listYearString.clear()
        if (listYear.isNotEmpty())
            listYear.forEach { if (it.select) listYearString.add(it.year!!) }

        var json: JsonObject? = null

        // The filter is null only when nothing is selected and public_ is true. With nothing
        // selected and public_ false, an object with an empty "and" array is still built and sent
        // as {"and":[]}.
        if (listGenreString.isEmpty()
            && listAuthorString.isEmpty()
            && listYearString.isEmpty()
            && public_
        ) {
            json = null
        } else {
            json = JsonObject()

            // Each selected group adds one clause, e.g. genres "3" and "7" give
            // {"and":[{"category_id":{"in":["3","7"]}}]}.
            val andWhere = JsonArray()
            if (listGenreString.isNotEmpty()) {
                val whereArray = JsonObject()
                val whereIn = JsonObject()
                // Gson turns the string list into a JSON array of strings.
                val listJsonArray = GsonBuilder().create().toJsonTree(listGenreString).asJsonArray
                whereIn.add("in", listJsonArray)
                whereArray.add("category_id", whereIn)
                andWhere.add(whereArray)
            }

            if (listAuthorString.isNotEmpty()) {
                val whereArray = JsonObject()
                val whereIn = JsonObject()
                val listJsonArray = GsonBuilder().create().toJsonTree(listAuthorString).asJsonArray
                whereIn.add("in", listJsonArray)
                whereArray.add("catalog_authors", whereIn)
                andWhere.add(whereArray)
            }

            if (listYearString.isNotEmpty()) {
                val whereArray = JsonObject()
                val whereIn = JsonObject()
                val listJsonArray = GsonBuilder().create().toJsonTree(listYearString).asJsonArray
                whereIn.add("in", listJsonArray)
                whereArray.add("b.catalog_publish_date", whereIn)
                andWhere.add(whereArray)
            }

            json.add("and", andWhere)
        }

        filter = json
        // refresh runs first and uses the new filter; invalidateToolbarMenu then updates the icons
        // and title from the new selections.
        refresh()
        invalidateToolbarMenu()
    }

    private fun loadMore() {
        bookGeneralAdapter.addSupportLoadMore(binding.lSwipeRecyclerView.rvContent, 1) {
            // Pages are requested while offset is below the server total. With total 25 and
            // limit 10, requests go out at offsets 10 and 20, and offset 30 stops further loads.
            if (offset < total!!) {
                if (filter == null) {
                    // The load-more row is shown before a code 2 request, whose response the
                    // observer appends.
                    bookGeneralAdapter.setLoading()
                    viewModel.getBookMoreCategory(
                        2,
                        null,
                        public_,
                        null,
                        limit,
                        offset,
                        sort,
                        available
                    )
                } else {
                    bookGeneralAdapter.setLoading()
                    viewModel.getBookMoreCategory(
                        2,
                        filter.toString(),
                        public_,
                        null,
                        limit,
                        offset,
                        sort,
                        available

                    )
                }
            }
        }

        // These button listeners are set here, so each refresh sets them again, replacing the
        // previous ones.
        binding.btnSort.setOnClickListener {
            dialogActionSort()
        }

        binding.btnFilter.setOnClickListener {
            // The current selections and flags are passed in so the filter screen opens with them,
            // and its result comes back through resultFilter.
            val intent = Intent(activity, FilterAct::class.java)
            if (listGenreBook.isNotEmpty()) {
                intent.putExtra("listGenre", listGenreBook)
                intent.putExtra("totalListGenre", totalListGenre)
            }
            // totalListAuthor and totalListGenre pass the stored values received from the filter
            // screen.
            if (listAuthor?.data != null && listAuthor!!.data!!.isNotEmpty()) {
                intent.putExtra("listAuthor", listAuthor)
                intent.putExtra("totalListAuthor", totalListAuthor)
            }

            intent.putExtra("available", available)
            intent.putExtra("public", public_)

            if (listYear.isNotEmpty()) {
                intent.putExtra("listYear", listYear)
            }
            intent.putExtra("load_type", 1)
            intent.putExtra("is_from_book_home", true)
            resultFilter.launch(intent)
        }
    }

    override fun onResume() {
        // Only the first resume fetches; coming back from detail or filter screens does not reload
        // the list.
        if (firstLoad) {
            getDataApi(sort)
            firstLoad = false
        }
        super.onResume()
    }

    /**
     * A notification tagged "hit_book_content" fetches the first page again with the current sort,
     * and clearing firstLoad keeps onResume from fetching a second time.
     */
    private fun initNotify() {
        getNotify(compositeDisposable) {
            if (it.getTAG() == "hit_book_content") {
                getDataApi(sort)
                firstLoad = false
            }
        }
    }

    /**
     * Clears the notification subscriptions added in initNotify, which adds them again when the
     * view is made again.
     */
    override fun onDestroyView() {
        compositeDisposable.clear()
        super.onDestroyView()
    }
}
