/*
 * Lists the values of one filter, with a tick shown on the chosen ones. loadFrom, set through
 * setLoadFrom, decides which model type every row is cast to, so it must match the data before
 * rows are bound. Taps go to the listener set by setOnClickListener.
 */
package mam.reader.ilibrary.filter.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.FilterAuthorBookModel
import com.zalvivio.ilibrarycore.model.FilterGenreModel
import com.zalvivio.ilibrarycore.model.FilterYearModel
import mam.reader.ilibrary.databinding.ItemBrowseRowBinding
import mam.reader.ilibrary.databinding.ItemLoadMoreBinding
import mam.reader.ilibrary.interfaces.OnClickListener

/**
 * The values of one filter, each marked when chosen: authors (load from 3), years (4) or
 * categories (any other). A tap tells the listener the row.
 */
class DetailFilterAdapter : BaseRecyclerAdapter() {

    private var onClickListener: OnClickListener? = null
    /**
     * Defaults to 0, which binds rows as categories (FilterGenreModel.Data).
     */
    private var loadFrom = 0

    fun setOnClickListener(listener: OnClickListener) {
        onClickListener = listener
    }

    fun setLoadFrom(loadFrom: Int) {
        this.loadFrom = loadFrom
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Only VIEW_TYPE_LOAD_MORE gets the loading row. Every other view type becomes a value
        // row.
        return if (viewType == VIEW_TYPE_LOAD_MORE) {
            LoadMoreHolder(ItemLoadMoreBinding.inflate(inflater, parent, false))
        } else {
            ValueHolder(ItemBrowseRowBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Loading rows carry no data, so binding stops here for them.
        if (holder !is ValueHolder) return
        // Example: with loadFrom 4, each row must be a FilterYearModel and shows its year. A row
        // of any other model type fails the cast.
        val (name, select) = when (loadFrom) {
            3 -> (getData()[position] as FilterAuthorBookModel.Data).let { it.name to it.select }
            4 -> (getData()[position] as FilterYearModel).let { it.year to it.select }
            else -> (getData()[position] as FilterGenreModel.Data).let { it.categoryName to it.select }
        }
        holder.bind(name, select, onClickListener)
    }

    class ValueHolder(private val binding: ItemBrowseRowBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(name: String?, select: Boolean, listener: OnClickListener?) {
            binding.tvTitleRow.text = name
            binding.ivSelectRow.visibility = if (select) View.VISIBLE else View.GONE
            // The position is read when tapped, so it stays right after rows move. The action type
            // is always 0, and with no listener set a tap does nothing.
            itemView.setOnClickListener { listener?.onClick(bindingAdapterPosition, 0) }
        }
    }

    class LoadMoreHolder(binding: ItemLoadMoreBinding) : RecyclerView.ViewHolder(binding.root)
}
