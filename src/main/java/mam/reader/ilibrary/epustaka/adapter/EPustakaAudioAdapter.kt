/*
 * Lists related audio items with title, duration and cover in a RecyclerView. Each bind casts the
 * item at the position to MediaModel, wires the shared onClickListener and fills the row. A tap
 * reports the row's current adapter position and the constant 1.
 */
package mam.reader.ilibrary.epustaka.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.utils.loadImage
import com.zalvivio.core.utils.secondsToTime
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.MediaModel
import mam.reader.ilibrary.databinding.ItemRelatedAudioBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ismspohuwato.R

class EPustakaAudioAdapter : BaseRecyclerAdapter() {

    /**
     * Has to be set before RecyclerView binds any row, since onBindViewHolder reads it for every
     * row.
     */
    lateinit var onClickListener: OnClickListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ItemRelatedAudioBinding
            .inflate(LayoutInflater.from(parent.context), parent, false)
        return AudioViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AudioViewHolder) {
            holder.itemClick(onClickListener)
            // Throws ClassCastException if the data list holds anything other than MediaModel.
            holder.bind(getData()[position] as MediaModel)
        }
    }

    class AudioViewHolder(private val itemRelatedAudioBinding: ItemRelatedAudioBinding) : RecyclerView.ViewHolder(itemRelatedAudioBinding.root) {
        fun bind(item: MediaModel) {
            itemRelatedAudioBinding.apply {
                tvTitle.text = item.mediaTitle
                // A null duration is treated as 0 and still formatted, so the time label is always
                // filled here, unlike the video row, which hides it.
                tvTime.text = (item.mediaDuration ?: 0).secondsToTime()
                // Unlike the article row, this call also passes the context and the cover's small
                // progress view along with the book placeholder.
                loadImage(itemView.context, item.mediaThumbnailUrl, ivCover, R.drawable.ic_moco_placeholder_book, progressRelatedAudio.progressCoverSmall)
            }
        }

        fun itemClick(listener: OnClickListener) {
            itemRelatedAudioBinding.root.setOnClickListener { listener.onClick(bindingAdapterPosition, 1) }
        }
    }
}
