/*
 * Shows a paged list of video multimedia entries with pull-to-refresh and loading on scroll.
 * Requests go through LandingViewModel.getMultimediaHome, and every result comes back on the
 * single response LiveData, where a code tells a first page from a following page or an error. The
 * fields offset and total hold the paging position shared by the request methods, the observer and
 * the scroll callback. initView builds the adapter before anything reads it, and the first page is
 * fetched on resume. A swipe or an "AddRole" notification resets paging and reloads.
 */
package mam.reader.ilibrary.landing.fragment_home

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.utils.getNotify
import com.zalvivio.core.utils.log
import com.zalvivio.core.view.BaseBindingFragment
import com.zalvivio.ilibrarycore.model.MultimediaModel
import com.zalvivio.ilibrarycore.model.MultimediaModel.Data
import io.reactivex.disposables.CompositeDisposable
import mam.reader.ilibrary.databinding.FragmentVlogBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.landing.adapter.VLogCategoryAdapter
import mam.reader.ilibrary.landing.viewmodel.LandingViewModel
import mam.reader.ilibrary.video.MoreVideoAct
import mam.reader.ilibrary.viewmodelfactory.ViewModelFactory

class VLogFragment : BaseBindingFragment(), OnClickListener {

    /**
     * The model is scoped to this fragment, so its response LiveData outlives a recreated view
     * while the fragment instance lives.
     */
    private val viewModel: LandingViewModel by viewModels { ViewModelFactory.getInstance() }
    private val binding: FragmentVlogBinding by viewBinding(CreateMethod.INFLATE)
    /**
     * Start index of the next page to request. After the first page it equals limit, and it grows
     * by limit with each page added.
     */
    private var offset = 0
    /**
     * Item count taken from the first page's meta. The scroll callback uses it as the upper bound.
     */
    private var total = 0
    private lateinit var vLogCategoryAdapter: VLogCategoryAdapter
    private var limit = 3
    private var firstLoad = true
    private val compositeDisposable = CompositeDisposable()

    override fun bindFragment(inflater: LayoutInflater, container: ViewGroup?): View = binding.root

    override fun unbindFragment() {
        // The getNotify subscription is tied to the view and is made again in initView.
        compositeDisposable.clear()
    }

    /**
     * Fields are reset because the fragment instance can outlive its view, so a recreated view
     * starts again from the first page. The adapter is created first because the observer, refresh
     * and scroll callbacks all use the lateinit field.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        offset = 0
        firstLoad = true
        setupRecyclerView()
        initSwipeRefresh()
        getResponse()
        initNotify()
        loadMore()
    }

    override fun onResume() {
        // The first page is fetched on the first resume of each view only. Later reloads come from
        // swipe-to-refresh or the "AddRole" notification.
        if (firstLoad) {
            getMultimediaHomeList()
            firstLoad = false
        }
        super.onResume()
    }

    private fun getMultimediaHomeList() = viewModel.getMultimediaHome(1, offset, limit, "video")

    private fun getMultimediaHomeListMore() = viewModel.getMultimediaHome(2, offset, limit, "video")

    /**
     * value is ignored. Every click opens MoreVideoAct with the tapped item, cast to Data, under
     * the "video_model" extra.
     */
    override fun onClick(position: Int, value: Int) {
        when (value) {
            else -> startActivity(Intent(activity, MoreVideoAct::class.java)
                .putExtra("video_model", (vLogCategoryAdapter.listData[position] as Data)))
        }
    }

    private fun setupRecyclerView() {
        vLogCategoryAdapter = VLogCategoryAdapter()
        binding.lSwipeRecyclerView.rvContent.layoutManager =
            LinearLayoutManager(binding.lSwipeRecyclerView.rvContent.context)
        binding.lSwipeRecyclerView.rvContent.adapter = vLogCategoryAdapter
        binding.shimmerVLogLayout.visibility = View.VISIBLE
        vLogCategoryAdapter.setOnClickListener(this)
    }

    private fun initSwipeRefresh() {
        binding.lSwipeRecyclerView.swipeRv.setOnRefreshListener {
            vLogCategoryAdapter.swipeRefresh(true)
            refresh()
        }
    }

    private fun hideIsRefresh() {
        binding.lSwipeRecyclerView.swipeRv.isRefreshing = false
    }

    /**
     * Clears the list and shows the shimmer, then requests from offset 0. The swipe spinner is
     * hidden at once, not when the response arrives.
     */
    private fun refresh() {
        hideIsRefresh()
        offset = 0
        binding.shimmerVLogLayout.visibility = View.VISIBLE
        vLogCategoryAdapter.setDatas(emptyList())
        getMultimediaHomeList()
    }

    private fun getResponse() {
        viewModel.response.observe(viewLifecycleOwner) {
            // 0: error, 1: first page, 2: next page
            when (it.code) {
                0 -> {
                    log("Err", it.response as String)
                    vLogCategoryAdapter.setLoaded()
                    binding.shimmerVLogLayout.visibility = View.GONE
                }
                1 -> {
                    val response = it.response as MultimediaModel
                    if (response.data?.isNotEmpty()!!) {
                        total = response.meta?.total!!
                        vLogCategoryAdapter.loadMore(false)
                        vLogCategoryAdapter.setDatas(response.data as ArrayList<Data>)
                        vLogCategoryAdapter.swipeRefresh(false)
                        // The first page covered items 0 to limit-1, so with limit 3 the next
                        // request starts at 3.
                        offset = limit
                        binding.vEmptyData.visibility = View.GONE
                    } else {
                        binding.vEmptyData.visibility = View.VISIBLE
                    }
                    binding.shimmerVLogLayout.visibility = View.GONE
                }
                2 -> {
                    val response = it.response as MultimediaModel
                    // Offset moves on only once a page has arrived, for example from 3 to 6.
                    offset += limit
                    vLogCategoryAdapter.setLoaded()
                    vLogCategoryAdapter.addData(response.data!!)
                }
            }
        }
    }

    private fun loadMore(){
        vLogCategoryAdapter.addSupportLoadMore(binding.lSwipeRecyclerView.rvContent, 1) {
            // More pages are requested only while offset < total. With total 7, requests are made
            // at offsets 3 and 6, and none at 9.
            if (offset < total) {
                vLogCategoryAdapter.setLoading()
                getMultimediaHomeListMore()
            }
        }
    }

    private fun initNotify() {
        // The subscription is kept in compositeDisposable so that unbinding the view or destroying
        // the fragment ends it.
        getNotify(compositeDisposable) {
            if (it.TAG == "AddRole") refresh()
        }
    }

    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }

    companion object

}
