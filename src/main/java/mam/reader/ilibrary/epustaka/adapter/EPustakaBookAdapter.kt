/*
 * Shows books as cover-only tiles in a RecyclerView. Each bind casts the item at the position to
 * BookModel and loads its coverUrl into the tile, passing the book placeholder and the tile's
 * progress view to loadImage. A tap calls the shared onClickListener with the current adapter
 * position and 1.
 */
package mam.reader.ilibrary.epustaka.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.utils.loadImage
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.BookModel
import mam.reader.ilibrary.databinding.ItemBookBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ismspohuwato.R

class EPustakaBookAdapter : BaseRecyclerAdapter() {

    /**
     * Required before binding, because onBindViewHolder reads it for every row.
     */
    lateinit var onClickListener: OnClickListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ItemBookBinding
            .inflate(LayoutInflater.from(parent.context), parent, false)
        return BookViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only ever returns BookViewHolder, so this check passes for every
        // holder this adapter creates.
        if (holder is BookViewHolder) {
            holder.itemClick(onClickListener)
            holder.bind(getData()[position] as BookModel)
        }
    }

    class BookViewHolder(private val itemBookBinding: ItemBookBinding) : RecyclerView.ViewHolder(itemBookBinding.root) {
        fun bind(item: BookModel) {
            loadImage(itemView.context, item.coverUrl, itemBookBinding.bookItemIvcover, R.drawable.ic_moco_placeholder_book, itemBookBinding.bookItemProgress.progressCoverSmall)
        }
        fun itemClick(listener: OnClickListener) {
            // Reassigned on each bind because recycled holders are reused for other positions; the
            // position is resolved at tap time.
            itemBookBinding.root.setOnClickListener { listener.onClick(bindingAdapterPosition, 1) }
        }
    }
}
