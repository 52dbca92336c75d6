/*
 * Pages the user's news history into a two-column grid. load tags its request with code 1 (first
 * page) or 2 (next page). The newsResponse observer uses that code to replace or append rows, then
 * takes total from the page's meta and offset from the number of rows shown. The loading flag is
 * set by load and cleared by an answer or an error, so only one request is out at a time.
 */
package mam.reader.ilibrary.shelf.more

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.utils.toast
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.ArticleListModel
import mam.reader.ilibrary.databinding.ActivityShelfLoanMoreBinding
import mam.reader.ilibrary.shelf.adapter.ShelfArticleAdapter
import mam.reader.ilibrary.shelf.viewmodel.ShelfViewModel
import mam.reader.ismspohuwato.R

/**
 * Every news article the user "user_id" read, page by page; an article opens its detail as the
 * profile's history row does.
 */
class ShelfLoanArticleMoreAct : BaseBindingActivity() {

    private val binding by viewBinding<ActivityShelfLoanMoreBinding>(CreateMethod.INFLATE)
    private val shelfViewModel by viewModels<ShelfViewModel>()
    private val adapter = ShelfArticleAdapter()
    /**
     * Taken from the intent's "user_id" extra, or "" when the extra is missing.
     */
    private var userId = ""
    private val limit = 10
    private var offset = 0
    private var total = 0
    private var loading = false

    override fun setLayout(): View = binding.root

    override fun statusBarColor(): Int = 0

    override fun setupUI(savedInstanceState: Bundle?) {
        userId = intent.getStringExtra("user_id").orEmpty()
        setupToolbar(R.id.toolbar, true, getString(R.string.profile_info_article_history), R.color.white, 4f)
        binding.incRvShelfLoanMore.rvContent.layoutManager = GridLayoutManager(this, 2)
        binding.incRvShelfLoanMore.rvContent.adapter = adapter
        shelfViewModel.newsResponse.observe(this) {
            when (it.code) {
                -1 -> binding.incRvShelfLoanMore.swipeRv.isRefreshing = it.response as Boolean && offset == 0
                1, 2 -> {
                    val page = it.response as ArticleListModel
                    // Without meta the total is 0, so no further page is asked.
                    total = page.meta?.total ?: 0
                    if (it.code == 1) adapter.setDatas(page.data) else adapter.addData(page.data)
                    // Counted from the rows shown, not from the page: two pages of 10 give offset
                    // 20, and a refresh that replaces them with one page brings it back to 10.
                    offset = adapter.listData.size
                    loading = false
                }
                0 -> {
                    // The flag is cleared on an error, so a later scroll can ask for the same
                    // offset again.
                    loading = false
                    toast(it.response.toString())
                }
            }
        }
        // The rows have no loading row of their own, so a page is asked once at a time here.
        adapter.addSupportLoadMore(binding.incRvShelfLoanMore.rvContent, 1) {
            // Both the loading flag and the count are checked, so a scroll during a request, or
            // after the last row, sends nothing.
            if (!loading && offset < total) load(2)
        }
        binding.incRvShelfLoanMore.swipeRv.setOnRefreshListener {
            // Reset before load, because load reads offset to choose the page.
            offset = 0
            load(1)
        }
        load(1)
    }

    /** Asks for the page at offset: code 1 the first, 2 the next. */
    private fun load(code: Int) {
        loading = true
        shelfViewModel.getNewsHistoryList(code, null, userId, limit, offset)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
