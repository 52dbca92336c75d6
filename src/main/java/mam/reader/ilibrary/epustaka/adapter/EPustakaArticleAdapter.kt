/*
 * Shows related articles as rows of title and thumbnail in a RecyclerView. onCreateViewHolder
 * inflates the same row layout for every view type. onBindViewHolder reads the item at the
 * position from the base adapter's data list as ArticleListModel.Data, attaches the click listener
 * and fills the row. A tap is forwarded to the shared onClickListener.
 */
package mam.reader.ilibrary.epustaka.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.utils.loadImage
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.ArticleListModel
import mam.reader.ilibrary.databinding.ItemRelatedArticleBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ismspohuwato.R

class EPustakaArticleAdapter : BaseRecyclerAdapter() {

    /**
     * Must be assigned before the first bind, because reading an unset lateinit property throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onClickListener: OnClickListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ItemRelatedArticleBinding
            .inflate(LayoutInflater.from(parent.context), parent, false)
        return ArticleViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ArticleViewHolder) {
            holder.itemClick(onClickListener)
            // Throws ClassCastException if the data list holds anything other than
            // ArticleListModel.Data.
            holder.bind(getData()[position] as ArticleListModel.Data)
        }
    }

    class ArticleViewHolder(private val itemRelatedArticleBinding: ItemRelatedArticleBinding) : RecyclerView.ViewHolder(itemRelatedArticleBinding.root) {
        fun bind(item: ArticleListModel.Data) {
            itemRelatedArticleBinding.apply {
                tvTitle.text = item.newsTitle
                loadImage(item.newsThumbnailUrl, ivCover, R.drawable.ic_moco_placeholder_news)
            }
        }

        fun itemClick(listener: OnClickListener) {
            // The position is read when the tap happens, not at bind time, so it follows later
            // moves; the second argument is always 1.
            itemRelatedArticleBinding.root.setOnClickListener { listener.onClick(bindingAdapterPosition, 1) }
        }
    }
}
