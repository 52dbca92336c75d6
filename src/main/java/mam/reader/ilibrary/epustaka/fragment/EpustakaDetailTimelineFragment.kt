/*
 * Shows one e-library's activity feed as a paged, pull-to-refresh list, with a button to post new
 * activity. initView reads the arguments, wires refresh and the list, starts observing, requests
 * the first page and enables paging. Every response arrives on one LiveData, tagged by code: -1
 * carries the loading flag, 1 is a first page that replaces the list, and 2 is a further page that
 * is appended. offset and total are shared by the observer, the load-more callback and refresh to
 * decide which page comes next. When a post returns RESULT_OK, the feed reloads from offset 0.
 */
package mam.reader.ilibrary.epustaka.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.utils.sendNotify
import com.zalvivio.core.view.BaseBindingFragment
import com.zalvivio.ilibrarycore.model.EpustakaModel
import com.zalvivio.ilibrarycore.model.TimelineModel
import com.zalvivio.ilibrarycore.utils.ImageZoomHelper
import mam.reader.ilibrary.databinding.FragmentEpustakaDetailTimelineBinding
import mam.reader.ilibrary.epustaka.adapter.EpustakaDetailTimelineAdapter
import mam.reader.ilibrary.epustaka.viewmodel.EPustakaViewModel
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.timeline.DetailTimelineAct
import mam.reader.ilibrary.timeline.PostActivityAct
import mam.reader.ilibrary.timeline.viewmodel.TimeLineViewModel

class EpustakaDetailTimelineFragment : BaseBindingFragment(), OnClickListener {

    companion object

    private lateinit var eLibraryId: String
    private lateinit var eLibraryModel: EpustakaModel.Data

    private val ePustakaViewModel by viewModels<EPustakaViewModel>()
    private val timelineViewModel by viewModels<TimeLineViewModel>()

    private val binding: FragmentEpustakaDetailTimelineBinding by viewBinding(CreateMethod.INFLATE)

    /**
     * Start index sent with the next request. It is 0 for a first page and grows by limit after
     * each page.
     */
    private var offset = 0
    /**
     * Item count reported by the server. It stays 0 until a non-empty first page arrives, so
     * load-more requests nothing before then.
     */
    private var total = 0
    private var limit = 10
    private lateinit var timelineAdapter: EpustakaDetailTimelineAdapter

    override fun bindFragment(inflater: LayoutInflater, container: ViewGroup?): View {
        return binding.root
    }

    override fun unbindFragment() {

    }

    /**
     * The order matters: eLibraryId must be read before any fetch, and timelineAdapter must exist
     * before the observer and load-more use it.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        initArgument()
        initSwipeRefresh()
        setupRecyclerView()
        getFeedELibraryActivity()
        getResponse()
        loadMore()
        initOnClick()

    }

    private fun initArgument() {
        // A missing id becomes an empty string, which is still sent in requests.
        eLibraryId = arguments?.getString("epustaka_id") ?: ""
        // The "epustaka" argument must be present as EpustakaModel.Data, since this cast to a
        // non-null type throws otherwise.
        eLibraryModel = arguments?.getSerializable("epustaka") as EpustakaModel.Data
    }

    private fun initSwipeRefresh() {
        val swipeRecyclerView = binding.incLSwipeRecyclerView.swipeRv
        swipeRecyclerView.setOnRefreshListener {
            refresh()
            ImageZoomHelper.setZoom(swipeRecyclerView, true)
        }
    }


    private fun setupRecyclerView() {
        timelineAdapter = EpustakaDetailTimelineAdapter()
        binding.incLSwipeRecyclerView.rvContent.apply {
            layoutManager = LinearLayoutManager(requireActivity())
            adapter = timelineAdapter
        }

        timelineAdapter.setOnClickListener(this)
    }

    /**
     * The leading 1 or 2 comes back as the response code, which tells the observer whether to
     * replace or append.
     */
    private fun getFeedELibraryActivity() = ePustakaViewModel.getFeedsELibraryActivity(1, eLibraryId, limit, offset)
    private fun getFeedELibraryActivityMore() = ePustakaViewModel.getFeedsELibraryActivity(2, eLibraryId, limit, offset)

    private fun getResponse() {
        ePustakaViewModel.eLibraryFeedsResponse.observe(viewLifecycleOwner) { helper ->
            when (helper.code) {
                -1 -> {
                    // The pull spinner follows the loading flag only when no load-more is running,
                    // so paging does not show it.
                    if (!timelineAdapter.loadMore) binding.incLSwipeRecyclerView.swipeRv.isRefreshing = helper.response as Boolean
                }

                1 -> {
                    val data = helper.response as TimelineModel
                    if (data.data.isNullOrEmpty().not()) {
                        binding.llEmpty.visibility = View.GONE
                        total = data.meta?.total ?: 0
                        timelineAdapter.loadMore(false)
                        timelineAdapter.swipeRefresh(false)
                        timelineAdapter.setDatas(data.data)

                        // After the first page, the next request starts at limit, so with limit 10
                        // the second page begins at offset 10.
                        offset = limit
                    } else binding.llEmpty.visibility = View.VISIBLE

                    // This notification is sent after every first-page response, whether it is
                    // empty or not.
                    sendNotify("update_progress_elibrary_timeline", true)
                }

                2 -> {
                    val data = helper.response as TimelineModel
                    // Each appended page moves offset on by a full limit, whatever number of items
                    // came back.
                    offset += limit
                    timelineAdapter.setLoaded()
                    timelineAdapter.addData(data.data)

                }
            }
        }

    }

    /**
     * This is registered as a property initializer so that registration happens before the
     * fragment starts, as the Activity Result API requires.
     */
    private val startActivityForResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()){ result ->
        if (result.resultCode == Activity.RESULT_OK) {
            refresh()
        }
    }

    override fun onClick(position: Int, flag: Int) {
        // The position indexes the adapter's listData directly, and the cast expects each item
        // there to be a TimelineModel.Data.
        val model = timelineAdapter.listData[position] as TimelineModel.Data
        when(flag){
            // Flags 1 and 2 both open the same detail screen; any other flag does nothing.
            1, 2 -> {
                val intent = Intent(requireActivity(), DetailTimelineAct::class.java)
                intent.putExtra("feed", model)
                intent.putExtra("status", 4)
                intent.putExtra("load_from", 125)
                intent.putExtra("epustaka", eLibraryModel)
                startActivity(intent)
            }


        }
    }

    private fun loadMore() {
        binding.incLSwipeRecyclerView.rvContent.apply {

            timelineAdapter.addSupportLoadMore(this, 1) {
                // Pages are requested only while offset < total. With total 25 and limit 10,
                // pages at offsets 10 and 20 load, then offset becomes 30 and loading stops.
                if (offset < total) {
                    timelineAdapter.setLoading()
                    getFeedELibraryActivityMore()
                }
            }
        }

    }

    private fun refresh() {
        // offset is reset first, so the code-1 request below asks for the first page again, and
        // the list is emptied before new data arrives.
        offset = 0
        timelineAdapter.swipeRefresh(true)
        timelineAdapter.setDatas(emptyList())
        getFeedELibraryActivity()
    }

    private fun initOnClick() {
        binding.fabPostElibraryActivity.setOnClickListener {
            val intent = Intent(activity, PostActivityAct::class.java)
            intent.putExtra("load_from", 125)
            intent.putExtra(
                "epustaka",
                eLibraryModel
            )
            // Launching through the registered launcher, rather than startActivity, lets a
            // successful post trigger refresh.
            startActivityForResult.launch(intent)
        }
    }
}
