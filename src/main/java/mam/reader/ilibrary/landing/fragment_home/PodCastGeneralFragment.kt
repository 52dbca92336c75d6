/*
 * Shows a paged two-column list of audio items fetched through LandingViewModel, with sorting
 * chosen in a bottom sheet and genre filtering chosen in FilterAct. First-page requests carry code
 * 1 and next-page requests code 2, and one response observer branches on that code to replace or
 * append the adapter data. offset, limit and total hold the paging state shared by the scroll
 * callback, the observer and the refresh path, while filter and sort go out with every request.
 * Swipe refresh, a new sort, a cancelled sort and an AddRole notify event all reset paging, cancel
 * any delayed append and request page one again.
 */
package mam.reader.ilibrary.landing.fragment_home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding

import com.zalvivio.core.utils.getNotify
import com.zalvivio.core.utils.log
import com.zalvivio.core.view.BaseBindingFragment
import com.zalvivio.ilibrarycore.model.FilterGenreModel.Data
import com.zalvivio.ilibrarycore.model.MediaModel
import com.zalvivio.ilibrarycore.model.MoreMultimediaModel
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject

import io.reactivex.disposables.CompositeDisposable

import kotlin.jvm.internal.Ref

import mam.reader.ilibrary.audio.AudioDetailStreamAct
import mam.reader.ilibrary.databinding.FragmentPodcastBinding
import mam.reader.ilibrary.dialog.BottomSheetWithChoice
import mam.reader.ilibrary.filter.FilterAct
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.landing.adapter.PodCastGeneralAdapter
import mam.reader.ilibrary.landing.viewmodel.LandingViewModel
import mam.reader.ismspohuwato.R

class PodCastGeneralFragment : BaseBindingFragment(), OnClickListener,
    BottomSheetWithChoice.OnClickListener {

    /** View **/
    private lateinit var podCastGeneralAdapter: PodCastGeneralAdapter
    /** Variable **/
    private var filter: String? = null
    /**
     * Null means unsorted; onYes may store an empty string, which invalidateToolbarMenu still
     * treats as an active sort.
     */
    private var sort: String? = null
    /**
     * Start index of the next request: page one sets it to limit, and each further page adds
     * limit.
     */
    private var offset = 0
    private var limit = 10
    private var totalListGenre = 0
    private var bottomSheet: BottomSheetWithChoice? = null
    /**
     * Item count from the server's meta, compared with offset to decide whether another page
     * exists.
     */
    private var total = 0
    /**
     * Set only by onCancel, so that the following refresh also clears the sort and the selected
     * choice.
     */
    private var isSorting = false
    private var stopLoadMore = false
    private var firstLoad = true
    private var listGenreMultimedia = ArrayList<Data>()
    private var listGenreString = ArrayList<String>()
    private val compositeDisposable = CompositeDisposable()
    /**
     * Passed to the sheet as anySelected so it reopens with the last applied choice.
     */
    private var selectedChoice = 0
    /**
     * Holds the delayed page appends; refresh and onYes clear all its callbacks so a stale page
     * never lands in a reset list.
     */
    private val loadMoreHandler = Handler(Looper.getMainLooper())

    /** Data Binding **/
    private val viewModel: LandingViewModel by viewModels()
    private val binding: FragmentPodcastBinding by viewBinding(CreateMethod.INFLATE)
    lateinit var childHomePageListener: ChildHomePageListener

    /** LifeCycle **/
    override fun bindFragment(inflater: LayoutInflater, container: ViewGroup?): View {
        return binding.root
    }

    override fun unbindFragment() {
    }

    /**
     * setupRecyclerView must run first because loadMore, initSwipeRefresh and the observer all use
     * the adapter it creates; the first request itself is sent from onResume.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        setupRecyclerView()
        loadMore()
        initOnClick()
        initSwipeRefresh()
        getResponse()
        showHiddenToolbar()
        initNotify()
    }

    /**
     * On RESULT_OK the genre list is cleared and replaced only if listGenre is returned, so a
     * result without it removes the filter; other result codes change nothing.
     */
    private val resultFilter =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data: Intent? = result.data
                listGenreMultimedia.clear()
                if (data != null) {
                    if (data.hasExtra("listGenre")) {
                        listGenreMultimedia =
                            (data.extras?.getSerializable("listGenre") as ArrayList<*>).filterIsInstance<Data>() as ArrayList<Data>

                        totalListGenre = data.extras?.getInt("totalListGenre") ?: 0
                    }
                }
                convertToListString()
            }
        }

    /**
     * Code 2 marks a next-page request, whose result the observer appends.
     */
    private fun getMultimediaHomeListMore() =
        viewModel.getMultimediaList(
            2,
            null,
            "audio",
            limit,
            offset,
            filter,
            sort
        )

    /**
     * Code 1 marks a first-page request, whose result replaces the adapter data.
     */
    private fun getMultimediaHomeList() =
        viewModel.getMultimediaList(
            1,
            null,
            "audio",
            limit,
            offset,
            filter,
            sort
        )

    /** Menu OnClick */
    override fun onClick(position: Int, extra: Int) {
        // position indexes the adapter's current listData; the entry is cast to MediaModel and its
        // id is sent as media_id.
        val data = podCastGeneralAdapter.listData[position] as MediaModel
        startActivity(
            Intent(requireActivity(), AudioDetailStreamAct::class.java)
                .putExtra("media_id", data.id)
        )
    }

    /** Function */
    private fun setupRecyclerView() {
        podCastGeneralAdapter = PodCastGeneralAdapter()
        binding.lSwipeRecyclerView.rvContent.apply {
            // Two spans in vertical orientation, since 1 is the VERTICAL constant.
            layoutManager = StaggeredGridLayoutManager(2, 1)
            adapter = podCastGeneralAdapter
        }
        binding.shimmerPodCastLayout.visibility = View.VISIBLE
        podCastGeneralAdapter.setOnClickListener(this@PodCastGeneralFragment)
    }

    private fun showHiddenToolbar() {
        // A fresh IntRef is shared with HiddenToolbarScrollListener along with this fragment.
        val lastDy = Ref.IntRef()
        binding.lSwipeRecyclerView.rvContent.addOnScrollListener(
            HiddenToolbarScrollListener(
                lastDy,
                this@PodCastGeneralFragment
            )
        )
    }

    private fun initSwipeRefresh() {
        binding.lSwipeRecyclerView.swipeRv.setOnRefreshListener {
            podCastGeneralAdapter.swipeRefresh(true)
            refresh()
        }
    }

    private fun hideIsRefresh() {
        binding.lSwipeRecyclerView.swipeRv.isRefreshing = false
    }

    /**
     * Delayed appends are removed before the adapter is replaced, and loadMore runs again
     * afterwards because the scroll hook belongs to the new adapter instance.
     */
    private fun refresh() {
        hideIsRefresh()
        loadMoreHandler.removeCallbacksAndMessages(null)
        offset = 0
        setupRecyclerView()
        // Only a cancelled sort resets the sort here; a plain swipe refresh keeps the current
        // sort.
        if (isSorting) {
            selectedChoice = 0
            sort = null
            isSorting = false
            invalidateToolbarMenu()
        }
        stopLoadMore = false
        binding.shimmerPodCastLayout.visibility = View.VISIBLE
        podCastGeneralAdapter.setDatas(emptyList())
        loadMore()
        getMultimediaHomeList()
    }

    /** Receive Response */
    private fun getResponse() {
        viewModel.response.observe(viewLifecycleOwner) { observed ->
            when (observed.code) {
                // Errors are only logged; the shimmer and list stay as they were.
                0 -> {
                    log("Err", observed.response as String)
                }
                1 -> {
                    val response = observed.response as MoreMultimediaModel
                    podCastGeneralAdapter.loadMore(false)
                    // An empty first page shows the empty view, and with a filter set its
                    // description switches to the not-found text.
                    if (response.data!!.isNotEmpty()) {
                        total = response.meta!!.total!!
                        podCastGeneralAdapter.setDatas(response.data as ArrayList<MediaModel>)
                        sortReverse()
                        // The next page starts after the first, e.g. with limit 10 the following
                        // request uses offset 10.
                        offset = limit
                        binding.vEmptyData.visibility = View.GONE
                    } else {
                        binding.vEmptyData.visibility = View.VISIBLE
                        if (filter != null) {
                            binding.tvDescOfTitle.text =
                                getString(R.string.label_result_not_found)
                        }
                    }
                    binding.shimmerPodCastLayout.visibility = View.GONE
                }
                2 -> {
                    val response = observed.response as MoreMultimediaModel
                    total = response.meta!!.total!!
                    // The append waits 500 ms on the main looper, so refresh and onYes can still
                    // cancel it.
                    loadMoreHandler.postDelayed(
                        {
                            podCastGeneralAdapter.setLoaded()
                            podCastGeneralAdapter.addData(response.data!!)
                            sortReverse()
                        },
                        500,
                    )

                    // offset advances at once, not inside the delayed block, so a request during
                    // the delay already uses the following offset.
                    offset += limit
                }
            }
        }
    }

    private fun sortReverse() {
        // Reverses the adapter's list in place only when sort equals sm.created_at exactly.
        if (sort == "sm.created_at") {
            podCastGeneralAdapter.listData.reverse()
        }
    }

    private fun initOnClick() {
        binding.btnSort.setOnClickListener(View.OnClickListener { dialogActionSort() })
        // The current genres and their count are forwarded only when the list is non-empty, always
        // with load_type 5, and the answer returns through resultFilter.
        binding.btnFilter.setOnClickListener(View.OnClickListener {
            val intent = Intent(requireActivity(), FilterAct::class.java)
            if (listGenreMultimedia.isNotEmpty()) {
                intent.putExtra(
                    "listGenre",
                    listGenreMultimedia,
                )
                intent.putExtra(
                    "totalListGenre",
                    totalListGenre,
                )
            }
            intent.putExtra("load_type", 5)
            resultFilter.launch(intent)
        })
    }

    private fun initNotify() {
        // An AddRole event reloads the list from page one; the subscription is held in
        // compositeDisposable until onDestroy.
        compositeDisposable.getNotify { notify ->
            when (notify.TAG) {
                "AddRole" -> {
                    refresh()
                }
            }
        }
    }

    override fun onDestroy() {
        compositeDisposable.dispose()
        super.onDestroy()
    }

    override fun onResume() {
        // firstLoad is never set back to true, so only the first resume of this instance sends the
        // page-one request.
        if (firstLoad) {
            getMultimediaHomeList()
            firstLoad = false
        }

        super.onResume()
    }

    private fun dialogActionSort() {
        /**List**/
        val actionSort = getString(R.string.label_sort)
        val actionOldest = getString(R.string.label_sort_collection)
        val actionPopular = getString(R.string.label_popular)
        val actionMostRecent = getString(R.string.label_latest)
        val actionAZ = getString(R.string.label_sort_by_abjad)
        val actionApply = getString(R.string.label_implement)
        val cancel = getString(R.string.filter_action_cancel_title)

        bottomSheet =
            // The sheet shows choices 2 and 3 only (used by 21): newest first and by title, as
            // onYes reads them.
            BottomSheetWithChoice.newInstance(
                title = actionSort,
                subTitle = "",
                description = "",
                choice1 = actionOldest,
                choice2 = actionMostRecent,
                choice3 = actionAZ,
                choice4 = actionPopular,
                btnYes = actionApply,
                btnClose = cancel,
                usedBy = 21,
                anySelected = selectedChoice,
            )
        bottomSheet?.listener = this@PodCastGeneralFragment
        bottomSheet?.show(childFragmentManager, bottomSheet?.tag)
    }

    /**
     * Action Sort
     **/
    override fun onYes(choice: Int) {
        // The list, paging and pending appends are all reset before the newly sorted first page is
        // requested, so items from the old order cannot mix in.
        binding.shimmerPodCastLayout.visibility = View.VISIBLE
        loadMoreHandler.removeCallbacksAndMessages(null)
        podCastGeneralAdapter.listData.clear()
        podCastGeneralAdapter.notifyDataSetChanged()
        offset = 0
        stopLoadMore = false
        binding.incBtnLoadMore.flBtnLoadMore.visibility = View.GONE
        // Choice 2 sorts by -sm.created_at and choice 3 by sm.media_title; choice 1 and any other
        // value store an empty sort string.
        when (choice) {
            1 -> {
                sort = ""
                getMultimediaHomeList()
                selectedChoice = choice
            }
            3 -> {
                sort = "sm.media_title"
                getMultimediaHomeList()
                selectedChoice = choice
            }
            2 -> {
                sort = "-sm.created_at"
                getMultimediaHomeList()
                selectedChoice = choice
            }
            else -> {
                sort = ""
                getMultimediaHomeList()
                selectedChoice = choice
            }
        }
        invalidateToolbarMenu()
        bottomSheet?.dismiss()
        bottomSheet = null
    }

    override fun onCancel() {
        // The flag makes refresh drop the sort, reset selectedChoice to 0 and redraw the toolbar.
        isSorting = true
        refresh()
        bottomSheet?.dismiss()
        bottomSheet = null
    }

    private fun invalidateToolbarMenu() {
        /** Sort Mode **/
        if (sort != null) {
            binding.btnSort.setImageResource(R.drawable.ic_moco_sort_active)
        } else binding.btnSort.setImageResource(R.drawable.ic_moco_sort_primary)

        /** Filter Mode **/
        if (filter != null) {
            binding.tvAppbarTitle.text = getString(R.string.label_filter_result)
            binding.btnFilter.setImageResource(R.drawable.ic_moco_filter_active)
        } else {
            binding.tvAppbarTitle.text = getString(R.string.recommendation)
            binding.btnFilter.setImageResource(R.drawable.ic_moco_filter)
        }

        // listGenreString holds only selected ids, so with exactly one entry the filter finds that
        // genre and its categoryName becomes the title.
        if (listGenreString.size == 1) {
            binding.tvAppbarTitle.text = listGenreMultimedia.filter { it.select }[0].categoryName
        } else {
            if (filter == null) binding.tvAppbarTitle.text =
                getString(R.string.recommendation) else binding.tvAppbarTitle.text =
                getString(R.string.label_filter_result)
        }
    }

    /**
     * Catch value from filter
     */
    private fun convertToListString() {
        // Selected genre ids turn into a JSON filter, e.g. ids 4 and 9 give
        // {"smc.id":{"in":["4","9"]}}, and no selection sets filter to null.
        listGenreString.clear()
        if (listGenreMultimedia.isNotEmpty()) {
            for (data in listGenreMultimedia) {
                if (data.select) {
                    listGenreString.add(data.id!!)
                }
            }
        }
        filter = if (listGenreString.isEmpty()) {
            null
        } else {
            val keyP = JsonObject()
            val filter = JsonObject()
            filter.add("in", GsonBuilder().create().toJsonTree(listGenreString).asJsonArray)
            keyP.add("smc.id", filter)
            keyP.toString()
        }
        // refresh runs before the toolbar redraw, so the new filter is already used by the
        // page-one request.
        refresh()
        invalidateToolbarMenu()
    }

    /**
     * Load More Function by Scroll down
     */
    private fun loadMore() {
        podCastGeneralAdapter.addSupportLoadMore(
            recyclerView = binding.lSwipeRecyclerView.rvContent,
            1,
        ) {
            // Pages keep loading while offset is below total, e.g. with total 25 the
            // requests use offsets 10 and 20, and 30 stops them.
            if (offset < total) {
                // setLoading runs before the request, and the observer's setLoaded clears it when
                // the delayed append runs.
                podCastGeneralAdapter.setLoading()
                getMultimediaHomeListMore()
            }
        }
    }

    companion object {
        fun newInstance() = PodCastGeneralFragment()
    }
}
