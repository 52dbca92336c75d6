/*
 * Shows owner rows from BookOwnerCollectionModel.Data, plus the base adapter's load-more footer.
 * The constructor flag picks which count string every row shows, and a tap reports the row to the
 * listener with type 0.
 */
package mam.reader.ilibrary.book.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.utils.loadAvatar
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.BookOwnerCollectionModel
import mam.reader.ilibrary.databinding.ItemBookOwnerCollectionBinding
import mam.reader.ilibrary.databinding.ItemLoadMoreBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ismspohuwato.R

/**
 * The e-libraries and users owning copies of a book, with their copy count, or their available
 * copies when [checkAvailableQty]. A tap reports the row (action 0).
 */
class BookOwnerCollectionAdapter(private val checkAvailableQty: Boolean) : BaseRecyclerAdapter() {

    /**
     * Null until set; taps made before then are dropped.
     */
    private var onClickListener: OnClickListener? = null

    fun setOnClickListener(listener: OnClickListener) {
        onClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // The footer view type gets a bare holder that binds no data.
        return if (viewType == VIEW_TYPE_LOAD_MORE) {
            LoadMoreHolder(ItemLoadMoreBinding.inflate(inflater, parent, false).root)
        } else {
            OwnerHolder(ItemBookOwnerCollectionBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Footer holders skip binding, so only owner rows read from the data list.
        if (holder is OwnerHolder) {
            val owner = getData()[position] as BookOwnerCollectionModel.Data
            val context = holder.itemView.context
            holder.binding.tvNameOwner.text = owner.name
            loadAvatar(owner.logoUrl, holder.binding.ivLogoOwner, owner.name)
            // The flag is fixed for the adapter's life, so a list shows one kind of count
            // throughout; for example, with the flag true, an owner with qty 5 and availableQty 2
            // shows the available-copies string with 2.
            holder.binding.tvQtyOwner.text = if (checkAvailableQty) {
                context.getString(R.string.label_owner_available_copies, owner.availableQty)
            } else {
                context.getString(R.string.label_owner_copies, owner.qty)
            }
            // The position is read at tap time, so it matches the data index even after the list
            // changes.
            holder.itemView.setOnClickListener { onClickListener?.onClick(holder.bindingAdapterPosition, 0) }
        }
    }

    class OwnerHolder(val binding: ItemBookOwnerCollectionBinding) : RecyclerView.ViewHolder(binding.root)

    class LoadMoreHolder(view: View) : RecyclerView.ViewHolder(view)
}
