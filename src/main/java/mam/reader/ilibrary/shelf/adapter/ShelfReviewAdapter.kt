package mam.reader.ilibrary.shelf.adapter

import android.view.View
import com.zalvivio.ilibrarycore.model.BookModel
import mam.reader.ilibrary.databinding.ItemShelfBookBinding
import mam.reader.ismspohuwato.R

/**
 * The books the user borrowed, to review: a reviewed one shows its rating and comment and offers
 * to edit them (action 3), another offers a review (action 2); a tap on the row reports action 1.
 */
class ShelfReviewAdapter : ShelfBookRowAdapter(1) {

    override fun bindRow(binding: ItemShelfBookBinding, book: BookModel, click: (Int) -> Unit) {
        val reviewed = book.ratingId != null
        binding.rbRatingShelf.visibility = if (reviewed) View.VISIBLE else View.GONE
        binding.rbRatingShelf.rating = (book.ratingLevel ?: 0).toFloat()
        binding.tvInfoShelf.text = book.ratingComment
        binding.btnActionShelf.visibility = View.VISIBLE
        binding.btnActionShelf.setText(if (reviewed) R.string.label_edit_review else R.string.label_make_review)
        binding.btnActionShelf.setOnClickListener { click(if (reviewed) 3 else 2) }
    }
}
