/*
 * Lists comments from BaseRecyclerAdapter's listData. Each bind decides whether the comment is the
 * user's own by comparing the sender id with the stored user id, then shows either edit and delete
 * or the flag to match. It also wires every tappable view to the listener with its own type.
 */
package mam.reader.ilibrary.video.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.Comment
import mam.reader.ilibrary.databinding.ItemVideoAudioCommentBinding
import mam.reader.ilibrary.interfaces.OnClickListener

/**
 * The comments on a video or an audio. A tap tells the screen the row and what was tapped: 1 the
 * writer, 4 report, 5 edit, 6 delete (5 and 6 on the user's own comments, 4 on the others'), 7
 * the comment itself.
 */
class VideoAudioCommentAdapter : BaseRecyclerAdapter() {

    /**
     * Read on every bind, so it must be set before any row binds.
     */
    private lateinit var onClickListener: OnClickListener

    fun setOnClickListener(listener: OnClickListener) {
        onClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        CommentHolder(ItemVideoAudioCommentBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CommentHolder) holder.bind(listData[position] as Comment, onClickListener)
    }

    class CommentHolder(private val binding: ItemVideoAudioCommentBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: Comment, listener: OnClickListener) = with(binding) {
            tvName.text = item.sender?.name
            tvComment.text = item.comment
            // With user_id "u7" stored, a sender id "u7" counts as own; a null sender id never
            // does, so such comments show the flag.
            val own = item.sender?.id != null && item.sender.id == PreferenceManager.getInstance().getString("user_id", "")
            // Both branches set every view, since a recycled row may still hold the other state.
            ivFlag.visibility = if (own) View.GONE else View.VISIBLE
            tvEdit.visibility = if (own) View.VISIBLE else View.GONE
            tvDelete.visibility = if (own) View.VISIBLE else View.GONE
            tvName.setOnClickListener { listener.onClick(bindingAdapterPosition, 1) }
            ivFlag.setOnClickListener { listener.onClick(bindingAdapterPosition, 4) }
            tvEdit.setOnClickListener { listener.onClick(bindingAdapterPosition, 5) }
            tvDelete.setOnClickListener { listener.onClick(bindingAdapterPosition, 6) }
            // Name, flag, edit and delete take their own taps, so type 7 comes only from the rest
            // of the row.
            root.setOnClickListener { listener.onClick(bindingAdapterPosition, 7) }
        }
    }
}
