/*
 * Lists news articles with a thumbnail, title and author, plus a load-more row for any view type
 * other than VIEW_TYPE_ITEM. Items come from the base adapter's getData, and each position bound
 * to a NewsMoreHolder is cast to ArticleListModel.Data. Callers must set onClickListener before
 * binding starts. A tap hands the clicked row's position, with id 1, to that listener.
 */
package mam.reader.ilibrary.news.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zalvivio.core.utils.loadImage
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.ArticleListModel

import mam.reader.ilibrary.databinding.ItemLoadMoreBinding
import mam.reader.ilibrary.databinding.ItemNewsInFragBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ismspohuwato.R

class NewsMoreAdapter: BaseRecyclerAdapter() {

    /**
     * Lateinit: binding a news row before this is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onClickListener: OnClickListener

    companion object {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // VIEW_TYPE_ITEM is a news row; any other type is the load-more row
        return when (viewType) {
            VIEW_TYPE_ITEM -> {
                val binding = ItemNewsInFragBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                return NewsMoreHolder(binding)
            }

            else -> {
                val binding = ItemLoadMoreBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                return LoadMoreHolder(binding.root)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is NewsMoreHolder -> {
                // Throws ClassCastException if the element at a news-row position is not an
                // ArticleListModel.Data.
                val newsToday = getData()[position] as ArticleListModel.Data
                holder.bind(newsToday)
                holder.initOnclick(onClickListener)

            }
        }
    }

    class NewsMoreHolder(private val itemNewsBinding: ItemNewsInFragBinding) :
        RecyclerView.ViewHolder(itemNewsBinding.root) {

        fun bind(newsToday: ArticleListModel.Data) {
            with(itemNewsBinding) {
                // ic_moco_placeholder_news is passed along with the thumbnail URL and target view,
                // so the row always gets an image source even before the URL resolves.
                loadImage(newsToday.newsThumbnailUrl, ivNewsToday, R.drawable.ic_moco_placeholder_news)
                tvTitleNewsToday.text = newsToday.newsTitle
                tvAuthorOfNewsToday.text = newsToday.newsAuthor
            }
        }

        fun initOnclick(onClickListener: OnClickListener) {
            with(itemView) {
                setOnClickListener {
                    // The position is looked up at tap time instead of being captured at bind, so
                    // it stays correct after inserts or removals.
                    onClickListener.onClick(bindingAdapterPosition, 1)
                }
            }
        }
    }

    /**
     * Plain holder for the load-more row; binding skips it because it is not a NewsMoreHolder.
     */
    class LoadMoreHolder(view: View) : RecyclerView.ViewHolder(view)
}
