/*
 * Reuses BookAdapter's Holder and card layout for books on loan. The subtitle shows a loan-end
 * label where BookAdapter shows the author. Rows have no click handling.
 */
package mam.reader.ilibrary.landing.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.utils.loadImage
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.BookModel
import mam.reader.ilibrary.databinding.ItemLandingCardBinding
import mam.reader.ismspohuwato.R

/**
 * The books the user has on loan (BookModel rows), with the day each loan ends.
 */
class CurrentReadBookAdapter : BaseRecyclerAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        BookAdapter.Holder(ItemLandingCardBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val book = getData()[position] as BookModel
        with((holder as BookAdapter.Holder).binding) {
            tvTitle.text = book.bookTitle
            // take(10) keeps the first ten characters of borrowEndDate, so a value that begins
            // with a yyyy-MM-dd date keeps just that date. A null end date leaves the subtitle
            // empty.
            tvSubtitle.text = book.borrowEndDate?.let { root.context.getString(R.string.label_loan_until, it.take(10)) }
            loadImage(book.coverUrl, ivCover, R.drawable.ic_moco_placeholder_book)
        }
    }
}
