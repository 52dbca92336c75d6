/*
 * Binds each RatingReviewModel.Data to a review row and passes taps to the listener set through
 * setOnClickListener, with the row's position and type 2. There is no load-more footer, so every
 * row is a review.
 */
package mam.reader.ilibrary.book.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.utils.loadAvatar
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.RatingReviewModel
import mam.reader.ilibrary.databinding.ItemBookReviewBinding
import mam.reader.ilibrary.interfaces.OnClickListener

/**
 * The first reviews of a book on its detail: writer, rating and comment. A tap reports the review
 * (action 2; action 1 is the detail's related book).
 */
class BookDetailReviewAdapter : BaseRecyclerAdapter() {

    /**
     * Null until set; taps made before then are dropped.
     */
    private var onClickListener: OnClickListener? = null

    fun setOnClickListener(listener: OnClickListener) {
        onClickListener = listener
    }

    /**
     * Every view type gets a review row, so this adapter cannot show a load-more footer.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        ReviewHolder(ItemBookReviewBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val review = getData()[position] as RatingReviewModel.Data
        with((holder as ReviewHolder).binding) {
            tvNameReview.text = review.sender.name
            loadAvatar(review.sender.avatarUrl, ivAvatarReview, review.sender.name)
            rbRatingReview.rating = review.ratingLevel
            tvCommentReview.text = review.ratingComment
            // The position is read at tap time, not at bind time, so it stays right after items
            // shift; it can be RecyclerView.NO_POSITION if the row is being removed.
            root.setOnClickListener { onClickListener?.onClick(holder.bindingAdapterPosition, 2) }
        }
    }

    class ReviewHolder(val binding: ItemBookReviewBinding) : RecyclerView.ViewHolder(binding.root)
}
