/*
 * Shows a paged list of achievements, with an info card that depends on whether any passing grades
 * exist. On setup, a passing-grade request (code 3) goes through PassingGradeGraphViewModel. When
 * it answers, the card is hidden if the list is empty, and the first achievement page (code 1) is
 * requested from TryOutViewModel. That page replaces the adapter data. Later pages (code 2) are
 * requested from a load-more button that appears when the scroll view reaches its bottom, and they
 * are appended. The fields isLoadMore, stopLoadMore, limit, offset and total hold the paging state
 * shared by the observers, the scroll listener and refresh().
 */
package mam.reader.ilibrary.achievement

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import androidx.activity.viewModels
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.core.utils.log
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.PassingGradeListQuery
import com.zalvivio.ilibrarycore.model.AchievementModel
import com.apollographql.apollo.api.Response
import kotlinx.coroutines.Job
import mam.reader.ilibrary.databinding.ActivityAchievementBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.landing.adapter.AchievementsAdapter
import mam.reader.ilibrary.landing.viewmodel.TryOutViewModel
import mam.reader.ilibrary.logactivity.DetailLogActivityAct
import mam.reader.ilibrary.passinggrade.PassingGradeAct
import mam.reader.ilibrary.passinggrade.viewmodel.PassingGradeGraphViewModel
import mam.reader.ilibrary.viewmodelfactory.ViewModelFactory
import mam.reader.ismspohuwato.R

class AchievementAct : BaseBindingActivity(), OnClickListener {

    companion object {
    }

    /**
     * Emits achievement responses tagged 1 for the first page and 2 for appended pages;
     * getResponse reads the tag to choose the branch.
     */
    private val tryOutViewModel: TryOutViewModel by viewModels { ViewModelFactory.getInstance() }

    private val binding: ActivityAchievementBinding by viewBinding(CreateMethod.INFLATE)

    private lateinit var achievementsAdapter: AchievementsAdapter

    private val passingGradeGraphViewModel: PassingGradeGraphViewModel by viewModels { ViewModelFactory.getInstance() }

    /**
     * True while a delayed next-page request is pending, so reaching the bottom again does not
     * bring the button back.
     */
    private var isLoadMore = false
    /**
     * Set once offset reaches total; after that the bottom check keeps the load-more button
     * hidden.
     */
    private var stopLoadMore = false
    /**
     * Page size. offset is the next row to request. With total 7, the first page moves offset to
     * 3, the next load uses 3 then moves it to 6, the next uses 6 then moves it to 9, and 9 >= 7
     * stops paging.
     */
    private var limit = 3
    private var offset = 0
    private var total = 0
    /**
     * Runs the delayed next-page request on the main thread; refresh() clears it.
     */
    private val loadMoreHandler = Handler(Looper.getMainLooper())

    override fun setLayout() = binding.root

    /**
     * setupRecyclerView runs before the observers are attached because both response branches
     * write into achievementsAdapter.
     */
    override fun setupUI(savedInstanceState: Bundle?) {
        val title = getString(R.string.label_achievement)
        setupToolbar(R.id.toolbar, true, title, R.color.white, 4f)
        setupSwipeRefresh()
        setupRecyclerView()
        getPassingGradeList()
        getResponse()
        initOnClick()
    }

    override fun statusBarColor(): Int = 0

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // let { true } discards the inflate result so the menu is shown.
        return menuInflater.inflate(R.menu.menu_achievement, menu).let { true }
    }


    /**
     * Home closes the screen and the menu item opens the log screen; both still fall through to
     * super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.menu_achievement -> startActivity(
                Intent(
                    this,
                    DetailLogActivityAct::class.java
                )
            )
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupSwipeRefresh() {
        binding.apply {
            swipeRv.setOnRefreshListener {
                refresh()
            }
        }
    }

    /**
     * Returns paging to its first-page state and restarts the passing-grade request, which then
     * requests the achievements again.
     */
    private fun refresh() {
        loading()
        binding.apply {
            // The swipe spinner is stopped at once because the shimmer layout shows the loading
            // state instead.
            swipeRv.isRefreshing = false
            shimmerAchievementLayout.visibility = View.VISIBLE
            // Dropping a pending load-more keeps an older page from being appended to the freshly
            // cleared list.
            loadMoreHandler.removeCallbacksAndMessages(null)
            isLoadMore = false
            offset = 0
            stopLoadMore = false
            achievementsAdapter.setDatas(emptyList())
            getPassingGradeList()
        }
    }

    private fun setupRecyclerView() {
        achievementsAdapter = AchievementsAdapter()
        binding.rvContent.apply {
            adapter = achievementsAdapter
            layoutManager = LinearLayoutManager(this@AchievementAct)
        }
        achievementsAdapter.setOnClickListener(this)
    }

    /**
     * Shares offset with the achievement paging, so it is requested with whatever offset is
     * current: 0 at setup and after refresh().
     */
    private fun getPassingGradeList() = passingGradeGraphViewModel.getPassingGradeList(3, limit, offset)

    private fun getAchievementList() = tryOutViewModel.getAchievementList(1, limit, offset)

    private fun getAchievementListMore() = tryOutViewModel.getAchievementList(2, limit, offset)

    private fun getResponse() {
        tryOutViewModel.response.observe(this) {
            // Code 0 carries an error message string; the other codes carry the typed response
            // named in each branch.
            when (it.code) {
                1 -> {
                    val result = it.response as AchievementModel
                    // Throws if meta or total is null.
                    total = result.meta?.total!!

                    if (result.data.isNotEmpty()) {
                        // Rows with no correctAnswers are dropped, but offset still advances by a
                        // full page, because it counts requested rows, not shown ones.
                        val filterData = result.data.filter { data ->
                            data.correctAnswers != null
                        }
                        achievementsAdapter.setDatas(ArrayList(filterData))
                        offset = limit
                        loadingDone()
                    } else {
                        // An empty first page leaves offset at 0 and shows the empty-state view.
                        loadingDoneWithEmptyData()
                    }
                    // Sets up or stops paging from the new total and offset.
                    loadMore()
                    loadingPagination(false)
                }
                2 -> {
                    val result = it.response as AchievementModel
                    // Advances by one page whatever the size of the returned or filtered data.
                    offset += limit
                    achievementsAdapter.setLoaded()
                    isLoadMore = false
                    val filterData = result.data.filter { data ->
                        data.correctAnswers != null
                    }
                    achievementsAdapter.addData(ArrayList(filterData))
                    loadMore()
                    loadingPagination(false)
                }

                // In this observer, code 3 only hides the card; it does not start the achievement
                // request.
                3 -> {
                    val response = it.response as Response<PassingGradeListQuery.Data>
                    val dataResult = response.data!!.allPassingGradesList.data
                    if (dataResult.isEmpty()) {
                        binding.apply {
                            cvImportantInfo.visibility = View.GONE
                        }
                    }
                }
                0 -> {
                    log("Err", it.response as String)
                }
            }
        }


        passingGradeGraphViewModel.response.observe(this) {
            when (it.code) {
                3 -> {
                    val response = it.response as Response<PassingGradeListQuery.Data>
                    val dataResult = response.data!!.allPassingGradesList.data
                    if (dataResult.isEmpty()) {
                        binding.apply {
                            cvImportantInfo.visibility = View.GONE
                        }
                    }
                    // Achievements are requested only after the passing-grade answer, so the two
                    // loads run in sequence; a code 0 error here leaves the achievement list
                    // unrequested.
                    getAchievementList()
                }
                0 -> {
                    log("Err", it.response as String)
                }
            }
        }
    }

    private fun initOnClick() {
        binding.apply {
            tvImportantInfoDesc.setOnClickListener { }
            // Closes this screen.
            btnChoosePackage.setOnClickListener { finish() }
            tvImportantInfoDesc.setOnClickListener {
                startActivity(
                    Intent(
                        this@AchievementAct,
                        PassingGradeAct::class.java
                    )
                )
            }
            cvImportantInfo.setOnClickListener {
                startActivity(
                    Intent(
                        this@AchievementAct,
                        PassingGradeAct::class.java
                    )
                )
            }
        }
    }

    /**
     * Toggles the spinner shown while a next page is loading.
     */
    private fun loadingPagination(loading: Boolean) {
        if (loading) {
            binding.incPbLoadMore.root.visibility = View.VISIBLE
        } else {
            binding.incPbLoadMore.root.visibility = View.GONE
        }
    }

    private fun loadMore() {
        // Fewer rows in total than one page means there is nothing more to page through, so the
        // button is hidden and no scroll listener is set.
        if (total < limit) {
            binding.incBtnLoadMore.flBtnLoadMore.visibility = View.GONE
        } else if (offset >= total) {
            // The scroll listener set earlier stays attached, but from now on its bottom check
            // sees stopLoadMore and hides the button.
            stopLoadMore = true
        } else if (!stopLoadMore) {
            // Each call sets the scroll and click listeners again, replacing the previous ones
            // rather than adding more.
            stopLoadMore = false

            binding.apply {
                nsvContent.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                    if (scrollY > oldScrollY) {
                        log("SCROLL", "Scroll DOWN")
                        // Scrolling down hides a visible button with a slide-down animation.
                        if (incBtnLoadMore.flBtnLoadMore.visibility == View.VISIBLE) {
                            val topSlideDown = AnimationUtils.loadAnimation(this@AchievementAct, R.anim.slide_down)
                            incBtnLoadMore.flBtnLoadMore.startAnimation(topSlideDown)
                            incBtnLoadMore.flBtnLoadMore.visibility = View.GONE
                        }
                    }
                    if (scrollY == 0) {
                        log("SCROLL", "TOP SCROLL")
                    }
                    // The bottom is reached when scrollY equals content height minus viewport
                    // height. For example, a 2400 px child in a 1600 px view is at the bottom at
                    // 800.
                    if (scrollY == (v.getChildAt(0).measuredHeight - v.measuredHeight)) {
                        log("SCROLL", "BOTTOM SCROLL")
                        // The button appears only when there is more than one page, paging is not
                        // stopped, no request is pending and the list has rows.
                        if (total > limit && !stopLoadMore && !isLoadMore) {
                            if (!achievementsAdapter.getListData().isEmpty()) {
                                val topSlideUp = AnimationUtils.loadAnimation(this@AchievementAct, R.anim.slide_up)
                                binding.apply {
                                    incBtnLoadMore.flBtnLoadMore.visibility = View.VISIBLE
                                    incBtnLoadMore.flBtnLoadMore.startAnimation(topSlideUp)
                                }
                            } else incBtnLoadMore.flBtnLoadMore.visibility = View.GONE
                        } else incBtnLoadMore.flBtnLoadMore.visibility = View.GONE
                    }
                })
                incBtnLoadMore.flBtnLoadMore.setOnClickListener {
                    // Scrolls to the last row, swaps the button for the spinner and marks a
                    // request pending, then asks for the next page after 3000 ms.
                    rvContent.smoothScrollToPosition(achievementsAdapter.getListData().size - 1)
                    incBtnLoadMore.flBtnLoadMore.visibility = View.GONE
                    loadingPagination(true)
                    isLoadMore = true
                    loadMoreHandler.postDelayed(kotlinx.coroutines.Runnable {
                        getAchievementListMore()
                    }, 3000)
                }
            }
        }
    }

    /**
     * Hides the list behind the shimmer placeholder; loadingDone reverses this.
     */
    private fun loading() {
        binding.apply {
            swipeRv.visibility = View.GONE
            shimmerAchievementLayout.visibility = View.VISIBLE
        }
    }

    private fun loadingDone() {
        binding.apply {
            swipeRv.visibility = View.VISIBLE
            shimmerAchievementLayout.visibility = View.GONE
        }
    }

    /**
     * Shows the empty-state view in place of the shimmer; swipeRv's visibility is left as it is.
     */
    private fun loadingDoneWithEmptyData() {
        binding.apply {
            nsvEmptyData.visibility = View.VISIBLE
            shimmerAchievementLayout.visibility = View.GONE
        }
    }

    override fun onClick(data: Int, position: Int) {
    }
}
