/*
 * Shows a paged, pull-to-refresh list of the participants of one training and opens a profile
 * screen when a row is tapped. setupUI reads the training id, builds the adapter, requests the
 * first page, then attaches one observer to the view model's response stream and registers the
 * load-more callback. Each request passes code 1 (first page) or 2 (next page), matching the codes
 * the observer uses to choose between replacing the list and appending to it. The offset and total
 * fields are shared between that observer and the load-more callback, and together they decide
 * when paging stops.
 */
package mam.reader.ilibrary.training

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.utils.toast
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.ScheduleStudentModel
import mam.reader.ilibrary.databinding.ActivityMoreParticipantTrainingBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.profile.ProfileAct
import mam.reader.ilibrary.training.adapter.TrainingMoreParticipantAdapter
import mam.reader.ilibrary.training.viewmodel.TrainingViewModel
import mam.reader.ilibrary.viewmodelfactory.ViewModelFactory
import mam.reader.ismspohuwato.R

class MoreTrainingParticipantAct : BaseBindingActivity(), OnClickListener {
    private lateinit var trainingMoreParticipantAdapter: TrainingMoreParticipantAdapter
    /**
     * Page size sent with every request, and also the step by which offset advances.
     */
    private var limit: Int = 10
    /**
     * Start position of the next request: reset to 0 on refresh, set to limit after the first
     * page, then raised by limit after each further page.
     */
    private var offset: Int = 0
    /**
     * Stays 0 until a non-empty first page arrives, so the load-more check offset < total fails
     * and no further pages are requested before then.
     */
    private var total: Int = 0

    /**
     * Stays empty when the intent carries no training_id extra.
     */
    private var trainingId: String? = ""

    private val trainingViewModel: TrainingViewModel by viewModels { ViewModelFactory.getInstance() }
    private val binding: ActivityMoreParticipantTrainingBinding by viewBinding(CreateMethod.INFLATE)

    override fun setLayout(): View {
        return binding.root
    }

    override fun setupUI(bundle: Bundle?) {
        setupToolbar(R.id.toolbar, true, "Partisipan", R.color.white, 4f)
        initExtras()
        setupSwipeRefresh()
        setupRecyclerView()
        getTrainingParticipantList()
        getResponse()
        // Must run after setupRecyclerView, because it uses the lateinit adapter.
        loadMore()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Closes the screen on the toolbar's up arrow, but still hands the item to super.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun initExtras() {
        if (intent.hasExtra("training_id")) {
            trainingId =
                intent.getStringExtra("training_id")
        }
    }

    private fun setupSwipeRefresh() {
        binding.incRvParticipantTraining.swipeRv.setOnRefreshListener {
            // Restarting at offset 0 with a code 1 request makes the observer replace the list
            // through setDatas instead of appending to it.
            offset = 0
            getTrainingParticipantList()
        }
    }

    private fun setupRecyclerView() {
        trainingMoreParticipantAdapter = TrainingMoreParticipantAdapter()
        binding.incRvParticipantTraining.rvContent.run {
            layoutManager = LinearLayoutManager(this@MoreTrainingParticipantAct)
            adapter = trainingMoreParticipantAdapter
        }
        trainingMoreParticipantAdapter.setOnClickListener(this)
    }

    /**
     * Code 1 request; when called from setupUI or a refresh, offset is 0.
     */
    private fun getTrainingParticipantList() = trainingViewModel.getScheduleStudentList(
        1,
        trainingId.toString(),
        limit,
        offset
    )

    /**
     * Code 2 request, using the offset already advanced by the previous response.
     */
    private fun getTrainingParticipantListMore() = trainingViewModel.getScheduleStudentList(
        2,
        trainingId.toString(),
        limit,
        offset
    )

    // Codes: -1 refresh state, 0 error message, 1 first page, 2 next page
    private fun getResponse() {
        trainingViewModel.response.observe(this) {
            when (it.code) {
                -1 -> {
                    // For code -1 the payload is a Boolean that drives the refresh spinner.
                    binding.incRvParticipantTraining.swipeRv.isRefreshing = it.response as Boolean
                }

                1 -> {
                    with(it.response as ScheduleStudentModel) {
                        // An empty first page leaves the shown list, total and offset unchanged.
                        if (data.isNotEmpty()) {
                            // The !! throws if meta or its total is null.
                            total = meta?.total!!
                            trainingMoreParticipantAdapter.run {
                                loadMore(false)
                                swipeRefresh(false)
                                setDatas(data)
                            }
                            // The next page starts right after the first one, for example at 10
                            // when limit is 10.
                            offset = limit
                        }
                    }
                }

                2 -> {
                    with(it.response as ScheduleStudentModel) {
                        // Offset advances even when the page comes back empty.
                        offset += limit
                        trainingMoreParticipantAdapter.run {
                            setLoaded()
                            addData(data)
                        }
                    }
                }

                0 -> {
                    // Calls setLoaded, the counterpart of setLoading in loadMore, then shows the
                    // error text as a toast.
                    trainingMoreParticipantAdapter.setLoaded()
                    toast(this, it.response as String)
                }
            }
        }
    }

    private fun loadMore() {
        trainingMoreParticipantAdapter.addSupportLoadMore(
            binding.incRvParticipantTraining.rvContent,
            1
        ) {
            // Loads more only while offset < total. For example, with limit 10 and total 25,
            // requests go out at offsets 10 and 20; the second response moves offset to 30 and
            // paging stops.
            if (offset < total) {
                // Puts the adapter in its loading state before the code 2 request goes out.
                trainingMoreParticipantAdapter.setLoading()
                getTrainingParticipantListMore()
            }
        }
    }

    override fun onClick(position: Int, extra: Int) {
        // The row's id is sent to ProfileAct as the user_id extra.
        val data = trainingMoreParticipantAdapter.listData[position] as ScheduleStudentModel.Data
        startActivity(
            Intent(this, ProfileAct::class.java)
                .putExtra("user_id", data.id)
        )
    }

    override fun statusBarColor(): Int =
        0

    companion object {

    }
}
