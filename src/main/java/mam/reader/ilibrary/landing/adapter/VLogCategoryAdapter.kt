/*
 * Lists MultimediaModel.Data video categories by name, plus a bare load-more row for
 * VIEW_TYPE_LOAD_MORE. onBindViewHolder fills only CategoryHolder rows, and their taps reach the
 * listener with action 0.
 */
package mam.reader.ilibrary.landing.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.MultimediaModel
import mam.reader.ilibrary.databinding.ItemBrowseRowBinding
import mam.reader.ilibrary.databinding.ItemLoadMoreBinding
import mam.reader.ilibrary.interfaces.OnClickListener

/**
 * The video categories (MultimediaModel.Data rows); a tap tells the listener the row (type 0).
 */
class VLogCategoryAdapter : BaseRecyclerAdapter() {

    /**
     * Its value is passed to each row at bind time. A listener set later does not reach rows that
     * are already bound until they are bound again.
     */
    private var onClickListener: OnClickListener? = null

    fun setOnClickListener(listener: OnClickListener) {
        onClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == VIEW_TYPE_LOAD_MORE) {
            LoadMoreHolder(ItemLoadMoreBinding.inflate(inflater, parent, false))
        } else {
            CategoryHolder(ItemBrowseRowBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The is check skips the load-more holder, which has nothing to bind, so a load-more
        // position is never cast to MultimediaModel.Data.
        if (holder is CategoryHolder) holder.bind(getData()[position] as MultimediaModel.Data, onClickListener)
    }

    class CategoryHolder(private val binding: ItemBrowseRowBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(category: MultimediaModel.Data, listener: OnClickListener?) {
            binding.tvTitleRow.text = category.categoryName
            // The position is read when the row is tapped. It is NO_POSITION (-1) if the row is no
            // longer bound.
            itemView.setOnClickListener { listener?.onClick(bindingAdapterPosition, 0) }
        }
    }

    class LoadMoreHolder(binding: ItemLoadMoreBinding) : RecyclerView.ViewHolder(binding.root)
}
