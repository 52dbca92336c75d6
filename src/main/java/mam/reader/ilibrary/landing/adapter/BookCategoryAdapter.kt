package mam.reader.ilibrary.landing.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.BookLandingModel
import com.zalvivio.ilibrarycore.model.EpustakaModel
import mam.reader.ilibrary.databinding.ItemBookCategoryBinding
import mam.reader.ilibrary.interfaces.OnClickListener

/**
 * The book categories (BookLandingModel.Data) of [eLibrary], or of the whole library when null;
 * a tap on a row tells the screen its position (type 1). While a next page loads, a progress row
 * follows the categories.
 */
class BookCategoryAdapter(val eLibrary: EpustakaModel.Data?) : BaseRecyclerAdapter() {

    private lateinit var onClickListener: OnClickListener

    fun setOnClickListener(listener: OnClickListener) {
        onClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == VIEW_TYPE_LOAD_MORE) object : RecyclerView.ViewHolder(ProgressBar(parent.context)) {}
        else CategoryHolder(ItemBookCategoryBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CategoryHolder) {
            holder.binding.tvCategoryName.text = (listData[position] as BookLandingModel.Data).category_name
            holder.binding.root.setOnClickListener { onClickListener.onClick(holder.bindingAdapterPosition, 1) }
        }
    }

    class CategoryHolder(val binding: ItemBookCategoryBinding) : RecyclerView.ViewHolder(binding.root)
}
