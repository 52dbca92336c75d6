/*
 * Binds TrainingModel.Data rows to training cells, and binds any view type other than
 * VIEW_TYPE_ITEM to a loading row. The listener is lateinit and is only read on a tap, so
 * setOnClickListener must be called before the first row is tapped.
 */
package mam.reader.ilibrary.landing.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.utils.loadImage
import com.zalvivio.core.utils.parseDate
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.TrainingModel
import mam.reader.ilibrary.databinding.ItemLoadMoreBinding
import mam.reader.ilibrary.databinding.ItemMoreTrainingBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ismspohuwato.R

/**
 * Rows of trainings (or of the user's training tickets): banner, title and date; a tap is reported
 * as onClick(position, 1). A loading row follows while a next page loads.
 */
class MoreTrainingAdapter : BaseRecyclerAdapter() {

    private lateinit var onClickListener: OnClickListener

    fun setOnClickListener(listener: OnClickListener) {
        onClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Unlike the adapters that test for VIEW_TYPE_LOAD_MORE, this check picks out
        // VIEW_TYPE_ITEM, so every unknown type becomes a loading row.
        return if (viewType == VIEW_TYPE_ITEM) {
            TrainingHolder(ItemMoreTrainingBinding.inflate(inflater, parent, false))
        } else {
            LoadMoreHolder(ItemLoadMoreBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Loading rows have no data and are left as inflated.
        if (holder !is TrainingHolder) return
        val item = getData()[position] as TrainingModel.Data
        holder.binding.apply {
            loadImage(item.bannerUrl, ivCover, R.drawable.ic_moco_img_event_placeholder)
            // Nulls are dropped before joining. Grade "10" with subject "Math" gives "10 - Math",
            // a missing subject gives just "10", and both missing give an empty title.
            tvTitle.text = listOfNotNull(item.grade, item.subject).joinToString(" - ")
            tvDate.text = parseDate(item.scheduleDate, 4, 3, false)
            // The position is read at tap time, so it stays right after rows shift.
            root.setOnClickListener { onClickListener.onClick(holder.bindingAdapterPosition, 1) }
        }
    }

    class TrainingHolder(val binding: ItemMoreTrainingBinding) : RecyclerView.ViewHolder(binding.root)

    class LoadMoreHolder(binding: ItemLoadMoreBinding) : RecyclerView.ViewHolder(binding.root)
}
