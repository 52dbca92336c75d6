/*
 * Shows a list of audio entries plus a load-more row. onCreateViewHolder picks the holder from the
 * view type, and onBindViewHolder fills only audio rows from the data list and wires their clicks
 * to onClickListener. Each click reports the row's adapter position and the constant 1, so a
 * listener shared with other lists can tell these rows apart.
 */
package mam.reader.ilibrary.audio.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.utils.loadImage
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.MediaModel
import mam.reader.ilibrary.databinding.ItemLoadMoreBinding
import mam.reader.ilibrary.databinding.ItemPodcastMoreAudioBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ismspohuwato.R

class AudioMoreAdapter:
    BaseRecyclerAdapter() {

    companion object {}

    /**
     * Must be assigned before the first audio row binds, because binding reads it and an unset
     * lateinit throws UninitializedPropertyAccessException.
     */
    lateinit var onClickListener: OnClickListener


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Only VIEW_TYPE_ITEM gets an audio row; every other value gets a load-more row, which binds
        // nothing.
        return if (viewType == VIEW_TYPE_ITEM) {

            val itemView =
                ItemPodcastMoreAudioBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            AudioMoreHolder(itemView, parent.context)

        } else {
            val view: View
            val viewBinding = ItemLoadMoreBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            view = viewBinding.root
            LoadMoreHolder(view)
        }


    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AudioMoreHolder) {
            // Assumes every position that yields an audio row holds a MediaModel; any other
            // element type throws ClassCastException here.
            holder.bind(data[position] as MediaModel)
            // Set again on each bind, replacing whatever listener a recycled view still carried.
            holder.initOnclick(onClickListener)
        }

    }

    /**
     * View holder for an audio item
     */
    class AudioMoreHolder(private val itemPodCastMoreAudioBinding: ItemPodcastMoreAudioBinding,
                          private val context: Context
    ) :
        RecyclerView.ViewHolder(itemPodCastMoreAudioBinding.root) {
        fun bind(audioMoreItem: MediaModel) {

            with(itemPodCastMoreAudioBinding) {
                root.context.loadImage(
                    audioMoreItem.mediaThumbnailUrl,
                    ivAudioCover,
                    R.drawable.ic_moco_placeholder_audio, pbLoading.progressCoverSmall
                )
                tvAudioTitle.text = audioMoreItem.mediaTitle
                // The publisher is cleared on every bind, so a recycled row never keeps text from
                // an earlier item.
                tvAudioPublisher.text = ""

            }


        }


        fun initOnclick(onClickListener: OnClickListener) {
            itemView.setOnClickListener {
                // The position is read when the click happens, not at bind time, so the reported
                // index follows rows that moved after binding.
                onClickListener.onClick(bindingAdapterPosition, 1)
            }
        }
    }

    class LoadMoreHolder(view: View) : RecyclerView.ViewHolder(view) {

    }

}
