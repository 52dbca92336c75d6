/*
 * Shows review rows from RatingReviewModel.Data, plus the base adapter's load-more footer. Each
 * review row sets three listeners: the whole row reports type 1, and the avatar and the name each
 * report type 2. All of them read the position at tap time.
 */
package mam.reader.ilibrary.book.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.utils.loadAvatar
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.RatingReviewModel
import mam.reader.ilibrary.databinding.ItemBookReviewBinding
import mam.reader.ilibrary.databinding.ItemLoadMoreBinding
import mam.reader.ilibrary.interfaces.OnClickListener

/**
 * The reviews of a book: writer, rating and comment. A tap on the review reports action 1, on its
 * writer action 2.
 */
class BookReviewAdapter : BaseRecyclerAdapter() {

    /**
     * Null until set; taps made before then are dropped.
     */
    private var onClickListener: OnClickListener? = null

    fun setOnClickListener(listener: OnClickListener) {
        onClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == VIEW_TYPE_LOAD_MORE) {
            // The footer view type gets a bare holder that binds no data.
            LoadMoreHolder(ItemLoadMoreBinding.inflate(inflater, parent, false).root)
        } else {
            ReviewHolder(ItemBookReviewBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Footer holders skip binding and get no listeners.
        if (holder is ReviewHolder) {
            val review = getData()[position] as RatingReviewModel.Data
            with(holder.binding) {
                tvNameReview.text = review.sender.name
                loadAvatar(review.sender.avatarUrl, ivAvatarReview, review.sender.name)
                rbRatingReview.rating = review.ratingLevel
                tvCommentReview.text = review.ratingComment
                // A tap anywhere on the row outside the avatar and name reports type 1.
                root.setOnClickListener { onClickListener?.onClick(holder.bindingAdapterPosition, 1) }
                // The avatar and the name have their own click listeners, so a tap on either is
                // handled there and reports only type 2, never type 1 as well.
                ivAvatarReview.setOnClickListener { onClickListener?.onClick(holder.bindingAdapterPosition, 2) }
                tvNameReview.setOnClickListener { onClickListener?.onClick(holder.bindingAdapterPosition, 2) }
            }
        }
    }

    class ReviewHolder(val binding: ItemBookReviewBinding) : RecyclerView.ViewHolder(binding.root)

    class LoadMoreHolder(view: View) : RecyclerView.ViewHolder(view)
}
