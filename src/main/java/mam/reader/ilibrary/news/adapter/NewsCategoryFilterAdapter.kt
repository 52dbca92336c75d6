/*
 * Shows news filter categories as rows with a selection marker, plus a load-more row for any other
 * view type. onCreateViewHolder picks the layout by view type, and onBindViewHolder reads the item
 * at that position from the base adapter's getData and binds only category rows. The public
 * lateinit onClickListener must be assigned before the first category row is bound, or binding
 * throws. A click reports the row's current adapter position with id 1.
 */
package mam.reader.ilibrary.news.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.FilterNewsModel

import mam.reader.ilibrary.databinding.ItemDetailFilterBinding
import mam.reader.ilibrary.databinding.ItemLoadMoreBinding
import mam.reader.ilibrary.interfaces.OnClickListener

class NewsCategoryFilterAdapter : BaseRecyclerAdapter() {

    lateinit var onClickListener: OnClickListener

    companion object {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // VIEW_TYPE_ITEM is a category row; any other type is the load-more row
        return when (viewType) {
            VIEW_TYPE_ITEM -> {
                val binding = ItemDetailFilterBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                return NewsCategoryHolder(binding)
            }

            else -> {
                val binding = ItemLoadMoreBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                return LoadMoreHolder(binding.root)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is NewsCategoryHolder -> {
                // Any position shown by a NewsCategoryHolder must hold a FilterNewsModel, or this
                // cast throws ClassCastException.
                val newsCategory = getData()[position] as FilterNewsModel
                holder.bind(newsCategory)
                // The click handler is set again on every bind because holders are recycled across
                // positions.
                holder.initOnclick(onClickListener)

            }
        }
    }

    class NewsCategoryHolder(private val itemDetailFilterBinding: ItemDetailFilterBinding) :
        RecyclerView.ViewHolder(itemDetailFilterBinding.root) {

        fun bind(newsCategory: FilterNewsModel) {
            with(itemDetailFilterBinding) {
                tvTitle.text = newsCategory.categoryName
                if (newsCategory.select){
                    ivSelected.visibility = View.VISIBLE
                }else{
                    // INVISIBLE rather than GONE keeps the marker's space, so the title sits at
                    // the same place whether or not the row is selected.
                    ivSelected.visibility = View.INVISIBLE
                }
            }
        }

        fun initOnclick(onClickListener: OnClickListener) {
            with(itemView) {
                setOnClickListener {
                    // bindingAdapterPosition is read when the click happens, so it follows moved
                    // items. It is RecyclerView.NO_POSITION (-1) while the holder is being
                    // removed.
                    onClickListener.onClick(bindingAdapterPosition, 1)
                }
            }
        }
    }

    /**
     * Has no binding or bind logic, and onBindViewHolder leaves it untouched.
     */
    class LoadMoreHolder(view: View) : RecyclerView.ViewHolder(view)
}
