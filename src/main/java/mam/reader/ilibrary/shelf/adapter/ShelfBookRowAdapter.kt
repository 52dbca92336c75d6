package mam.reader.ilibrary.shelf.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.utils.loadImage
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.BookModel
import mam.reader.ilibrary.databinding.ItemLoadMoreBinding
import mam.reader.ilibrary.databinding.ItemShelfBookBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ismspohuwato.R

/**
 * The base of the shelf's book lists: a row per book (cover, title, author) whose tap reports
 * [rowAction], and a loading row while a next page loads. Each list adds its own views and
 * actions in [bindRow].
 */
abstract class ShelfBookRowAdapter(private val rowAction: Int) : BaseRecyclerAdapter() {

    private var onClickListener: OnClickListener? = null

    fun setOnClickListener(listener: OnClickListener) {
        onClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == VIEW_TYPE_LOAD_MORE) {
            LoadMoreHolder(ItemLoadMoreBinding.inflate(inflater, parent, false).root)
        } else {
            RowHolder(ItemShelfBookBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is RowHolder) return
        val book = getData()[position] as BookModel
        with(holder.binding) {
            loadImage(book.coverUrl, ivCoverShelf, R.drawable.ic_moco_placeholder_book)
            tvTitleShelf.text = book.bookTitle
            tvAuthorShelf.text = book.bookAuthor
            root.setOnClickListener { click(holder, rowAction) }
            bindRow(this, book) { action -> click(holder, action) }
        }
    }

    private fun click(holder: RecyclerView.ViewHolder, action: Int) {
        onClickListener?.onClick(holder.bindingAdapterPosition, action)
    }

    /** Fills the row's own views of [book]; [click] reports an action of the row. */
    protected abstract fun bindRow(binding: ItemShelfBookBinding, book: BookModel, click: (Int) -> Unit)

    class RowHolder(val binding: ItemShelfBookBinding) : RecyclerView.ViewHolder(binding.root)

    class LoadMoreHolder(view: View) : RecyclerView.ViewHolder(view)
}
