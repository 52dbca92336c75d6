/*
 * Shows MediaModel audio entries as cards with title, category and thumbnail, plus a bare
 * load-more row for VIEW_TYPE_LOAD_MORE. onCreateViewHolder picks the holder from viewType.
 * onBindViewHolder fills only AudioHolder rows from getData(), and each of those rows reports taps
 * to the listener held in onClickListener with action 1.
 */
package mam.reader.ilibrary.landing.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.utils.loadImage
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.MediaModel
import mam.reader.ilibrary.databinding.ItemLoadMoreBinding
import mam.reader.ilibrary.databinding.ItemMediaGeneralBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ismspohuwato.R

/**
 * The audio and podcasts of the podcast tab (MediaModel rows, in a grid); a tap tells the listener
 * type 1 (open).
 */
class PodCastGeneralAdapter : BaseRecyclerAdapter() {

    /**
     * Its value is handed to each row at bind time. A listener set after rows are bound reaches
     * only the rows bound afterwards; rows bound earlier keep the old value.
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
            AudioHolder(ItemMediaGeneralBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AudioHolder) holder.bind(getData()[position] as MediaModel, onClickListener)
    }

    class AudioHolder(private val binding: ItemMediaGeneralBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(audio: MediaModel, listener: OnClickListener?) {
            binding.tvTitleMedia.text = audio.mediaTitle
            binding.tvCategoryMedia.text = audio.categoryName
            loadImage(audio.mediaThumbnailUrl, binding.ivCoverMedia, R.drawable.ic_moco_placeholder_audio)
            // bindingAdapterPosition is read when the row is tapped, so it follows a row that
            // moved without being rebound. It is NO_POSITION (-1) if the holder is no longer
            // bound.
            itemView.setOnClickListener { listener?.onClick(bindingAdapterPosition, 1) }
        }
    }

    class LoadMoreHolder(binding: ItemLoadMoreBinding) : RecyclerView.ViewHolder(binding.root)
}
