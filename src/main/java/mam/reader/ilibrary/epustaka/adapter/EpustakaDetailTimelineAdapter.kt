package mam.reader.ilibrary.epustaka.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.TimelineModel
import mam.reader.ilibrary.databinding.ItemEpustakaTimelineBinding
import mam.reader.ilibrary.interfaces.OnClickListener

/**
 * An e-library's feed (TimelineModel.Data): the sender and the message of each post. A tap on a
 * post tells the screen 1, on its comment link 2. While a next page loads, a progress row follows
 * the posts.
 */
class EpustakaDetailTimelineAdapter : BaseRecyclerAdapter() {

    private lateinit var onClickListener: OnClickListener

    fun setOnClickListener(listener: OnClickListener) {
        onClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == VIEW_TYPE_LOAD_MORE) object : RecyclerView.ViewHolder(ProgressBar(parent.context)) {}
        else PostHolder(ItemEpustakaTimelineBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is PostHolder) return
        val post = listData[position] as TimelineModel.Data
        with(holder.binding) {
            tvSender.text = post.sender?.name
            tvMessage.text = post.post?.message ?: post.message
            root.setOnClickListener { onClickListener.onClick(holder.bindingAdapterPosition, 1) }
            tvComment.setOnClickListener { onClickListener.onClick(holder.bindingAdapterPosition, 2) }
        }
    }

    class PostHolder(val binding: ItemEpustakaTimelineBinding) : RecyclerView.ViewHolder(binding.root)
}
