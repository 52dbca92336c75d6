/*
 * Lists news articles in pages of ten, with pull-to-refresh and load-more. load(1) fetches the
 * first page and replaces the list; load(2) fetches the page at the current offset and appends it.
 * Both answers reach the same observer of LandingViewModel.response. The offset and total taken
 * from each answer decide whether scrolling asks for more. A category chosen in
 * NewsCategoryFilterAct is kept in categoryId, added to the JSON filter of every request, and
 * restarts the list from the first page. Tapping a row opens NewsDetailsAct with that row's id.
 */
package mam.reader.ilibrary.news

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.google.gson.JsonObject
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.ArticleListModel
import mam.reader.ilibrary.databinding.ActivityNewsMoreBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.landing.viewmodel.LandingViewModel
import mam.reader.ilibrary.news.adapter.NewsMoreAdapter
import mam.reader.ismspohuwato.R

/**
 * Today's news, all of it: the published articles, newest first and paged, of one category when
 * the filter (NewsCategoryFilterAct) picked one; an article opens in NewsDetailsAct.
 */
class NewsMoreAct : BaseBindingActivity(), OnClickListener {

    private val binding: ActivityNewsMoreBinding by viewBinding(CreateMethod.INFLATE)
    private val viewModel: LandingViewModel by viewModels()
    private val adapter = NewsMoreAdapter()
    private val limit = 10
    /**
     * Rows already loaded, which is also where the next page starts.
     */
    private var offset = 0
    /**
     * The server's total count (meta.total, or 0 when missing); load-more stops once offset
     * reaches it.
     */
    private var total = 0
    private var categoryId: String? = null

    private val pickCategory = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // A null extra means no category, which clears the filter and switches back to the
            // plain filter icon.
            categoryId = result.data?.getStringExtra("category_id")
            binding.btnFilter.setImageResource(if (categoryId == null) R.drawable.ic_moco_filter else R.drawable.ic_moco_filter_active)
            load(1)
        }
    }

    override fun setLayout(): View = binding.root

    override fun statusBarColor(): Int = 0

    override fun setupUI(savedInstanceState: Bundle?) {
        setupToolbar(R.id.toolbar, true, getString(R.string.label_todays_news), R.color.colorText, 0f)
        adapter.onClickListener = this
        binding.incRvNews.rvContent.layoutManager = LinearLayoutManager(this)
        binding.incRvNews.rvContent.adapter = adapter
        binding.incRvNews.swipeRv.setOnRefreshListener { load(1) }
        adapter.addSupportLoadMore(binding.incRvNews.rvContent, 1) {
            // Example, if each page adds its rows: a total of 25 with limit 10 gives requests at
            // offsets 0, 10 and 20, and no further request once 25 rows are held.
            if (offset < total) {
                adapter.setLoading()
                load(2)
            }
        }
        binding.btnFilter.setOnClickListener {
            pickCategory.launch(Intent(this, NewsCategoryFilterAct::class.java).putExtra("category_id", categoryId))
        }
        viewModel.response.observe(this) {
            when (it.code) {
                -1 -> if (!adapter.loadMore) binding.incRvNews.swipeRv.isRefreshing = it.response as Boolean
                1, 2 -> {
                    val news = it.response as ArticleListModel
                    total = news.meta?.total ?: 0
                    adapter.setLoaded()
                    // Code 1 replaces the rows (first page or refresh); code 2 appends the next
                    // page.
                    if (it.code == 1) adapter.setDatas(news.data) else adapter.addData(news.data)
                    offset = adapter.listData.size
                    binding.tvEmpty.visibility = if (adapter.listData.isEmpty()) View.VISIBLE else View.GONE
                }
                else -> {
                    adapter.setLoaded()
                    Toast.makeText(this, it.response.toString(), Toast.LENGTH_SHORT).show()
                }
            }
        }
        load(1)
    }

    /** The first page (code 1) or the next (code 2). */
    private fun load(code: Int) {
        // Starting over resets offset, so the first page is requested at 0 even after paging.
        if (code == 1) offset = 0
        val filter = JsonObject().apply {
            addProperty("n.news_status", 1)
            categoryId?.let { addProperty("n.category_id", it) }
        }
        viewModel.getNewsList(code, null, filter.toString(), limit, offset, null)
    }

    override fun onClick(position: Int, type: Int) {
        val news = adapter.listData.getOrNull(position) as? ArticleListModel.Data ?: return
        startActivity(Intent(this, NewsDetailsAct::class.java).putExtra("news_id", news.id))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
