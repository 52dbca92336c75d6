/*
 * Lists the passing grades from PassingGradeGraphViewModel in a pull-to-refresh list. The first
 * load and every refresh both request the same first page of up to LIMIT rows at offset 0, under
 * code 1. The observer then replaces the adapter's rows with the GraphQL answer. Code -1 drives
 * the refresh spinner, and code 0 shows the error text as a toast.
 */
package mam.reader.ilibrary.passinggrade

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.apollographql.apollo.api.Response
import com.zalvivio.core.utils.toast
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.PassingGradeListQuery
import mam.reader.ilibrary.databinding.ActivityPassingGradeBinding
import mam.reader.ilibrary.passinggrade.adapter.PassingGradeAdapter
import mam.reader.ilibrary.passinggrade.viewmodel.PassingGradeGraphViewModel
import mam.reader.ismspohuwato.R

/**
 * The passing grades of the study programmes (PassingGradeListQuery), to set against the user's
 * try-out results.
 */
class PassingGradeAct : BaseBindingActivity() {

    private val binding: ActivityPassingGradeBinding by viewBinding(CreateMethod.INFLATE)
    private val viewModel: PassingGradeGraphViewModel by viewModels()
    private val adapter = PassingGradeAdapter()

    override fun setLayout(): View = binding.root

    override fun statusBarColor(): Int = 0

    override fun setupUI(savedInstanceState: Bundle?) {
        setupToolbar(R.id.toolbar, true, getString(R.string.label_passing_grade), R.color.white, 4f)
        binding.incSwipeRecyclerView.rvContent.layoutManager = LinearLayoutManager(this)
        binding.incSwipeRecyclerView.rvContent.adapter = adapter
        // A refresh repeats the first request instead of paging, so only the first 50 grades are
        // ever shown.
        binding.incSwipeRecyclerView.swipeRv.setOnRefreshListener { viewModel.getPassingGradeList(1, LIMIT, 0) }
        viewModel.response.observe(this) {
            when (it.code) {
                -1 -> binding.incSwipeRecyclerView.swipeRv.isRefreshing = it.response as Boolean
                1 -> {
                    @Suppress("UNCHECKED_CAST")
                    val data = (it.response as Response<PassingGradeListQuery.Data>).data
                    adapter.setDatas(data?.allPassingGradesList?.data)
                }
                0 -> toast(this, it.response as String)
            }
        }
        viewModel.getPassingGradeList(1, LIMIT, 0)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * Page size for every request; with no load-more, it also caps the length of the list.
         */
        private const val LIMIT = 50
    }
}
