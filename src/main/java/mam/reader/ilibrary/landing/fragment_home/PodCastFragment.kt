/*
 * Shows a paged list of audio multimedia entries and opens MoreAudioAct for a tapped entry. The
 * fetch methods call the shared LandingViewModel, and one observer in getResponse handles every
 * result by its code: 0 logs an error, 1 replaces the list with a first page, and 2 appends a
 * further page. The fields offset, limit and total hold the paging state that these handlers and
 * the load-more callback read and update. The first page is requested once in onResume. A swipe
 * refresh or an "AddRole" notification resets the list and requests it again.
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

import io.reactivex.disposables.CompositeDisposable

import mam.reader.ilibrary.audio.MoreAudioAct
import mam.reader.ilibrary.databinding.FragmentPodcastBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.landing.adapter.PodCastCategoryAdapter
import mam.reader.ilibrary.landing.viewmodel.LandingViewModel
import mam.reader.ilibrary.viewmodelfactory.ViewModelFactory

class PodCastFragment: BaseBindingFragment(), OnClickListener {

    companion object

    private val viewModel: LandingViewModel by viewModels{ ViewModelFactory.getInstance() }
    private lateinit var podCastCategoryAdapter: PodCastCategoryAdapter

    /**
     * Start index for the next request. It is set to limit once a first page arrives and grows by
     * limit for each appended page.
     */
    private var offset = 0
    private var limit = 4
    /**
     * Taken from the first page's meta and not reset by refresh. While it stays 0, the load-more
     * callback never requests a page.
     */
    private var total = 0
    /**
     * Set again in initView, so a recreated view fetches its first page in onResume.
     */
    private var firstLoad = true
    private val compositeDisposable = CompositeDisposable()
    private val binding: FragmentPodcastBinding by viewBinding(CreateMethod.INFLATE)

    override fun bindFragment(inflater: LayoutInflater, container: ViewGroup?): View {
        return binding.root
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        offset = 0
        firstLoad = true
        setupRecyclerView()
        initSwipeRefresh()
        getResponse()
        initNotify()
        loadMore()
    }

    /**
     * Both requests send the current offset and limit with type "audio". They differ only in the
     * leading argument, 1 for a first page and 2 for a further page.
     */
    private fun getMultimediaHomeList() = viewModel.getMultimediaHome(1, offset, limit, "audio")
    private fun getMultimediaHomeListMore() = viewModel.getMultimediaHome(2, offset, limit, "audio")

    override fun onClick(position: Int, viewId: Int) {
        // The position indexes the adapter's current list, and the entry is cast to
        // MultimediaModel.Data before it is passed on as the "audio_model" extra.
        val data = podCastCategoryAdapter.listData[position] as MultimediaModel.Data
        startActivity(Intent(activity, MoreAudioAct::class.java)
            .putExtra("audio_model", data)
        )
    }

    private fun setupRecyclerView() = with(binding) {
        podCastCategoryAdapter = PodCastCategoryAdapter()
        val layoutManager = LinearLayoutManager(lSwipeRecyclerView.rvContent.context)
        lSwipeRecyclerView.rvContent.layoutManager = layoutManager
        lSwipeRecyclerView.rvContent.adapter = podCastCategoryAdapter
        shimmerPodCastLayout.visibility = View.VISIBLE
        podCastCategoryAdapter.setOnClickListener(this@PodCastFragment)
    }

    private fun initSwipeRefresh() = with(binding) {
        lSwipeRecyclerView.swipeRv.setOnRefreshListener {
            // The adapter is told a refresh is underway before refresh() empties it. The
            // first-page handler turns this off again with swipeRefresh(false).
            podCastCategoryAdapter.swipeRefresh(true)
            refresh()
        }
    }

    private fun hideIsRefresh() = with(binding) {
        with(lSwipeRecyclerView.swipeRv){
            isRefreshing = false
        }
    }

    /**
     * Clears the list, shows the shimmer and resets offset to 0, so the next response with code 1
     * becomes the new first page.
     */
    private fun refresh(){
        hideIsRefresh()
        offset = 0
        binding.shimmerPodCastLayout.visibility = View.VISIBLE
        podCastCategoryAdapter.setDatas(emptyList())
        getMultimediaHomeList()
    }

    private fun getResponse() = viewModel.getResponse().observe(viewLifecycleOwner){
        when(it.code){
            0 -> {
                log("Err", it.response as String)
            }

            1 -> {
                val response = it.response as MultimediaModel
                // For an empty first page the old rows are kept and only the empty view is shown.
                // The shimmer is hidden in both branches.
                if (response.data?.isNotEmpty()!!) {
                    total = response.meta?.total!!
                    podCastCategoryAdapter.loadMore(false)
                    podCastCategoryAdapter.setDatas(response.data as ArrayList<MultimediaModel.Data>)

                    podCastCategoryAdapter.swipeRefresh(false)
                    // With limit 4 this sets offset to 4, so the first load-more request starts
                    // after the four rows just shown.
                    offset = limit
                    binding.vEmptyData.visibility = View.GONE

                } else {
                    binding.vEmptyData.visibility = View.VISIBLE
                }
                binding.shimmerPodCastLayout.visibility = View.GONE
            }

            2 -> {
                val response = it.response as MultimediaModel
                // Offset moves only when a page arrives, so each load-more request uses the offset
                // as it stood when it was sent. setLoaded ends the loading state that setLoading
                // began.
                offset += limit
                podCastCategoryAdapter.setLoaded()
                podCastCategoryAdapter.addData(response.data!!)
            }
        }
    }

    private fun loadMore() = with(binding) {
        lSwipeRecyclerView.rvContent.let { view ->
            podCastCategoryAdapter.addSupportLoadMore(view, 1) {
                // Paging stops once offset reaches total. With limit 4 and total 10, more pages are
                // requested at offsets 4 and 8, after which offset is 12 and no further request is
                // made.
                if (offset < total) {
                    podCastCategoryAdapter.setLoading()
                    getMultimediaHomeListMore()
                }
            }
        }
    }

    private fun initNotify() {
        compositeDisposable.getNotify { msg->
            when(msg.TAG) {
                "AddRole" -> refresh()
            }
        }
    }

    override fun onDestroy() {
        // Clearing again here also disposes subscriptions made after unbindFragment last ran.
        compositeDisposable.clear()
        super.onDestroy()
    }

    override fun onResume() {
        // The first page loads here only once per view, so returning to the fragment does not refetch.
        // Later reloads go through refresh().
        if (firstLoad){
            getMultimediaHomeList()
            firstLoad = false
        }
        super.onResume()
    }

    override fun unbindFragment() {
        // The getNotify subscription is tied to the view and is made again in initView.
        compositeDisposable.clear()
    }


}
