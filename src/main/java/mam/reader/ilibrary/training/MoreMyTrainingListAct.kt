/*
 * Shows a paged list of the user's training tickets and opens a ticket's detail screen when one is
 * tapped. setupUI wires up pull-to-refresh, builds the adapter, requests the first page,
 * subscribes to the view model's ticket response and then turns on scroll-triggered loading. Each
 * response carries a code that decides whether the adapter's list is replaced or extended. offset
 * and total are shared between the observer and the load-more callback and decide whether another
 * page is requested.
 */
package mam.reader.ilibrary.training

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.app.MocoApp
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.core.utils.log
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.ScheduleHelperModel
import com.zalvivio.ilibrarycore.model.TrainingModel
import mam.reader.ilibrary.databinding.ActivityMoreMyTrainingBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.landing.adapter.MoreTrainingAdapter
import mam.reader.ilibrary.landing.viewmodel.LandingViewModel
import mam.reader.ilibrary.viewmodelfactory.ViewModelFactory
import mam.reader.ismspohuwato.R

class MoreMyTrainingListAct : BaseBindingActivity(),
    SwipeRefreshLayout.OnRefreshListener, OnClickListener {

    private val binding: ActivityMoreMyTrainingBinding by viewBinding(CreateMethod.INFLATE)
    private val viewModel by viewModels<LandingViewModel> { ViewModelFactory.getInstance() }
    private lateinit var adapter: MoreTrainingAdapter
    private lateinit var schedule: ScheduleHelperModel
    /**
     * Page size for next-page requests and the step that offset advances by; only this class can
     * change it.
     */
    var limit: Int = 10
        private set
    /**
     * Ticket count from the meta of a first-page response; it is null when that response has no
     * meta, which the load-more check treats as 0.
     */
    var total: Int? = 0
        private set
    /**
     * Count of tickets already requested: 10 after the first page, then growing by limit with each
     * next page.
     */
    private var offset: Int = 0

    override fun setLayout(): View {
        return binding.root
    }

    override fun setupUI(savedInstanceState: Bundle?) {
        val title: String = getString(R.string.title_your_ticket)
        setupToolbar(R.id.toolbar, true, title, R.color.white, 4f)
        binding.incRvMyTrainingList.swipeRv.setOnRefreshListener(this)
        setupRecyclerView()
        getTrainingList()
        getResponse()
        // loadMore reads the lateinit adapter, so it must run after setupRecyclerView.
        loadMore()
    }

    override fun statusBarColor(): Int {
        return 0
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the toolbar's home button closes the screen, and every item is still passed on to
        // the superclass.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupRecyclerView() {
        adapter = MoreTrainingAdapter()
        with(binding.incRvMyTrainingList.rvContent) {
            layoutManager = LinearLayoutManager(this@MoreMyTrainingListAct)
            adapter = this@MoreMyTrainingListAct.adapter
        }
        adapter.setOnClickListener(this)
    }

    override fun onClick(position: Int, id: Int) {
        // The cast expects the entry at position to be a TrainingModel.Data; any other item type
        // throws ClassCastException.
        val data = adapter.listData[position] as TrainingModel.Data
        schedule = ScheduleHelperModel(data.id, data.status, 2020)
        // The target activity, the ticket's detail, is started by class name; it takes the schedule
        // id as "ticket_training_id".
        val intent = Intent().setClassName(
            MocoApp.appContext,
            "mam.reader.ilibrary.training.DetailTrainingTicketAct"
        ).putExtra("ticket_training_id", schedule.id)
        // load_from is added only when the schedule has one, so otherwise the detail screen gets
        // no such extra.
        if (schedule.loadFrom != null) {
            intent.putExtra("load_from", schedule.loadFrom!!)
        }
        intent.putExtra("schedule_id", schedule.id)
        intent.putExtra("status", schedule.status)
        startActivity(intent)
    }

    private fun getTrainingList() {
        isRefresh(true)
        // Code 1 marks a first-page request, so the observer replaces the adapter's data with its
        // response.
        viewModel.getTrainingTicketList(1, 10, offset)
    }

    private fun getResponse() {
        viewModel.responseTrainingTicket.observe(this) { request: ResponseHelper ->
            // 0: error, 1: first page loaded, 2: next page loaded
            when (request.code) {
                0 -> {
                    // offset is left unchanged on error, so a later scroll retries the same page
                    // once the adapter leaves its loading state.
                    log("Err", request.response as String)
                    isRefresh(false)
                    adapter.setLoaded()
                }
                1 -> {
                    val response = request.response as TrainingModel
                    total = response.meta?.total
                    response.data?.let { adapter.setDatas(it) }
                    adapter.loadMore(false)
                    isRefresh(false)
                    adapter.swipeRefresh(false)
                    // Set rather than added, because a first page always starts at zero; the next
                    // request then begins right after its 10 items.
                    offset = limit
                }
                2 -> {
                    val response = request.response as TrainingModel
                    // offset advances before the items are added, so after this page at 10 the
                    // next request asks for 20.
                    offset += limit
                    adapter.setLoaded()
                    adapter.addData(response.data as ArrayList<TrainingModel.Data>)
                }
            }
        }
    }

    private fun isRefresh(isRefresh: Boolean) {
        binding.incRvMyTrainingList.swipeRv.isRefreshing = isRefresh
    }

    override fun onRefresh() {
        isRefresh(true)
        // offset is reset before the request, so the first page starts at zero and paging restarts
        // through the code 1 path.
        offset = 0
        getTrainingList()
    }

    private fun loadMore() {
        adapter.addSupportLoadMore(
            binding.incRvMyTrainingList.rvContent,
            1
        ) {
            // Requests continue while offset is below total. With total 25, offsets 10 and
            // 20 are requested, and 30 stops further loading.
            if (offset < (total ?: 0)) {
                // The adapter is marked as loading before the request and stays so until setLoaded
                // runs in the code 0 or 2 branch.
                adapter.setLoading()
                viewModel.getTrainingTicketList(2, limit, offset)
            }
        }
    }

    companion object {}
}
