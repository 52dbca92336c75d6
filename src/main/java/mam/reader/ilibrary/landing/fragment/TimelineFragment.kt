/*
 * Shows a paged social feed in a swipe-to-refresh list and sends taps on feed items to detail,
 * book, media and profile screens. The view model's response LiveData drives the UI: a reply under
 * code 1 replaces the list and records the server total, one under code 4 appends a page, and code
 * -1 toggles the refresh spinner. offset and total are shared by the observer, refresh() and the
 * load-more callback, and they decide whether another page is requested. The first fetch happens
 * in onResume, after initView has built the adapter. Later fetches come from a swipe, a successful
 * post, or bus notifications that set isRefresh for the next resume.
 */
package mam.reader.ilibrary.landing.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager

import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding

import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.utils.getNotify
import com.zalvivio.core.utils.log
import com.zalvivio.core.utils.reclaimMemory
import com.zalvivio.core.view.BaseBindingFragment
import com.zalvivio.ilibrarycore.model.TimelineModel
import com.zalvivio.ilibrarycore.utils.ImageZoomHelper
import com.google.gson.JsonObject

import io.reactivex.disposables.CompositeDisposable

import mam.reader.ilibrary.audio.AudioDetailStreamAct
import mam.reader.ilibrary.book.BookDetailAct
import mam.reader.ilibrary.databinding.FragmentTimelineBinding
import mam.reader.ilibrary.epustaka.EPustakaDetailAct
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.profile.ProfileAct
import mam.reader.ilibrary.timeline.DetailTimelineAct
import mam.reader.ilibrary.timeline.PostActivityAct
import mam.reader.ilibrary.timeline.adapter.TimelineAdapter
import mam.reader.ilibrary.timeline.viewmodel.TimeLineViewModel
import mam.reader.ilibrary.video.VideoDetailAct

class TimelineFragment : BaseBindingFragment(), OnClickListener {

    private lateinit var adapter: TimelineAdapter

    companion object {
        fun newInstance(): TimelineFragment {
            return TimelineFragment()
        }
    }

    /**
     * Set by bus notifications in initNotify and read once in onResume, so a refresh asked for
     * while another screen is on top runs when the user comes back.
     */
    private var isRefresh = false
    /**
     * Counts items already requested, in steps of limit, not pages; it is the start position of
     * the next page.
     */
    var offset = 0
        private set

    private var limit = 10
    /**
     * Server-reported item count from the last full load; it is null if the reply had no meta, and
     * load more treats null as 0, so no pages are requested.
     */
    var total: Int? = 0
        private set


    private var refreshFrom = ""
    /**
     * Makes onResume fetch the first page only once, so returning to the fragment does not reload
     * the feed by itself.
     */
    private var firstLoad = true

    private val timelineViewModel: TimeLineViewModel by viewModels()


    private val compositeDisposable = CompositeDisposable()
    private val binding: FragmentTimelineBinding by viewBinding(CreateMethod.INFLATE)

    override fun bindFragment(inflater: LayoutInflater, container: ViewGroup?): View {
        return binding.root
    }

    /**
     * initRecyclerView must run first, because getResponse and loadMore both use the lateinit
     * adapter it creates.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        initRecyclerView()
        initOnClick()
        initNotify()
        getResponse()

        initSwipeRefresh()
        loadMore()
    }

    private fun initOnClick() {

        binding.fabAddFeedsActivity.setOnClickListener {
            val intent = Intent(activity, PostActivityAct::class.java)
            intent.putExtra("load_from", 124)
            // The launcher's callback at the end of the class refreshes the feed only when the
            // post screen returns RESULT_OK.
            startActivityForResult.launch(intent)

        }

    }

    private fun getResponse() {

        timelineViewModel.response.observe(
            viewLifecycleOwner
        ) { responseHelper ->
            when (responseHelper.code) {
                -1 -> {
                    // While a load-more page is in flight the swipe spinner is left alone, so only
                    // full loads show it; for this code the response carries the spinner state as
                    // a Boolean.
                    if (!adapter.loadMore) { //set State Loading
                        if (responseHelper.response as Boolean) {
                            isRefresh(true)
                        } else {
                            isRefresh(false)
                        }
                    }
                }
                0 -> {
                    log("Err", responseHelper.response as String)
                }
                1 -> {
                    //set Data
                    val timelineModel = responseHelper.response as TimelineModel
                    total = timelineModel.meta?.total
                    adapter.loadMore(false)
                    // An empty first page shows the empty layout, but setDatas still runs so the
                    // list is cleared.
                    if (timelineModel.data.isEmpty()) {
                        binding.llEmpty.visibility = View.VISIBLE
                    } else binding.llEmpty.visibility = View.GONE

                    adapter.setDatas(timelineModel.data)
                    adapter.swipeRefresh(false)
                    // After a full load the first limit items are present, so the next page starts
                    // at limit, which is 10 with the default.
                    offset = limit
                }
                4 -> { //load more
                    val data = responseHelper.response as TimelineModel
                    // offset grows by limit even when a page holds fewer items; a last page of 5
                    // with total 25 moves offset from 20 to 30 and paging stops.
                    offset += limit
                    adapter.setLoaded()
                    adapter.addData(data.data as ArrayList<TimelineModel.Data>)
                }

            }
        }
    }

    private fun initSwipeRefresh() {
        with(binding.lSwipeRecyclerView.swipeRv) {
            setOnRefreshListener {
                with(binding.lSwipeRecyclerView.rvContent) {
                    visibility = View.GONE
                    visibility = View.VISIBLE
                }
                refresh()
                ImageZoomHelper.setZoom(binding.lSwipeRecyclerView.swipeRv,true)
            }
        }
    }


    private fun isRefresh(refresh: Boolean) {
        binding.lSwipeRecyclerView.swipeRv.isRefreshing = refresh
    }

    private fun initRecyclerView() {
        adapter = TimelineAdapter(this)
        adapter.onClickListener = this
        binding.lSwipeRecyclerView.rvContent.layoutManager = LinearLayoutManager(context)
        binding.lSwipeRecyclerView.rvContent.adapter = adapter
    }


    /**
     * Resets paging and empties the adapter before asking for the first page with offset 0, so the
     * code 1 reply fills an empty list.
     */
    fun refresh() {
        offset = 0
        adapter.swipeRefresh(true)
        adapter.setDatas(emptyList())
        timelineViewModel.getFeeds(1, limit, offset)
    }

    private fun loadMore() {
        adapter.addSupportLoadMore(
            binding.lSwipeRecyclerView.rvContent, 1
        ) {
            // Pages are requested only while offset < total. With total 25 and limit 10, requests
            // go out at offsets 10 and 20; after the second reply offset is 30 and paging stops.
            if (offset < (total ?: 0)) {
                // Marks the adapter busy; the code 4 branch calls setLoaded when the page arrives.
                adapter.setLoading()
                timelineViewModel.getFeeds(4, limit, offset)
            }
        }

    }


    override fun onClick(position: Int, clickFrom: Int) {
        // position indexes adapter.listData directly, so it must point at a feed item.
        val data = adapter.listData.get(position) as TimelineModel.Data

        // clickFrom identifies which part of the feed item was clicked
        when (clickFrom) {
            1 -> {
                // The like state and count change locally before the server call returns, and then
                // only the "Like" payload of that row is rebound. A null hasLike counts as not
                // liked, and a null totalLike stays null.
                if (data.hasLike == true) {
                    data.hasLike = false
                    data.totalLike = data.totalLike?.minus(1)
                    timelineViewModel.unLikeFeeds(3, likesParam(data.id.toString()))
                } else {
                    timelineViewModel.likeFeeds(2, likesParam(data.id.toString()))
                    data.hasLike = true
                    data.totalLike = data.totalLike?.plus(1)

                }
                adapter.notifyItemChanged(position, "Like")
            }
            // The four detail branches differ only in the status extra they pass to
            // DetailTimelineAct.
            2, 3 -> {
                val intent = Intent(requireActivity(), DetailTimelineAct::class.java)
                intent.putExtra("feed", data)
                intent.putExtra("status", 1)
                intent.putExtra("load_from", 124)
                startActivity(intent)
            }
            4, 5 -> {
                val intent = Intent(requireActivity(), DetailTimelineAct::class.java)
                intent.putExtra("feed", data)
                intent.putExtra("status", 3)
                intent.putExtra("load_from", 124)
                startActivity(intent)
            }
            6, 7 -> {
                val intent = Intent(requireActivity(), DetailTimelineAct::class.java)
                intent.putExtra("feed", data)
                intent.putExtra("status", 2)
                intent.putExtra("load_from", 124)
                startActivity(intent)
            }
            8, 9 -> {
                val intent = Intent(requireActivity(), DetailTimelineAct::class.java)
                intent.putExtra("feed", data)
                intent.putExtra("status", 4)
                intent.putExtra("load_from", 124)
                startActivity(intent)
            }
            10 -> {
                startActivity(
                    Intent(requireActivity(), BookDetailAct::class.java).putExtra("book", data.book)
                )
            }
            11 -> {
                val intent = Intent(requireActivity(), BookDetailAct::class.java)
                startActivity(intent.putExtra("book_id", data.review?.book?.id))
            }
            12 -> {
                val intent = Intent(requireActivity(), BookDetailAct::class.java)
                startActivity(intent.putExtra("book_id", data.book?.id))
            }
            13 -> {
                val intent = Intent(requireActivity(), AudioDetailStreamAct::class.java)
                startActivity(intent.putExtra("media_id", data.multimedia?.id))
            }
            14 -> {
                val intent = Intent(requireActivity(), VideoDetailAct::class.java)
                startActivity(intent.putExtra("media_id", data.multimedia?.id))
            }
            15, 16 -> {
                // Sender types other than USER and EPUSTAKA open nothing.
                if (data.senderType == "USER") {
                    val intent = Intent(requireActivity(), ProfileAct::class.java)
                    startActivity(intent.putExtra("user_id", data.sender?.id))
                }
                if (data.senderType == "EPUSTAKA") {
                    val intent = Intent(requireActivity(), EPustakaDetailAct::class.java)
                    startActivity(intent.putExtra("epustaka_id", data.sender?.id))
                }
            }

        }

    }

    /**
     * Builds the body shared by like and unlike; sender_id is read from stored preferences, with
     * the given default used when no user_id is saved.
     */
    private fun likesParam(objectId: String): JsonObject {
        val obj = JsonObject()
        obj.addProperty("object_type", "FEED")
        obj.addProperty("object_id", objectId)
        obj.addProperty("sender_type", "USER")
        obj.addProperty("sender_id", PreferenceManager.getInstance().getString("user_id", ""))
        return obj
    }

    override fun onResume() {
        super.onResume()
        // On the first resume offset is still 0, so this loads the first page under code 1.
        if (firstLoad) {
            timelineViewModel.getFeeds(1, limit, offset)
            firstLoad = false
        }
        if (isRefresh) {
            // refreshFrom is only compared here; when it is "EditProfile" the existing rows are
            // rebound rather than fetched again.
            if (refreshFrom == "EditProfile") {
                adapter.notifyDataSetChanged()
            } else {
                refresh()
            }

        }
        // Cleared on every resume, so one notification leads to at most one reload.
        isRefresh = false
    }

    private fun canPostActivity(roleCode: Int) {
        when (roleCode) {
            301 -> {
                binding.fabAddFeedsActivity.visibility = View.GONE
            }
            else -> {
                binding.fabAddFeedsActivity.visibility = View.GONE
            }
        }
    }

    private fun initNotify() {
        with(compositeDisposable) {
            // Runs with compositeDisposable as receiver, and onDestroyView clears that container.
            getNotify {
                when (it.getTAG()) {
                    "EditProfile", "refreshFeeds", "BOOK_RECOMMENDATION" -> {
                        // These tags only set the flag; the reload itself waits for the next
                        // onResume.
                        isRefresh = it.response as Boolean
                    }
                    "role_code" -> {
                            canPostActivity(it.response as Int)
                    }
                }
            }
        }
    }


    override fun unbindFragment() {
    }

    override fun onDestroyView() {
        // The adapter is detached and the disposables are cleared before super.onDestroyView,
        // while the binding can still be used.
        binding.lSwipeRecyclerView.rvContent.adapter = null
        compositeDisposable.clear()
        reclaimMemory()
        super.onDestroyView()
    }

    /**
     * Registered in a property initializer, so the launcher exists before the fragment starts, as
     * registerForActivityResult requires.
     */
    private var startActivityForResult =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                refresh()
            }
        }

}
