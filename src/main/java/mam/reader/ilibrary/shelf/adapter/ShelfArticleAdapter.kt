/*
 * Shows a list of article rows, each with its title and thumbnail, and opens the news detail
 * screen when a row is tapped. The adapter inflates one row binding per holder. On bind, it casts
 * the entry at the position in the base adapter's data to ArticleListModel.Data and hands it to
 * the holder.
 */
package mam.reader.ilibrary.shelf.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.app.MocoApp
import com.zalvivio.core.utils.loadImage
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.ArticleListModel
import mam.reader.ilibrary.databinding.ItemRelatedArticleBinding
import mam.reader.ilibrary.news.NewsDetailsAct
import mam.reader.ismspohuwato.R

class ShelfArticleAdapter : BaseRecyclerAdapter() {

    class ArticleViewHolder(private val binding: ItemRelatedArticleBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(item: ArticleListModel.Data) {
            with(binding) {
                tvTitle.text = item.newsTitle
                item.newsThumbnailUrl.loadImage(ivCover, R.drawable.ic_moco_placeholder_news)
                // The detail screen is started from the application context, not an Activity,
                // which is why FLAG_ACTIVITY_NEW_TASK is set below. The extras carry the
                // collection id as news_id and the epustaka id, and mark the launch as coming from
                // history.
                itemView.setOnClickListener {
                    val intent = Intent(MocoApp.appContext, NewsDetailsAct::class.java)
                    intent.putExtra("news_id", item.collectionId)
                    intent.putExtra("epustaka_id",item.epustakaId)
                    intent.putExtra("from_history",true)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    MocoApp.appContext.startActivity(intent)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ItemRelatedArticleBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ArticleViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ArticleViewHolder) holder.bind(data[position] as ArticleListModel.Data)
    }
}
