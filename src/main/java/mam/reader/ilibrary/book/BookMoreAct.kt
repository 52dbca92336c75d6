/*
 * Pages through books into a three-column grid. load() picks the request: recommendations for
 * "load_from" 11, otherwise books by category id and optional e-library id. Request code 1 is a
 * first page that replaces the grid, and code 2 is a next page that is appended. offset, advanced
 * by the page sizes, is the start of the next request, and total, taken from meta, decides whether
 * load more runs. Tapping a cover opens BookDetailAct with that book.
 */
package mam.reader.ilibrary.book

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.BookModel
import com.zalvivio.ilibrarycore.model.BookMoreModel
import com.zalvivio.ilibrarycore.model.EpustakaModel
import mam.reader.ilibrary.book.viewmodel.BookViewModel
import mam.reader.ilibrary.databinding.ActivityBookMoreBinding
import mam.reader.ilibrary.epustaka.adapter.EPustakaBookAdapter
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ismspohuwato.R

/**
 * A page-by-page grid of books: those of category "category_id" (in e-library "epustaka" when
 * given), of the e-library alone ("load_from" 12), or the recommended ones ("load_from" 11).
 */
class BookMoreAct : BaseBindingActivity(), OnClickListener {

    private val viewModel: BookViewModel by viewModels()
    private val binding: ActivityBookMoreBinding by viewBinding(CreateMethod.INFLATE)
    private val adapter = EPustakaBookAdapter()
    /**
     * Only its id and name are read: the id narrows the category request, and the name is the
     * fallback title.
     */
    private var eLibrary: EpustakaModel.Data? = null
    private var categoryId: String? = null
    private var loadFrom = 0
    private var offset = 0
    /**
     * Stays 0 when meta is missing, so no second page is ever requested.
     */
    private var total = 0
    /**
     * Twelve books fill four full rows of the three-column grid.
     */
    private val limit = 12

    override fun statusBarColor(): Int = 0

    override fun setLayout(): View = binding.root

    override fun setupUI(savedInstanceState: Bundle?) {
        eLibrary = intent.getSerializableExtra("epustaka") as EpustakaModel.Data?
        categoryId = intent.getStringExtra("category_id")
        loadFrom = intent.getIntExtra("load_from", 0)
        setupToolbar(
            R.id.toolbar, true,
            intent.getStringExtra("category_name") ?: eLibrary?.epustakaName.orEmpty(), R.color.white, 4f
        )
        adapter.onClickListener = this
        binding.incRvBookMore.rvContent.layoutManager = GridLayoutManager(this, 3)
        binding.incRvBookMore.rvContent.adapter = adapter
        binding.incRvBookMore.swipeRv.setOnRefreshListener {
            // offset is reset before load(1), so the request starts at the first book and the
            // spinner condition offset == 0 holds.
            offset = 0
            load(1)
        }
        adapter.addSupportLoadMore(binding.incRvBookMore.rvContent, 1) {
            // For example, with total 30, offset goes 12, then 24, then 30; at 30 the check fails
            // and no fourth request is sent.
            if (offset < total) load(2)
        }
        viewModel.getResponse().observe(this) {
            when (it.code) {
                -1 -> binding.incRvBookMore.swipeRv.isRefreshing = it.response as Boolean && offset == 0
                1 -> {
                    val page = it.response as BookMoreModel
                    // A missing meta gives 0, which stops all further paging.
                    total = page.meta?.total ?: 0
                    adapter.setDatas(page.data)
                    // Assigned rather than added, because this page replaced the grid.
                    offset = page.data.size
                }
                2 -> {
                    val page = it.response as BookMoreModel
                    adapter.addData(page.data)
                    offset += page.data.size
                }
            }
        }
        load(1)
    }

    /**
     * Both branches read the current offset, so the caller resets it first (refresh) or relies on
     * the observer having advanced it (next page).
     */
    private fun load(code: Int) = if (loadFrom == 11) {
        viewModel.getBookRecommend(code, null, limit, offset)
    } else {
        viewModel.getBookMoreCategory(code, categoryId, false, eLibrary?.id, limit, offset, null, null)
    }

    override fun onClick(position: Int, type: Int) {
        // The tapped position is read as an index into listData, and that entry is taken to be a
        // BookModel.
        startActivity(Intent(this, BookDetailAct::class.java).putExtra("book", adapter.listData[position] as BookModel))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
