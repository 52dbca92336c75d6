/*
 * Lists articles with a title, an author and a thumbnail, and reports taps through an
 * OnClickListener that the adapter's owner assigns. onBindViewHolder casts the data entry to
 * ArticleListModel.Data, binds it and attaches a fresh click handler on every bind. A tap passes
 * the holder's current adapter position, with 1 as the second argument.
 */
package mam.reader.ilibrary.landing.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.utils.loadImage
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.ArticleListModel
import mam.reader.ilibrary.databinding.ItemNewsInFragBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ismspohuwato.R

class NewsListAdapter : BaseRecyclerAdapter() {
      /**
       * Must be assigned before the first row is bound. Otherwise onBindViewHolder throws
       * UninitializedPropertyAccessException.
       */
      lateinit var onClickListener: OnClickListener

      override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val itemNewsInFragBinding =
                  ItemNewsInFragBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return NewsInFragHolder(itemNewsInFragBinding, parent.context)
      }

      override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            with((holder as NewsInFragHolder)) {
                  bind(data[position] as ArticleListModel.Data)
                  initOnClick(onClickListener)
            }
      }

      class NewsInFragHolder constructor(
            private val itemNewsInFragBinding: ItemNewsInFragBinding,
            private val context: Context
      ) : RecyclerView.ViewHolder(itemNewsInFragBinding.root) {
            fun bind(item: ArticleListModel.Data) {
                  // The divider line is hidden only above the first row. It is set back to visible
                  // for every other row, because a recycled holder keeps its earlier visibility.
                  if (bindingAdapterPosition == 0) {
                        itemNewsInFragBinding.vLineBookReview.visibility = View.GONE
                  } else {
                        itemNewsInFragBinding.vLineBookReview.visibility = View.VISIBLE
                  }

                  itemNewsInFragBinding.tvTitleNewsToday.text = item.newsTitle
                  itemNewsInFragBinding.tvAuthorOfNewsToday.text = item.newsAuthor
                  loadImage(item.newsThumbnailUrl, itemNewsInFragBinding.ivNewsToday, R.drawable.ic_moco_placeholder_news)
            }

            fun initOnClick(onClickListener: OnClickListener) {
                  itemView.setOnClickListener {
                        // The position is read at tap time rather than captured at bind time, so
                        // it stays correct after items shift. It can be RecyclerView.NO_POSITION
                        // (-1) while the row is being removed.
                        onClickListener.onClick(bindingAdapterPosition, 1)
                  }
            }
      }

      companion object {
      }
}
