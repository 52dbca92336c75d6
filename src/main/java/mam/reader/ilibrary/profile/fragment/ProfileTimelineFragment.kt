/*
 * Shows one user's timeline feed in a swipe-to-refresh list that pages in more items and lets the
 * user toggle likes. initView reads the user id from the arguments, sets up the refresh listener
 * and adapter, requests the first page, then observes the view model's response stream and
 * registers the load-more callback. The observer picks a branch by response code: 1 fills the
 * first page, 4 appends the next page, -1 drives the refresh spinner and 0 logs an error.
 * listItems holds the same items in the same order as the adapter, so click positions index into
 * it. offset counts what has been requested; refresh and onDestroyView clear the list.
 */
package mam.reader.ilibrary.profile.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.utils.log
import com.zalvivio.core.utils.reclaimMemory
import com.zalvivio.core.view.BaseBindingFragment
import com.zalvivio.ilibrarycore.model.TimelineModel
import com.zalvivio.ilibrarycore.utils.ImageZoomHelper
import com.google.gson.JsonObject
import mam.reader.ilibrary.audio.AudioDetailStreamAct
import mam.reader.ilibrary.book.BookDetailAct
import mam.reader.ilibrary.databinding.FragmentProfileTimelineBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.profile.ProfileAct
import mam.reader.ilibrary.timeline.DetailTimelineAct
import mam.reader.ilibrary.timeline.adapter.TimelineAdapter
import mam.reader.ilibrary.timeline.viewmodel.TimeLineViewModel
import mam.reader.ilibrary.video.VideoDetailAct

class ProfileTimelineFragment : BaseBindingFragment(), OnClickListener {

    private lateinit var adapter: TimelineAdapter
    private val viewModel: TimeLineViewModel by viewModels()
    /**
     * Start index of the next page request. It is set to limit after the first page and grows by
     * limit with each later page.
     */
    var offset = 0
        private set
    private val listItems = arrayListOf<TimelineModel.Data>()
    var userId: String? = ""
        private set
    /**
     * Taken from meta.total of the first page. If meta is null this stays null, and the load-more
     * check treats null as 0, so no further page is requested.
     */
    var total: Int? = 0
        private set
    private val binding: FragmentProfileTimelineBinding by viewBinding(CreateMethod.INFLATE)
    private val limit = 10

    override fun bindFragment(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View {
        return binding.root
    }

    /**
     * Order matters here: initExtras must run before getFeedActivity so the request carries the
     * user id, and initRecyclerView must run before getResponse and loadMore because both use the
     * lateinit adapter.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {

        initExtras()
        initSwipeRefresh()
        initRecyclerView()
        getFeedActivity()
        getResponse()
        loadMore()
    }

    private fun initExtras() {
        val extras = arguments
        // With no arguments or no "user_id" key this is null, and userId.toString() in the
        // requests then yields the text "null".
        userId = extras?.getString("user_id")
    }

    private fun getFeedActivity() {
        offset = 0
        // Code 1 matches the first-page branch of the observer below.
        viewModel.getFeedsActivity(1, userId.toString(), limit, offset)
    }

    private fun getResponse() {
        // -1: loading state, 0: error, 1: first page, 4: next page
        viewModel.response.observe(viewLifecycleOwner) {
            when (it.code) {
                0 -> {
                    log("Err", it.response as String)
                }

                1 -> {

                    val res: TimelineModel = it.response as TimelineModel
                    total = res.meta?.total
                    // This appends rather than replaces. refresh clears listItems before it asks
                    // for page one, so the first page starts from an empty list.
                    listItems.addAll(res.data as ArrayList<TimelineModel.Data>)
                    adapter.loadMore(false)
                    if (listItems.isEmpty()) binding.llEmpty.visibility = View.VISIBLE else binding.llEmpty.visibility = View.GONE
                    adapter.setDatas(listItems)
                    // This is fixed to limit no matter how many items arrived. With 7 items on the
                    // first page, the next request still starts at 10.
                    offset = limit

                }

                4 -> {
                    val res: TimelineModel = it.response as TimelineModel
                    // Each appended page moves the offset on by one page, for example from 10 to
                    // 20.
                    offset = offset.plus(limit)
                    adapter.setLoaded()
                    // The adapter and listItems get the same data, which keeps positions aligned
                    // for onClick.
                    adapter.addData(res.data as ArrayList<TimelineModel.Data>)
                    listItems.addAll(res.data as ArrayList<TimelineModel.Data>)
                }

                -1 -> {
                    // The response Boolean sets the swipe spinner only while adapter.getLoadMore()
                    // is false.
                    if (!adapter.getLoadMore()) {
                        val res = it.response as Boolean
                        if (res) isRefresh(true) else isRefresh(false)
                    }

                }
            }
        }
    }


    private fun initSwipeRefresh() {
        binding.incLSwipeRecyclerView.swipeRv.setOnRefreshListener {
            refresh()
            ImageZoomHelper.setZoom(binding.incLSwipeRecyclerView.swipeRv, true)
        }
    }

    private fun isRefresh(isRefreshing: Boolean) {
        binding.incLSwipeRecyclerView.swipeRv.isRefreshing = isRefreshing
    }


    private fun initRecyclerView() {
        adapter = TimelineAdapter(this)
        adapter.onClickListener = this
        val recyclerView = binding.incLSwipeRecyclerView.rvContent
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
    }

    /**
     * Clearing listItems, resetting offset and emptying the adapter before the request keeps the
     * code-1 branch from stacking the new first page onto stale items.
     */
    fun refresh() {
        listItems.clear()
        adapter.swipeRefresh(true)
        offset = 0
        adapter.setDatas(emptyList())
        viewModel.getFeedsActivity(1, userId.toString(), limit, offset)
    }

    override fun unbindFragment() {
    }

    override fun onDestroyView() {
        // The adapter is detached from the RecyclerView before the list and adapter are cleared,
        // so the view holds no reference to them.
        binding.incLSwipeRecyclerView.rvContent.adapter = null
        listItems.clear()
        adapter.clear()
        reclaimMemory()
        super.onDestroyView()
    }

    private fun loadMore() {
        // The callback fires from the adapter's scroll handling on rvContent.
        adapter.addSupportLoadMore(binding.incLSwipeRecyclerView.rvContent, 1) {

            // Asks for another page only while offset is below total. With total 25,
            // requests go out at offsets 10 and 20, and stop once offset reaches 30.
            if (offset < (total ?: 0)) {
                // The adapter is marked as loading before the request goes out.
                adapter.setLoading()
                viewModel.getFeedsActivity(
                    4,
                    userId.toString(),
                    limit,
                    offset
                )
            }
        }

    }


    override fun onClick(position: Int, type: Int) {
        // Position indexes listItems, so this relies on listItems matching the adapter's order.
        val data = listItems[position]
        when (type) {
            1 -> {
                // Toggle the like locally and send the matching request
                if (data.hasLike == true) {
                    listItems[position].hasLike = false
                    listItems[position].totalLike = listItems[position].totalLike?.minus(1)
                    // Unlike uses code 3 and like uses code 2. The response observer has no branch
                    // for either code, so the like count shown comes only from these local edits.
                    viewModel.unLikeFeeds(3, likesParam(data.id.toString()))
                } else {
                    viewModel.likeFeeds(2, likesParam(data.id.toString()))
                    listItems[position].hasLike = true
                    listItems[position].totalLike = listItems[position].totalLike?.plus(1)
                }
                // The "Like" payload lets the adapter rebind only the like part of the row.
                adapter.notifyItemChanged(position, "Like")

            }

            // Types 2 and 3 open the feed detail with status 1 and load_from 124; types 8 and 9
            // below use status 4 with no load_from.
            2, 3 -> {
                val intent = Intent(requireActivity(), DetailTimelineAct::class.java)
                intent.putExtra("feed", data)
                intent.putExtra("status", 1)
                intent.putExtra("load_from", 124)
                startActivity(intent)
            }
            8, 9 -> {
                val intent = Intent(requireActivity(), DetailTimelineAct::class.java)
                intent.putExtra("feed", data)
                intent.putExtra("status", 4)
                startActivity(intent)
            }
            10 -> {
                startActivity(
                    Intent(
                        requireActivity(),
                        BookDetailAct::class.java
                    )
                        .putExtra("book", data.book))
            }
            11 -> {
                val intent = Intent(
                    requireActivity(),
                    BookDetailAct::class.java
                )
                startActivity(intent.putExtra("book_id", data.review?.book?.id))
            }
            12 -> {
                val intent = Intent(
                    requireActivity(),
                    BookDetailAct::class.java
                )
                startActivity(intent.putExtra("book_id", data.book?.id))
            }
            13 -> {
                val intent = Intent(
                    requireActivity(),
                    AudioDetailStreamAct::class.java
                )
                startActivity(intent.putExtra("media_id", data.multimedia?.id))
            }
            14 -> {
                val intent = Intent(
                    requireActivity(),
                    VideoDetailAct::class.java
                )
                startActivity(intent.putExtra("media_id", data.multimedia?.id))
            }
            15, 16 -> {
                val intent = Intent(
                    requireActivity(),
                    ProfileAct::class.java
                )
                // Types 15 and 16 open the sender's profile, passing the id under the same
                // "user_id" key that initExtras reads.
                startActivity(intent.putExtra("user_id", data.sender?.id))
            }


        }
    }

    /**
     * This builds the body shared by the like and unlike requests. sender_id is read from
     * preferences and is an empty string when "user_id" is not stored.
     */
    private fun likesParam(itemId: String): JsonObject {
        val jsonObject = JsonObject()
        jsonObject.addProperty("object_type", "FEED")
        jsonObject.addProperty("object_id", itemId)
        jsonObject.addProperty("sender_type", "USER")
        jsonObject.addProperty("sender_id", PreferenceManager.getInstance().getString("user_id", ""))

        return jsonObject
    }

    companion object {
        /**
         * This sets no arguments, so userId stays null unless a caller supplies a bundle with
         * "user_id".
         */
        fun newInstance() : ProfileTimelineFragment {
            return ProfileTimelineFragment()
        }
    }
}
