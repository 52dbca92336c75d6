/*
 * Shows media items as video cards with a thumbnail, a title and a duration, and opens the video
 * detail screen when a card is tapped. Each bind builds the tap handler from that item's fields,
 * and a card only passes a resume position when userId matches the stored user id.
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
import mam.reader.ilibrary.databinding.ItemProfileInfoVideoBinding
import mam.reader.ilibrary.video.VideoDetailAct
import mam.reader.ismspohuwato.R

class VideoAdapter(private val userId: String) : BaseRecyclerAdapter() {

    /**
     * Only one row type, whatever viewType is.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = VideoViewHolder(ItemProfileInfoVideoBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = getData()[position] as MediaModel
        if (holder is VideoViewHolder) {
            holder.itemView.context.loadImage(model.mediaThumbnailUrl, holder.avatar, R.drawable.ic_moco_placeholder_video, holder.progress)
            holder.title.text = model.mediaTitle

            // A null or zero duration leaves a blank that still takes up its space (INVISIBLE, not
            // GONE), so the card layout stays the same.
            if (model.mediaDuration == 0 || model.mediaDuration == null) {
                holder.duration.visibility = View.INVISIBLE
            } else {
                holder.duration.visibility = View.VISIBLE
                // The null fallback never applies here, because the check above has already ruled
                // out null.
                holder.duration.text = (model.mediaDuration ?: 0).secondsToTime()
            }

            holder.itemView.setOnClickListener {
                val i = Intent(MocoApp.getAppContext(), VideoDetailAct::class.java)
                i.putExtra("media_id", model.collectionId)
                i.putExtra("epustaka_id", model.epustakaId)
                // Always sent as true by this adapter.
                i.putExtra("from_history", true)
                // Resume position is only passed for the signed-in user's own history
                if (userId == PreferenceManager.getInstance().getString("user_id", "")) i.putExtra("media_current_progress", model.progress)
                // Starting an activity from the application context, not an Activity, requires
                // FLAG_ACTIVITY_NEW_TASK.
                i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                MocoApp.getAppContext().startActivity(i)
            }
        }
    }

    /**
     * Keeps references to the card's views so that each bind does not look them up again.
     */
    class VideoViewHolder(binding: ItemProfileInfoVideoBinding) : RecyclerView.ViewHolder(binding.root) {
        val avatar: ImageView = binding.ivCoverVideoProfileInfo
        val duration: TextView = binding.tvTimeVideoProfileInfo
        val title: TextView = binding.tvTitleVideoProfileInfo
        val progress: View = binding.videoItemProgressProfileInfo.progressCoverSmall
    }

}
