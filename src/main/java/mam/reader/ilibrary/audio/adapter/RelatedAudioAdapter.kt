/*
 * Shows related audio entries with a single row type. onCreateViewHolder always builds a
 * RelatedAudioHolder, and onBindViewHolder attaches the click handler and then fills the title and
 * cover from the MediaModel at that position. Clicks go to onClickListener with the row's adapter
 * position and -1.
 */
package mam.reader.ilibrary.audio.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.utils.loadImage
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.MediaModel
import mam.reader.ilibrary.databinding.ItemRelatedAudioBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ismspohuwato.R

class RelatedAudioAdapter:
    BaseRecyclerAdapter() {

    companion object {}

    /**
     * Must be assigned before any row binds, because binding reads it and an unset lateinit throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onClickListener: OnClickListener


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val itemView = ItemRelatedAudioBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // viewType is ignored, so every row uses the related-audio layout.
        return  RelatedAudioHolder(itemView)

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is RelatedAudioHolder) {
            holder.itemClick(onClickListener)
            holder.bind(data[position] as MediaModel)
        }

    }

    /**
     * View holder for a related audio item
     */
    class RelatedAudioHolder(private val itemRelatedAudioBinding: ItemRelatedAudioBinding) :
        RecyclerView.ViewHolder(itemRelatedAudioBinding.root) {
        fun bind(item: MediaModel) {

            with(itemRelatedAudioBinding) {
                tvTitle.text = item.mediaTitle
                // The time label is hidden on every bind, so no row ever shows it.
                tvTime.visibility = View.GONE
                root.context.loadImage(
                    item.mediaThumbnailUrl,
                    ivCover,
                    R.drawable.ic_moco_placeholder_audio,
                    progressRelatedAudio.progressCoverSmall
                )

            }


        }

        fun itemClick(listener: OnClickListener) {
            itemRelatedAudioBinding.root.setOnClickListener {
                // Passes -1 as the second argument, where AudioMoreAdapter passes 1.
                listener.onClick(bindingAdapterPosition, -1)
            }
        }


    }

}
