/*
 * Shows one news article. setupUI asks NewsViewModel for the detail of the id passed as the
 * "news_id" extra, under result code 1. The observer of its response fills the title, author, HTML
 * body and cover from the first row of the answer. A code-0 answer only shows a failure toast, and
 * the back arrow closes the screen.
 */
package mam.reader.ilibrary.news

import android.os.Bundle
import android.text.Html
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.utils.loadImage
import com.zalvivio.core.utils.toast
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.ArticleListModel
import mam.reader.ilibrary.databinding.ActivityNewsDetailsBinding
import mam.reader.ilibrary.news.viewmodel.NewsViewModel
import mam.reader.ismspohuwato.R

/**
 * A news article ("news_id"): its picture, title, writer and text.
 */
class NewsDetailsAct : BaseBindingActivity() {

    private val binding: ActivityNewsDetailsBinding by viewBinding(CreateMethod.INFLATE)
    private val viewModel: NewsViewModel by viewModels()

    override fun setLayout(): View = binding.root

    override fun statusBarColor(): Int = 0

    override fun setupUI(savedInstanceState: Bundle?) {
        setupToolbar(R.id.toolbar, true, getString(R.string.label_todays_news), R.color.colorText, 0f)
        viewModel.response.observe(this) {
            when (it.code) {
                // The detail comes back as a list. Only its first row is used, and an empty list
                // leaves the views unchanged.
                1 -> (it.response as ArticleListModel).data.firstOrNull()?.let { news ->
                    binding.tvTitle.text = news.newsTitle
                    binding.tvAuthor.text = news.newsAuthor
                    // The body is HTML, and orEmpty makes a missing body show as empty text.
                    binding.tvContent.text = Html.fromHtml(news.newsContent.orEmpty(), Html.FROM_HTML_MODE_COMPACT)
                    loadImage(news.newsThumbnailUrl, binding.ivCover, R.drawable.ic_moco_placeholder_news)
                }
                0 -> toast(this, getString(R.string.labal_data_failed_to_load))
            }
        }
        viewModel.getNewsDetail(1, intent.getStringExtra("news_id"))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
