/*
 * Lists related videos with title, optional duration and thumbnail in a RecyclerView. Each bind
 * casts the item at the position to MediaModel, sets the shared click listener and fills the row.
 * Unlike the audio row, a zero or missing duration hides the time label instead of showing a
 * formatted zero. Taps report the row's current adapter position and the constant 1 to
 * onClickListener.
 */
package mam.reader.ilibrary.epustaka.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.utils.loadImage
import com.zalvivio.core.utils.secondsToTime
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.MediaModel
import mam.reader.ilibrary.databinding.ItemRelatedVideoBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ismspohuwato.R

class EPustakaVideoAdapter : BaseRecyclerAdapter() {

    /**
     * Must be set before rows are bound, or the lateinit read in onBindViewHolder throws.
     */
    lateinit var onClickListener: OnClickListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ItemRelatedVideoBinding
            .inflate(LayoutInflater.from(parent.context), parent, false)
        return VideoViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is VideoViewHolder) {
            holder.itemClick(onClickListener)
            // Throws ClassCastException if the data list holds something other than MediaModel.
            holder.bind(getData()[position] as MediaModel)
        }
    }

    class VideoViewHolder(private val itemRelatedVideoBinding: ItemRelatedVideoBinding) : RecyclerView.ViewHolder(itemRelatedVideoBinding.root) {
        fun bind(item: MediaModel) {
            itemRelatedVideoBinding.apply {
                tvTitle.text = item.mediaTitle
                if (item.mediaDuration == 0 || item.mediaDuration == null) {
                    // INVISIBLE rather than GONE keeps the label's space, so the row layout does
                    // not shift between rows with and without a duration.
                    tvTime.visibility = View.INVISIBLE
                } else {
                    // Visibility is set back explicitly because a recycled holder may still have
                    // the label hidden from an earlier row.
                    tvTime.visibility = View.VISIBLE
                    // The !! cannot fail here, since the check above already excluded null.
                    tvTime.text = item.mediaDuration!!.secondsToTime()
                }
                loadImage(itemView.context, item.mediaThumbnailUrl, ivCover, R.drawable.ic_moco_placeholder_book, progressRelatedVideo.progressCoverSmall)
            }
        }

        fun itemClick(listener: OnClickListener) {
            itemRelatedVideoBinding.root.setOnClickListener { listener.onClick(bindingAdapterPosition, 1) }
        }
    }
}
