/*
 * Binds BookModel rows to book cells showing title, author and cover. VIEW_TYPE_LOAD_MORE gets a
 * loading row, which reuses VLogCategoryAdapter's LoadMoreHolder. Taps go to the listener set by
 * setOnClickListener, and the screen tells a card tap from an options tap only by the type
 * argument.
 */
package mam.reader.ilibrary.landing.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.utils.loadImage
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.BookModel
import mam.reader.ilibrary.databinding.ItemBookGeneralBinding
import mam.reader.ilibrary.databinding.ItemLoadMoreBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ismspohuwato.R

/**
 * The books of the school's e-library (BookModel rows, two to a row); a tap on a book tells the
 * listener its row with type 1, a tap on its options button with type 2.
 */
class BookGeneralAdapter : BaseRecyclerAdapter() {

    private var onClickListener: OnClickListener? = null

    fun setOnClickListener(listener: OnClickListener) {
        onClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == VIEW_TYPE_LOAD_MORE) {
            VLogCategoryAdapter.LoadMoreHolder(ItemLoadMoreBinding.inflate(inflater, parent, false))
        } else {
            Holder(ItemBookGeneralBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Loading rows carry no book, so only book cells are bound.
        if (holder !is Holder) return
        val book = getData()[position] as BookModel
        with(holder.binding) {
            tvTitle.text = book.bookTitle
            // authorName is preferred, and bookAuthor is the fallback only when it is null.
            tvAuthor.text = book.authorName ?: book.bookAuthor
            loadImage(book.coverUrl, ivCover, R.drawable.ic_moco_placeholder_book)
            root.setOnClickListener { onClickListener?.onClick(holder.bindingAdapterPosition, 1) }
            // The options icon has its own click listener, so a tap on it reports type 2 without
            // also firing the card's type 1.
            ivSettingMoreBookItem.setOnClickListener { onClickListener?.onClick(holder.bindingAdapterPosition, 2) }
        }
    }

    class Holder(val binding: ItemBookGeneralBinding) : RecyclerView.ViewHolder(binding.root)
}
