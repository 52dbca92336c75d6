/*
 * Binds BookModel rows to landing cards showing title, author and cover. Its Holder is shared with
 * CurrentReadBookAdapter and EPustakaAdapter, which use the same card layout.
 */
package mam.reader.ilibrary.landing.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.utils.loadImage
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.BookModel
import mam.reader.ilibrary.databinding.ItemLandingCardBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ismspohuwato.R

/**
 * The recommended books of the home dashboard (BookModel rows); a tap tells the listener the row
 * (type 1).
 */
class BookAdapter : BaseRecyclerAdapter() {

    private var onClickListener: OnClickListener? = null

    fun setOnClickListener(listener: OnClickListener) {
        onClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        Holder(ItemLandingCardBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val book = getData()[position] as BookModel
        with((holder as Holder).binding) {
            tvTitle.text = book.bookTitle
            // The author name is preferred, and bookAuthor is shown only when authorName is null.
            tvSubtitle.text = book.authorName ?: book.bookAuthor
            loadImage(book.coverUrl, ivCover, R.drawable.ic_moco_placeholder_book)
            // The position is read when tapped rather than captured at bind time, so it stays
            // right after rows shift. With no listener set, taps do nothing.
            root.setOnClickListener { onClickListener?.onClick(holder.bindingAdapterPosition, 1) }
        }
    }

    class Holder(val binding: ItemLandingCardBinding) : RecyclerView.ViewHolder(binding.root)
}
