/*
 * Lists LogActivityModel.Data entries with their time and activity text. There is no load-more
 * row, so every view type gets a LogHolder, and taps go to the listener with action 0.
 */
package mam.reader.ilibrary.logactivity.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.LogActivityModel
import mam.reader.ilibrary.databinding.ItemLogActivityBinding
import mam.reader.ilibrary.interfaces.OnClickListener

/**
 * The entries of the activity history: when, and what the user did. A tap reports the row (action 0).
 */
class LogActivityAdapter : BaseRecyclerAdapter() {

    private var onClickListener: OnClickListener? = null

    fun setOnClickListener(listener: OnClickListener) {
        onClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        LogHolder(ItemLogActivityBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is LogHolder) {
            val log = getData()[position] as LogActivityModel.Data
            holder.binding.tvTimeLogActivity.text = log.time
            holder.binding.tvActivityLogActivity.text = log.activity
            // onClickListener is read at tap time, so setting it after binding still reaches rows
            // that are already bound. The position is the holder's current one, or NO_POSITION
            // (-1) once the holder is unbound.
            holder.itemView.setOnClickListener { onClickListener?.onClick(holder.bindingAdapterPosition, 0) }
        }
    }

    /**
     * binding is public so that onBindViewHolder can fill the views directly.
     */
    class LogHolder(val binding: ItemLogActivityBinding) : RecyclerView.ViewHolder(binding.root)
}
