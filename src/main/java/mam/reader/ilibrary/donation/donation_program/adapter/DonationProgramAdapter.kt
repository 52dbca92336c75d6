/*
 * Shows donation-program books as rows: cover, title, author, the asking e-library's name and a
 * formatted price. Row taps are reported by position. The load-more view type gets a plain
 * ProgressBar row that is never bound. Every other row is a BookHolder fed a BookModel from the
 * base adapter's data.
 */
package mam.reader.ilibrary.donation.donation_program.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.utils.idrFormat
import com.zalvivio.core.utils.loadImage
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.BookModel
import mam.reader.ilibrary.databinding.ItemDonationProgramBookBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ismspohuwato.R

/**
 * The books a donation program asks for: cover, title, author, the e-library asking and the price
 * of a copy. A tap on a row tells the listener its position.
 */
class DonationProgramAdapter : BaseRecyclerAdapter() {
    /**
     * Set by setOnClickListener; it must be set before any row is tapped, or reading it throws.
     */
    private lateinit var listener: OnClickListener

    fun setOnClickListener(listener: OnClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == VIEW_TYPE_LOAD_MORE) object : RecyclerView.ViewHolder(ProgressBar(parent.context)) {}
        else BookHolder(ItemDonationProgramBookBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The type check skips the progress row, which has no BookModel behind it.
        if (holder is BookHolder) holder.bind(data[position] as BookModel)
    }

    inner class BookHolder(private val binding: ItemDonationProgramBookBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(book: BookModel) {
            book.coverUrl.loadImage(binding.ivCoverDonationBook, R.color.colorBackground)
            binding.tvTitleDonationBook.text = book.bookTitle
            binding.tvAuthorDonationBook.text = book.bookAuthor
            // A book with no epustaka or no price passes null here, which leaves that TextView
            // empty.
            binding.tvEpustakaDonationBook.text = book.epustaka?.epustakaName
            binding.tvPriceDonationBook.text = book.price?.idrFormat()
            // Reports the position at tap time with type 0, so the screen looks the book up
            // itself.
            binding.root.setOnClickListener { listener.onClick(bindingAdapterPosition, 0) }
        }
    }
}
