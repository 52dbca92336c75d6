/*
 * Shows related videos as MediaModel rows from BaseRecyclerAdapter's listData. Each holder fills
 * in the title, duration and cover and, on a tap, calls the listener with its current position and
 * type -1.
 */
package mam.reader.ilibrary.video.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.utils.loadImage
import com.zalvivio.core.utils.secondsToTime
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.MediaModel
import mam.reader.ilibrary.databinding.ItemRelatedVideoBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ismspohuwato.R

/**
 * The videos related to the one on screen (MediaModel rows, side by side); a tap tells the
 * listener the row with type -1.
 */
class RelatedVideoAdapter : BaseRecyclerAdapter() {

    /**
     * Read on every bind, so it must be set before the first row binds, or the lateinit access
     * throws.
     */
    private lateinit var onClickListener: OnClickListener

    fun setOnClickListener(listener: OnClickListener) {
        onClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        RelatedVideoHolder(ItemRelatedVideoBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is RelatedVideoHolder) holder.bind(listData[position] as MediaModel, onClickListener)
    }

    class RelatedVideoHolder(private val binding: ItemRelatedVideoBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: MediaModel, listener: OnClickListener) = with(binding) {
            tvTitle.text = item.mediaTitle
            // A null duration leaves the time empty.
            tvTime.text = item.mediaDuration?.secondsToTime()
            // loadImage gets the cover URL, the video placeholder drawable and the row's progress
            // view.
            root.context.loadImage(item.mediaThumbnailUrl, ivCover, R.drawable.ic_moco_placeholder_video, progressRelatedVideo.progressCoverSmall)
            // The position is read at tap time, not bind time.
            root.setOnClickListener { listener.onClick(bindingAdapterPosition, -1) }
        }
    }
}
