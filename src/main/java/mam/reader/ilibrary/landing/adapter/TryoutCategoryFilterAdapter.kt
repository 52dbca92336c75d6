/*
 * Lists SchoolCategoryListModel.Data grades with the grade name, the school category and a mark on
 * selected rows. There is no load-more row, so every view type gets a CategoryHolder. Taps go to
 * the listener with action 0.
 */
package mam.reader.ilibrary.landing.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.SchoolCategoryListModel
import mam.reader.ilibrary.databinding.ItemBrowseRowBinding
import mam.reader.ilibrary.interfaces.OnClickListener

/**
 * The grades a try-out can be filtered by, the chosen one marked; a tap tells the listener the
 * row (type 0).
 */
class TryoutCategoryFilterAdapter : BaseRecyclerAdapter() {

    private var onClickListener: OnClickListener? = null

    fun setOnClickListener(listener: OnClickListener) {
        onClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        CategoryHolder(ItemBrowseRowBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as CategoryHolder).bind(getData()[position] as SchoolCategoryListModel.Data, onClickListener)
    }

    class CategoryHolder(private val binding: ItemBrowseRowBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * The listener is captured here, so setOnClickListener must run before rows bind for the
         * rows to reach it.
         */
        fun bind(category: SchoolCategoryListModel.Data, listener: OnClickListener?) {
            binding.tvTitleRow.text = category.gradeName
            binding.tvDescRow.text = category.schoolCategory
            // The visibility is set in both branches because holders are recycled. Without that, a
            // row with select false would keep the mark of the row shown in it before.
            binding.ivSelectRow.visibility = if (category.select) View.VISIBLE else View.GONE
            itemView.setOnClickListener { listener?.onClick(bindingAdapterPosition, 0) }
        }
    }
}
