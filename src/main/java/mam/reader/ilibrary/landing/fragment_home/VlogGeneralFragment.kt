/*
 * Shows a paged list of video media that can be sorted and filtered by genre, loading pages
 * through LandingViewModel and showing them with VlogGeneralAdapter. Requests start from onResume,
 * refresh, the load-more callback, onYes and the filter result. Every answer returns through the
 * one LiveData observed in getResponse, where code 1 replaces the list and code 2 appends to it.
 * The offset, total, sort and filter fields are shared state: each fresh load resets offset to 0
 * and each page moves it forward by limit. Sorting comes from a bottom sheet and filtering from
 * FilterAct, and both end by updating the toolbar icons and title.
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
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.utils.toast
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.core.view.BaseBindingFragment
import com.zalvivio.ilibrarycore.model.FilterGenreModel
import com.zalvivio.ilibrarycore.model.MediaModel
import com.zalvivio.ilibrarycore.model.MoreMultimediaModel
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import kotlinx.coroutines.Job
import mam.reader.ilibrary.databinding.FragmentVlogGeneralBinding
import mam.reader.ilibrary.dialog.BottomSheetWithChoice
import mam.reader.ilibrary.filter.FilterAct
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.landing.adapter.VlogGeneralAdapter
import mam.reader.ilibrary.landing.viewmodel.LandingViewModel
import mam.reader.ilibrary.video.VideoDetailAct
import mam.reader.ismspohuwato.R

class VlogGeneralFragment : BaseBindingFragment(), OnClickListener,
    BottomSheetWithChoice.OnClickListener {

    /**
     * Scoped to this fragment, so the response LiveData and its requests belong to this fragment
     * instance only.
     */
    private val viewModel: LandingViewModel by viewModels()
    private val binding: FragmentVlogGeneralBinding by viewBinding(CreateMethod.INFLATE)
    private lateinit var vLogGeneralAdapter : VlogGeneralAdapter
    lateinit var childHomePageListener: ChildHomePageListener
    /**
     * Paging window: limit is the page size, offset is where the next request starts, and total is
     * the server count read from meta.
     */
    private var limit = 10
    private var offset = 0
    private var total = 0
    private var isSorting = false
    /**
     * Query arguments sent with every request; null means no sorting or no genre filter.
     */
    private var sort : String?= null
    private var filter : String?= null
    private var stopLoadMore = false
    private var bottomSheet: BottomSheetWithChoice? = null
    /**
     * Remembers the chosen sort option so the sheet can reopen with it marked.
     */
    private var selectedChoice = 0
    /**
     * Makes onResume fetch the first page only once per fragment instance, so coming back to the
     * screen neither reloads nor resets the list.
     */
    private var firstLoad = true
    /**
     * Main-thread handler for the delayed page appends; onYes clears its queue so an old page is
     * not added after a new sort.
     */
    private val loadMoreHandler = Handler(Looper.getMainLooper())

    /**
     * Genres returned by FilterAct with their select flags; listGenreString holds the ids of the
     * selected ones.
     */
    private var listGenreMultimedia= ArrayList<FilterGenreModel.Data>()
    private var listGenreString= ArrayList<String>()
    private var totalListGenre = 0

    companion object {

        fun newInstance(): VlogGeneralFragment {
            val fragment = VlogGeneralFragment()
            return fragment
        }

    }

    override fun bindFragment(inflater: LayoutInflater, container: ViewGroup?): View {
        return binding.root
    }

    /**
     * setupRecyclerView must run first because getResponse and loadMore both use the lateinit
     * adapter. No fetch happens here; the first page is requested in onResume.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {

        initSwipeRefresh()
        setupRecyclerView()
        getResponse()
        initOnClick()
        loadMore()
        showHiddenToolbar()
    }

    override fun unbindFragment() {

    }

    override fun onResume() {
        if (firstLoad){
            getMultimediaList()
            firstLoad = false
        }

        super.onResume()
    }

    /**
     * The leading 1 here and the 2 in getMultimediaListMore pair with the codes that getResponse
     * handles as a replacing page and an appended page.
     */
    private fun getMultimediaList(): Job = viewModel.getMultimediaList(1, null, "video", limit, offset, filter, sort)

    private fun getMultimediaListMore(): Job = viewModel.getMultimediaList(2, null, "video", limit, offset, filter, sort)

    private fun setupRecyclerView(){
        // Each call makes a new adapter, and refresh depends on this: delayed appends aimed at the
        // old adapter are skipped in getResponse.
        vLogGeneralAdapter = VlogGeneralAdapter()

        binding.apply {

            with(incSwipeRecyclerView) {
                rvContent.layoutManager = LinearLayoutManager(requireActivity())
                rvContent.adapter = vLogGeneralAdapter
                vLogGeneralAdapter.setOnClickListener(this@VlogGeneralFragment)
            }

            shimmerVLogLayout.visibility = View.VISIBLE
        }
    }

    private fun showHiddenToolbar(){
        var yOff = 0
        binding.incSwipeRecyclerView.rvContent.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                // yOff is read from the list itself, so it tracks the distance from the top of the
                // list.
                yOff = recyclerView.computeVerticalScrollOffset()

                // Gives the toolbar off_0 once the list has moved away from the top, and off_240
                // while it sits at the top.
                if (yOff > 0 && !stopLoadMore)
                    (activity as BaseBindingActivity).showToolbar(resources.getDimension(R.dimen.off_0))
                else {
                    (activity as BaseBindingActivity).showToolbar(resources.getDimension(R.dimen.off_240))
                }
            }
        })
    }

    private fun initSwipeRefresh(){
        binding.incSwipeRecyclerView.swipeRv.setOnRefreshListener {
            refresh()
        }
    }

    private fun refresh(){
        binding.apply {
            // Stops the swipe spinner at once; the shimmer is shown instead until the first page
            // arrives.
            incSwipeRecyclerView.swipeRv.isRefreshing = false
            shimmerVLogLayout.visibility = View.VISIBLE

            offset = 0
            setupRecyclerView()

            // The sort is cleared only after onCancel sets isSorting. A plain swipe refresh keeps
            // the sort chosen in onYes.
            if (isSorting){
                selectedChoice = 0
                sort = null
                isSorting = false
                invalidateToolbarMenu()
            }

            stopLoadMore = false
            vLogGeneralAdapter.setDatas(emptyList())
            // Load-more must be attached again because setupRecyclerView just replaced the
            // adapter, so this has to come after it.
            loadMore()

            getMultimediaList()
        }
    }

    override fun onClick(position: Int, type: Int) {
        // Only type 1 opens the detail screen and passes the clicked MediaModel; other click types
        // do nothing.
        val data = vLogGeneralAdapter.listData[position] as MediaModel
        if (type == 1){
            startActivity(Intent(requireActivity(), VideoDetailAct::class.java).putExtra("media_model", data))
        }

    }

    private fun getResponse(){
        viewModel.getResponse().observe(viewLifecycleOwner, Observer {

            // Code 0 carries an error message as a String, shown as a toast.
            when(it.code) {
                0 -> toast(requireActivity(), (it.response as String))
                1 -> {
                    val data = (it.response as MoreMultimediaModel)
                    vLogGeneralAdapter.loadMore(false)
                    if (data.data!!.isNotEmpty()){
                        total = data.meta?.total!!
                        data.data?.let { it1 -> vLogGeneralAdapter.setDatas(it1) }

                        sortReverse()

                        // The first page covered offsets 0 to limit-1, so the next request starts
                        // at limit, for example 10.
                        offset = limit
                        binding.vEmptyData.visibility = View.GONE
                    } else {

                        binding.vEmptyData.visibility = View.VISIBLE
                        // With an active genre filter, the empty view's text changes to say no
                        // results were found.
                        if (filter != null){
                            binding.tvDescOfTitle.text = getString(R.string.label_result_not_found)

                        }

                    }

                    binding.shimmerVLogLayout.visibility = View.GONE
                }
                2 -> {
                    val data = it.response as MoreMultimediaModel
                    total = data.meta?.total!!
                    // Offset moves forward as soon as the page arrives, before the delayed append,
                    // so a scroll in between cannot ask for the same page again.
                    offset += limit
                    val pageAdapter = vLogGeneralAdapter
                    loadMoreHandler.postDelayed({
                        // If refresh has swapped adapters during the 500 ms delay, this page
                        // belongs to the old list and is dropped.
                        if (pageAdapter !== vLogGeneralAdapter) return@postDelayed

                        vLogGeneralAdapter.setLoaded()
                        data.data?.let { it1 -> vLogGeneralAdapter.addData(it1) }

                        sortReverse()

                    }, 500L)

                }
            }

        })
    }

    private fun sortReverse(){
        // Reverses the adapter's whole list in place, earlier pages included, but only when sort
        // is exactly "sm.created_at". Any other value, including null, keeps the server order.
        if (sort == "sm.created_at") vLogGeneralAdapter.listData.reverse()
    }

    private fun loadMore(){
        vLogGeneralAdapter.addSupportLoadMore(binding.incSwipeRecyclerView.rvContent, 1){
                // Paging continues while offset < total, e.g. total 25 allows offsets 10, 20 but
                // stops at 30.
                if (offset < total) {
                    vLogGeneralAdapter.setLoading()
                    getMultimediaListMore()
                }

        }
    }

    private fun initOnClick(){
        binding.apply {
            btnSort.setOnClickListener {
                dialogActionSort()
            }

            btnFilter.setOnClickListener {
                val i = Intent(requireActivity(), FilterAct::class.java)
                // The current genre selection is sent back to FilterAct only after it has returned
                // one before.
                if (listGenreMultimedia.isNotEmpty()){
                    i.putExtra("listGenre", listGenreMultimedia)
                    i.putExtra("totalListGenre", totalListGenre)
                }
                i.putExtra("load_type", 6)
                filterLauncher.launch(i)
            }

        }
    }

    private fun dialogActionSort(){
        // The sheet shows choices 2 and 3 only (used by 21): newest first and by title, as onYes
        // reads them.
        bottomSheet = BottomSheetWithChoice.newInstance(
            title = getString(R.string.label_sort),
            subTitle = "",
            description = "",
            choice1 = getString(R.string.label_sort_collection),
            choice2 = getString(R.string.label_latest),
            choice3 = getString(R.string.label_sort_by_abjad),
            choice4 = getString(R.string.label_popular),
            btnYes = getString(R.string.label_implement),
            btnClose = getString(R.string.filter_action_cancel_title),
            usedBy = 21,
            anySelected = selectedChoice
        )

        bottomSheet?.listener = this
        bottomSheet?.show(childFragmentManager, bottomSheet?.tag)
    }

    override fun onYes(selectedChoice: Int) {
        binding.shimmerVLogLayout.visibility = View.VISIBLE
        // Drops pending appends and empties the current adapter before the new sorted first page
        // is requested.
        loadMoreHandler.removeCallbacksAndMessages(null)
        vLogGeneralAdapter.listData.clear()
        vLogGeneralAdapter.notifyDataSetChanged()
        offset = 0
        stopLoadMore = false
        binding.incBtnLoadMore.flBtnLoadMore.visibility = View.GONE
        // Option 2 sorts by newest first (descending created_at) and 3 by title. Any other option
        // gives an empty string, which is still non-null.
        sort = when (selectedChoice) {
            2 -> "-sm.created_at"

            3 -> "sm.media_title"

            else -> ""
        }

        getMultimediaList()
        this.selectedChoice = selectedChoice

        invalidateToolbarMenu()
        bottomSheet?.dismiss()
        bottomSheet = null
    }

    override fun onCancel() {
        // Setting isSorting makes refresh clear sort and selectedChoice, so cancelling the sheet
        // removes any active sort and reloads.
        isSorting = true
        refresh()

        bottomSheet?.dismiss()
        bottomSheet = null
    }

    private fun invalidateToolbarMenu(){

        if (sort != null){
            binding.btnSort.setImageResource(R.drawable.ic_moco_sort_active)
        } else{
            binding.btnSort.setImageResource(R.drawable.ic_moco_sort_primary)
        }

        if (filter != null){
            binding.btnFilter.setImageResource(R.drawable.ic_moco_filter_active)
        } else{
            binding.btnFilter.setImageResource(R.drawable.ic_moco_filter)
        }

        // A single selected id means exactly one selected genre, and its categoryName becomes the
        // title. Otherwise the title depends on whether any filter is set.
        if (listGenreString.size == 1){
            binding.tvAppbarTitle.text = listGenreMultimedia.filter {
                it.select
            }[0].categoryName

        } else {

            if (filter == null){
                binding.tvAppbarTitle.text = getString(R.string.recommendation)
            } else {
                binding.tvAppbarTitle.text = getString(R.string.label_filter_result)
            }

        }

    }

    private fun convertToListString(){
        listGenreString.clear()
        // With no genres, or none selected, listGenreString stays empty and filter becomes null,
        // so refresh loads the unfiltered list.
        if (listGenreMultimedia.isNotEmpty()){
            for (i in listGenreMultimedia){
                if (i.select) listGenreString.add(i.id!!)
            }
        }

        // Builds {"smc.id": {"in": [ids]}}
        filter = if (listGenreString.isEmpty()) null else JsonObject().apply {
            add("smc.id", JsonObject().apply {
                add("in", GsonBuilder().create().toJsonTree(listGenreString).asJsonArray)
            })
        }.toString()
        // refresh restarts from offset 0 on a new adapter with the new filter, then the icons and
        // title are updated to match.
        refresh()
        invalidateToolbarMenu()
    }

    private val filterLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // Only RESULT_OK changes anything. The old genre list is cleared first, so an OK result
        // without a "listGenre" extra removes the filter.
        if (it.resultCode == Activity.RESULT_OK) {
            val data = it.data

            listGenreMultimedia.clear()

            if (data != null) {
                if (data.hasExtra("listGenre")) {
                    // Keeps only FilterGenreModel.Data elements from the serialized list.
                    // totalListGenre falls back to 0 when the extras are missing.
                    listGenreMultimedia = (data.extras?.getSerializable("listGenre") as kotlin.collections.ArrayList<*>).mapNotNull { if (it is FilterGenreModel.Data) it else null } as ArrayList<FilterGenreModel.Data>
                    totalListGenre = data.extras?.getInt("totalListGenre") ?: 0
                }
            }

            convertToListString()

        }
    }

}
