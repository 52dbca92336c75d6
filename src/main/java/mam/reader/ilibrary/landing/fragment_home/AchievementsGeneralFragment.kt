/*
 * Shows a paged list of achievements, loading the first page on the first resume and later pages
 * when the user taps a load-more button at the bottom of the scroll view. Requests go through
 * TryOutViewModel, and one observer of its response LiveData branches on the code field: first
 * page, next page, or error message. The fields limit, offset, total, isLoadMore and stopLoadMore
 * are shared paging state. refresh resets them, the observer advances them, and loadMore reads
 * them to decide whether the button may appear.
 */
package mam.reader.ilibrary.landing.fragment_home

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.utils.getNotify
import com.zalvivio.core.utils.log
import com.zalvivio.core.utils.toast
import com.zalvivio.core.view.BaseBindingFragment
import com.zalvivio.ilibrarycore.model.AchievementModel
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.Job
import mam.reader.ilibrary.databinding.FragmentAchievementsGeneralBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.landing.adapter.AchievementsAdapter
import mam.reader.ilibrary.landing.viewmodel.TryOutViewModel
import mam.reader.ilibrary.logactivity.DetailLogActivityAct
import mam.reader.ilibrary.passinggrade.PassingGradeAct
import mam.reader.ilibrary.viewmodelfactory.ViewModelFactory
import mam.reader.ismspohuwato.R

class AchievementsGeneralFragment : BaseBindingFragment(), OnClickListener {
    private lateinit var achievementsAdapter: AchievementsAdapter

    /**
     * limit is the page size, offset is where the next request starts, and total comes from the
     * server's meta on each first-page response.
     */
    private var limit = 3
    private var offset = 0
    private var total = 0
    /**
     * True from the load-more tap until a code 2 or code 0 response arrives; while it is set,
     * reaching the bottom keeps the button hidden.
     */
    private var isLoadMore: Boolean = false
    /**
     * Set once offset reaches total so no further scroll listener is installed; only refresh
     * clears it.
     */
    private var stopLoadMore: Boolean = false

    /**
     * Makes onResume request the first page once per fragment instance; later reloads go through
     * refresh.
     */
    private var firstLoad = true
    /**
     * Every call through this uses ?., so page-switch and scroll events are dropped while it is
     * null.
     */
    private var childHomePageListener: ChildHomePageListener? = null

    private val tryOutViewModel: TryOutViewModel by viewModels {
        ViewModelFactory.getInstance()
    }

    /**
     * Returns the root of the binding inflated lazily by the delegate declared further down.
     */
    override fun bindFragment(inflater: LayoutInflater, container: ViewGroup?): View {
        return binding.root
    }

    /**
     * Holds the notification subscription made in initNotify; unbindFragment clears it.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * setupRecyclerView must run before any response or refresh, because both use the lateinit
     * adapter.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        setupSwipeRefresh()
        setupRecyclerView()
        getResponse()
        initOnClick()
        initNotify()
    }

    private fun setupSwipeRefresh() {
        binding.swipeRv.setOnRefreshListener {
            refresh()
        }
    }

    /**
     * Hides the list behind the shimmer, stops the swipe spinner, rewinds paging and empties the
     * adapter before asking for page one again.
     */
    private fun refresh() {
        loading()
        binding.swipeRv.isRefreshing = false
        binding.shimmerAchievementLayout.visibility = View.VISIBLE
        offset = 0
        stopLoadMore = false
        achievementsAdapter.setDatas(emptyList())
        getAchievementList()
    }

    private fun setupRecyclerView() {
        achievementsAdapter = AchievementsAdapter()
        binding.rvContent.adapter = achievementsAdapter
        binding.rvContent.layoutManager = LinearLayoutManager(requireActivity())
        achievementsAdapter.setOnClickListener(this)

    }

    /**
     * The first argument, 1 here and 2 below, matches the codes the observer in getResponse
     * branches on.
     */
    private fun getAchievementList(): Job {
        return tryOutViewModel.getAchievementList(1, limit, offset)
    }

    private fun getAchievementListMore(): Job {
        return tryOutViewModel.getAchievementList(2, limit, offset)
    }

    private fun getResponse() {
        tryOutViewModel.response.observe(viewLifecycleOwner) {
            // 0: failure message, 1: first page loaded, 2: next page loaded
            when (it.code) {
                1 -> {
                    val response = it.response as AchievementModel
                    // The !! throws if the response has no meta or no total.
                    total = response.meta?.total!!
                    // Items with null correctAnswers are dropped, but offset still advances by a
                    // full page. Example: 3 items with one null leaves 2 in the adapter and offset
                    // 3, so loadMore sees 2 < 3 and hides the button.
                    if(response.data.isNotEmpty()) {
                        val currentList = ArrayList<AchievementModel.Achievement>()
                        for (i in response.data) {
                            if(i.correctAnswers != null) {
                                currentList.add(i)
                            }
                        }
                        achievementsAdapter.setDatas(currentList)
                        offset = limit
                        loadingDone()
                    }else{
                        // offset stays 0 and the empty-data view is shown; swipeRv visibility is
                        // left unchanged.
                        loadingDoneWithEmptyData()
                    }
                    // Runs for empty and non-empty pages alike so the load-more state always
                    // matches the adapter.
                    loadMore()
                    loadingPagination(false)
                }
                2 -> {
                    val response = it.response as AchievementModel
                    // Each following page moves offset by limit, e.g. 3 after the first page, then
                    // 6, then 9.
                    offset += limit
                    achievementsAdapter.setLoaded()
                    isLoadMore = false

                    val currentList = ArrayList<AchievementModel.Achievement>()
                    for (i in response.data) {
                        if(i.correctAnswers != null) {
                            currentList.add(i)
                        }
                    }
                    achievementsAdapter.addData(currentList)
                    loadMore()
                    loadingPagination(false)
                }

                0 -> {
                    // A code 0 response carries its message as a String. Clearing isLoadMore lets
                    // the button appear again at the bottom.
                    toast(requireActivity(), it.response as String)
                    isLoadMore = false
                    loadingPagination(false)
                }
            }
        }
    }

    private fun initOnClick() {
        binding.ivNext.setOnClickListener {
            startActivity(Intent(requireActivity(), DetailLogActivityAct::class.java))
        }

        binding.tvHistoryActivity.setOnClickListener {
            startActivity(Intent(requireActivity(), DetailLogActivityAct::class.java))
        }

        binding.tvImportantInfoDesc.setOnClickListener {

        }

        binding.btnChoosePackage.setOnClickListener {
            // The argument 4 is passed as is to the listener.
            childHomePageListener?.onSwitchPage(4)
        }

        // A view keeps one click listener, so this replaces the empty one set above.
        binding.tvImportantInfoDesc.setOnClickListener {
            startActivity(Intent(requireActivity(), PassingGradeAct::class.java))
        }

        binding.cvImportantInfo.setOnClickListener {
            startActivity(Intent(requireActivity(), PassingGradeAct::class.java))
        }
    }

    private fun loadingPagination(loading: Boolean) {
        if(loading){
            binding.incPbLoadMore.root.visibility = View.VISIBLE
        }else{
            binding.incPbLoadMore.root.visibility = View.GONE
        }
    }

    private fun loadingDoneWithEmptyData() {
        binding.nsvEmptyData.visibility = View.VISIBLE
        binding.shimmerAchievementLayout.visibility = View.GONE
    }

    /**
     * With fewer than limit items the button is hidden outright. Otherwise the scroll listener and
     * button handler are installed again on each call, unless paging has stopped.
     */
    private fun loadMore() {
        if (achievementsAdapter.listData.size < limit) {
            binding.incBtnLoadMore.flBtnLoadMore.visibility = View.GONE
        } else {
            // Paging stops once offset reaches total; with total 7 and limit 3, offsets 3 and
            // 6 still load, and 9 stops.
            if (offset >= total || stopLoadMore) {
                stopLoadMore = true
            } else {
                stopLoadMore = false
                binding.nsvContent.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->

                    //Down
                    if (scrollY > oldScrollY) {
                        log("SCROLL", "Scroll DOWN")
                        if (binding.incBtnLoadMore.flBtnLoadMore.visibility == View.VISIBLE) {
                            val animation: Animation = AnimationUtils.loadAnimation(
                                requireActivity(),
                                R.anim.slide_down
                            )
                            binding.incBtnLoadMore.flBtnLoadMore
                                .startAnimation(animation)
                            binding.incBtnLoadMore.flBtnLoadMore.visibility = View.GONE
                        }
                        childHomePageListener?.onScrollUp()
                    }
                    //Up
                    if (scrollY < oldScrollY) {
                        log("SCROLL", "Scroll UP")
                        childHomePageListener?.onScrollDown()
                    }

                    //Top
                    if (scrollY == 0) {
                        log("SCROLL", "TOP SCROLL")
                    }

                    //Bot
                    if (scrollY == v.getChildAt(0).measuredHeight - v.measuredHeight) {
                        log("SCROLL", "BOTTOM SCROLL")
                        // The button slides up only when total exceeds one page, paging has not
                        // stopped, the list has items and no request is pending.
                        if (total > limit && !stopLoadMore) {
                            if(achievementsAdapter.listData.isNotEmpty() && !isLoadMore) {
                                val animation: Animation = AnimationUtils.loadAnimation(
                                    requireActivity(),
                                    R.anim.slide_up
                                )
                                binding.incBtnLoadMore.flBtnLoadMore.visibility = View.VISIBLE
                                binding.incBtnLoadMore.flBtnLoadMore.startAnimation(animation)
                            }else{
                                binding.incBtnLoadMore.flBtnLoadMore.visibility = View.GONE
                            }
                        } else {
                            binding.incBtnLoadMore.flBtnLoadMore.visibility = View.GONE
                        }
                    }
                })

                binding.incBtnLoadMore.flBtnLoadMore.setOnClickListener {
                    // Scrolls to the last item, swaps the button for the progress bar and marks a
                    // request pending before fetching the next page.
                    binding.rvContent.smoothScrollToPosition(achievementsAdapter.listData.size - 1)
                    binding.incBtnLoadMore.flBtnLoadMore.visibility = View.GONE

                    loadingPagination(true)
                    isLoadMore = true

                    // The next-page request is posted 3000 ms later on the main thread.
                    Handler(Looper.getMainLooper()).postDelayed({
                        getAchievementListMore()
                    }, 3000)
                }
            }
        }
    }

    override fun unbindFragment() {
        compositeDisposable.clear()
    }

    /**
     * Runs the first fetch before super.onResume, and only on the first resume.
     */
    override fun onResume() {
        if (firstLoad) {
            getAchievementList()
            firstLoad = false
        }
        super.onResume()
    }

    /**
     * The body is empty, so clicks on adapter items have no effect.
     */
    override fun onClick(position: Int, action: Int) {

    }

    /**
     * While loading, the list is hidden and the shimmer placeholder is shown.
     */
    private fun loading() {
        binding.swipeRv.visibility = View.GONE
        binding.shimmerAchievementLayout.visibility = View.VISIBLE
    }

    private fun loadingDone() {
        binding.swipeRv.visibility = View.VISIBLE
        binding.shimmerAchievementLayout.visibility = View.GONE
    }

    /**
     * The delegate inflates the binding on first access, so the earlier uses of binding resolve at
     * run time.
     */
    private val binding: FragmentAchievementsGeneralBinding by viewBinding(CreateMethod.INFLATE)

    private fun initNotify() {
        getNotify(compositeDisposable) {
            // Only the try_out_quiz_finish tag reacts, by reloading from the first page; every
            // other tag is ignored.
            when (it.TAG) {
                "try_out_quiz_finish" -> {
                    refresh()
                }
                else -> {

                }
            }
        }
    }

    companion object {
    }
}
