/*
 * Shows a list of audio media items in a RecyclerView, each row with a thumbnail, title and
 * duration, and opens AudioDetailStreamAct when a row is tapped. Each entry of the inherited data
 * list is cast to MediaModel, and AudioViewHolder only caches the row's views from the binding.
 * The adapter's userId decides whether the saved playback progress goes with the tap intent.
 */
package mam.reader.ilibrary.profile.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalvivio.core.app.MocoApp
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.utils.loadImage
import com.zalvivio.core.utils.secondsToTime
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.MediaModel

import mam.reader.ilibrary.audio.AudioDetailStreamAct
import mam.reader.ilibrary.databinding.ItemProfileInfoAudioBinding
import mam.reader.ismspohuwato.R

/**
 * userId is the profile owner whose audio is listed; it is compared with the stored user_id when a
 * row is tapped, not at construction.
 */
class AudioAdapter(private val userId: String) : BaseRecyclerAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return AudioViewHolder(
            ItemProfileInfoAudioBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Every entry of data must be a MediaModel; any other type throws ClassCastException here.
        val model = data[position] as MediaModel
        with(holder) {
            if (holder is AudioViewHolder) {
                holder.itemView.context.loadImage(
                    model.mediaThumbnailUrl,
                    holder.avatar,
                    R.drawable.ic_moco_placeholder_audio,
                    holder.progress
                )

                holder.title.text = model.mediaTitle
                // The null branch clears the text so a recycled row does not keep the previous
                // item's duration.
                if (model.mediaDuration != null) {
                    // The duration is truncated to whole Int seconds before secondsToTime formats
                    // it.
                    holder.duration.text = model.mediaDuration!!.toInt().secondsToTime()
                } else {
                    holder.duration.text = ""
                }
                holder.itemView.setOnClickListener {

                    // The intent is built from the application context, so the
                    // FLAG_ACTIVITY_NEW_TASK set below is required to start an activity from
                    // outside an Activity.
                    val intent = Intent(
                        MocoApp.appContext,
                        AudioDetailStreamAct::class.java
                    )
                    intent.putExtra("media_id", model.collectionId)
                    intent.putExtra("epustaka_id", model.epustakaId)
                    // from_history is always true for rows opened from this list.
                    intent.putExtra("from_history", true)
                    // Playback progress is only passed on when viewing the signed-in user's own profile
                    if (userId == PreferenceManager.getInstance().getString("user_id", "")) {
                        intent.putExtra("media_current_progress", model.progress)
                    }
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    MocoApp.appContext.startActivity(intent)
                }
            }
        }
    }

    class AudioViewHolder(private val itemProfileInfoAudioBinding: ItemProfileInfoAudioBinding) :
        RecyclerView.ViewHolder(itemProfileInfoAudioBinding.root) {
        val avatar: ImageView = itemProfileInfoAudioBinding.audioItemIvcoverSelfProfileInfo
        val duration: TextView = itemProfileInfoAudioBinding.audioItemTvTimeSelf
        val title: TextView = itemProfileInfoAudioBinding.audioItemTvTittleSelf
        val progress: View =
            itemProfileInfoAudioBinding.audioItemProgressSelf.progressCoverSmall
    }
}
