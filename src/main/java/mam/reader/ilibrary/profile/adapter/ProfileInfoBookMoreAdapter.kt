/*
 * Shows BookModel rows as cards with a cover, title and author, plus a load-more row when the view
 * type is VIEW_TYPE_LOAD_MORE. Each card reports taps to the listener with its current position.
 * The type is 1 for the card itself and 2 for its more button.
 */
package mam.reader.ilibrary.profile.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.utils.loadImage
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.BookModel
import mam.reader.ilibrary.databinding.ItemLoadMoreBinding
import mam.reader.ilibrary.databinding.ItemProfileInfoBookMoreBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ismspohuwato.R

/**
 * The books a user donated or read, as a grid. A book tells its screen 1 (the book) or 2 (its more
 * button, iv_setting_more_book_item).
 */
class ProfileInfoBookMoreAdapter : BaseRecyclerAdapter() {

    private var onClickListener: OnClickListener? = null

    fun setOnClickListener(listener: OnClickListener) {
        onClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // The load-more row only inflates its layout. onBindViewHolder skips it because it is not
        // a BookHolder.
        return if (viewType == VIEW_TYPE_LOAD_MORE) {
            LoadMoreHolder(ItemLoadMoreBinding.inflate(inflater, parent, false).root)
        } else {
            BookHolder(ItemProfileInfoBookMoreBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is BookHolder) holder.bind(getData()[position] as BookModel)
    }

    /**
     * This is an inner class so its click handlers can reach the adapter's onClickListener.
     */
    inner class BookHolder(private val binding: ItemProfileInfoBookMoreBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(book: BookModel) {
            binding.tvTitleBookMore.text = book.bookTitle
            binding.tvAuthorBookMore.text = book.bookAuthor
            loadImage(book.coverUrl, binding.ivCoverBookMore, R.drawable.ic_moco_placeholder_book)
            // The position is read at tap time, so it matches the row even after the list changes.
            itemView.setOnClickListener { onClickListener?.onClick(bindingAdapterPosition, 1) }
            binding.ivSettingMoreBookItem.setOnClickListener { onClickListener?.onClick(bindingAdapterPosition, 2) }
        }
    }

    class LoadMoreHolder(view: View) : RecyclerView.ViewHolder(view)
}
