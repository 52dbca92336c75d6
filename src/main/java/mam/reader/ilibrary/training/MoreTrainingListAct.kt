/*
 * Shows a paged list of online trainings backed by LandingViewModel. Requests go through
 * viewModel.getTrainingList with a code (1 for the first page, 2 for more), and one observer of
 * responseTraining routes each result to the adapter by that code. Paging state lives in offset,
 * limit and total, which the observer, the load-more callback, swipe refresh and the sort dialog
 * all share. Refreshing or changing the sort resets offset to 0 and reloads the first page, and
 * tapping an item opens DetailTrainingAct.
 */
package mam.reader.ilibrary.training

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.TrainingModel
import kotlinx.coroutines.Job
import mam.reader.ilibrary.databinding.ActivityMoreTrainingListBinding
import mam.reader.ilibrary.dialog.BottomSheetWithChoice
import mam.reader.ilibrary.dialog.ComingSoonDialog
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.landing.adapter.MoreTrainingAdapter
import mam.reader.ilibrary.landing.viewmodel.LandingViewModel
import mam.reader.ilibrary.viewmodelfactory.ViewModelFactory
import mam.reader.ismspohuwato.R

class MoreTrainingListAct : BaseBindingActivity(), OnClickListener {
    private val binding: ActivityMoreTrainingListBinding by viewBinding(CreateMethod.INFLATE)
    private val viewModel by viewModels<LandingViewModel> { ViewModelFactory.getInstance() }
    private lateinit var adapter: MoreTrainingAdapter
    /**
     * Start index for the next request. The first page sets it to limit, and each later page
     * advances it by limit.
     */
    private var offset = 0
    private var limit = 10
    /**
     * Total item count read from the first page's meta. Load-more only runs while offset is below
     * it.
     */
    private var total = 0
    /**
     * Sort key sent with every request. Only the sort dialog changes it.
     */
    private var sort = "latest"
    /**
     * Last applied dialog choice. It is handed back to the dialog so the dialog opens with that
     * option selected.
     */
    private var selectedChoice = 0

    override fun setLayout(): View = binding.root

    override fun setupUI(savedInstances: Bundle?) {
        val title = getString(R.string.title_online_training)
        setupToolbar(R.id.toolbar, true, title, R.color.white, 4f)

        setupSwipeRefresh()
        setupRecyclerView()

        // The adapter is lateinit, so setupRecyclerView must run before the observer and the
        // load-more hook use it. The observer is registered before the initial request is made.
        getResponse()
        getTrainingList()
        loadMore()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_more_training, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.menu_search -> ComingSoonDialog(this).setCloseButtonClick().show()
            R.id.menu_sort -> dialogActionSort()
        }
        // Returns the superclass result even for items handled above.
        return super.onOptionsItemSelected(item)
    }

    private fun setupSwipeRefresh() {
        binding.incRvTraining.swipeRv.setOnRefreshListener {
            // With offset reset, the reload goes out as a first page, so its response replaces the
            // list instead of appending to it.
            offset = 0
            getTrainingList()
        }
    }

    private fun setupRecyclerView() {
        adapter = MoreTrainingAdapter()
        val linearLayoutManager = LinearLayoutManager(this)
        binding.incRvTraining.rvContent.layoutManager = linearLayoutManager
        binding.incRvTraining.rvContent.adapter = adapter
        adapter.setOnClickListener(this)
    }

    private fun getTrainingList(): Job? {
        // Code 1 tags the response as a first page so the observer replaces the data;
        // getTrainingListMore sends code 2 so the observer appends.
        return viewModel.getTrainingList(1, sort, limit, offset)
    }

    private fun getTrainingListMore(): Job? {
        return viewModel.getTrainingList(2, sort, limit, offset)
    }

    // Response codes: 1 = first page, 2 = next page, -1 = refresh indicator state
    private fun getResponse() {
        viewModel.responseTraining.observe(this) { responseHelper ->
            when (responseHelper.code) {
                1 -> {
                    val response = responseHelper.response as TrainingModel
                    // An empty first page clears the list and stops paging (total 0). The
                    // !! calls throw if data, or a non-empty page's meta.total, is null.
                    total = if (response.data!!.isNotEmpty()) response.meta?.total!! else 0
                    adapter.loadMore(false)
                    adapter.swipeRefresh(false)
                    adapter.setDatas(response.data!!)
                    response.data?.let { adapter.setDatas(it) }
                    // After the first page of 10 items, the next load-more request starts at
                    // offset 10.
                    offset = limit
                }
                2 -> {
                    val response = responseHelper.response as TrainingModel
                    // Offset advances only when a further page arrives, for example from 10 to 20
                    // after the second page.
                    offset += limit
                    adapter.setLoaded()
                    adapter.addData(response.data!!)
                }
                // Code 0 only clears the adapter's loading state and adds no data.
                0 -> adapter.setLoaded()
                -1 -> binding.incRvTraining.swipeRv.isRefreshing =
                    responseHelper.response as Boolean
                else -> { /* ignored */
                }
            }
        }
    }

    private fun loadMore() {
        // The lambda passed here decides whether another page is fetched when the adapter asks for
        // more.
        adapter.addSupportLoadMore(
            binding.incRvTraining.rvContent, visibleThreshold = 1
        ) {
            // Paging stops once offset reaches total. With total 25 and limit 10, pages load at
            // offsets 10 and 20, then offset reaches 30 and loading ends.
            if (offset < total) {
                adapter.setLoading()
                getTrainingListMore()
            }
        }
    }

    @SuppressLint("UnsafeOptInUsageError")
    override fun onClick(position: Int, objectType: Int) {
        // Only objectType 1 opens a detail screen, and other types are ignored. The item at
        // position is cast to TrainingModel.Data and passed whole as the "item" extra.
        if (objectType == 1) {
            val data = adapter.getListData()[position] as TrainingModel.Data
            Intent(this, DetailTrainingAct::class.java).apply {
                putExtra("item", data)
                startActivity(this)
            }
        }
    }

    override fun statusBarColor() = 0

    private fun dialogActionSort() {
        val title = this.getString(R.string.label_sort)
        val question = this.getString(R.string.label_sort_class)
        val desc = this.getString(R.string.label_sort_training_by_level)
        val free = this.getString(R.string.label_free)
        val paid = this.getString(R.string.label_paid)
        val latest = this.getString(R.string.label_latest)
        val abjad = this.getString(R.string.label_sort_by_abjad)
        val textYes = this.getString(R.string.label_implement)
        val textNo = this.getString(R.string.label_cancel)
        val bottomSheet = BottomSheetWithChoice.newInstance(
            title,
            question,
            desc,
            free,
            paid,
            latest,
            abjad,
            textYes,
            textNo,
            1,
            selectedChoice
        )
        bottomSheet.listener = object : BottomSheetWithChoice.OnClickListener {
            override fun onYes(choice: Int) {
                // Choices 1, 2 and 3 map to free, paid and latest, and any other value sorts by
                // alphabet. Each branch resets offset and reloads the first page with the new sort
                // before it records the choice.
                when (choice) {
                    1 -> {
                        offset = 0
                        sort = "free"
                        getTrainingList()
                        selectedChoice = choice
                    }
                    2 -> {
                        offset = 0
                        sort = "paid"
                        getTrainingList()
                        selectedChoice = choice
                    }
                    3 -> {
                        offset = 0
                        sort = "latest"
                        getTrainingList()
                        selectedChoice = choice
                    }
                    else -> {
                        offset = 0
                        sort = "alphabet"
                        getTrainingList()
                        selectedChoice = choice
                    }
                }
                // The sheet closes after either button. On cancel, sort and selectedChoice stay
                // unchanged.
                bottomSheet.dismiss()
            }

            override fun onCancel() {
                bottomSheet.dismiss()
            }
        }
        bottomSheet.show(supportFragmentManager, bottomSheet.tag)
    }

    companion object
}
