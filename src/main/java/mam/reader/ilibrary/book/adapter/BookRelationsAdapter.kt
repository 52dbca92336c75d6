/*
 * Shows related books as cover-only rows and reports a tap to the listener with the row's position
 * and type 1.
 */
package mam.reader.ilibrary.book.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.utils.loadImage
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.BookModel
import mam.reader.ilibrary.databinding.ItemBookBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ismspohuwato.R

/**
 * The books related to the one shown, as covers in a row. A tap reports the book (action 1).
 */
class BookRelationsAdapter : BaseRecyclerAdapter() {

    /**
     * Null until set; taps made before then are dropped.
     */
    private var onClickListener: OnClickListener? = null

    fun setOnClickListener(listener: OnClickListener) {
        onClickListener = listener
    }

    /**
     * Every view type gets a cover row; this adapter has no footer.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        BookHolder(ItemBookBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val book = getData()[position] as BookModel
        with((holder as BookHolder).binding) {
            // The book placeholder drawable is passed along with the cover URL.
            loadImage(book.coverUrl, bookItemIvcover, R.drawable.ic_moco_placeholder_book)
            // Type 1 is distinct from the review adapter's type 2, so one listener can tell the
            // two kinds of row apart.
            root.setOnClickListener { onClickListener?.onClick(holder.bindingAdapterPosition, 1) }
        }
    }

    class BookHolder(val binding: ItemBookBinding) : RecyclerView.ViewHolder(binding.root)
}
