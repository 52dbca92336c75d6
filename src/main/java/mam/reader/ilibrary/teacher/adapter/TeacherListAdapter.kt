/*
 * Binds two kinds of rows: a load-more row, which shows nothing of its own, and a teacher row. A
 * full bind sets the name, the avatar, the two buttons and their click listeners. A bind with
 * payload 3 only switches which button is visible. So a caller that changes isFollowed can notify
 * that row with payload 3 without loading the avatar again. Clicks report the row's position and
 * the action to the listener.
 */
package mam.reader.ilibrary.teacher.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.utils.loadAvatar
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.TeacherListModel
import mam.reader.ilibrary.databinding.ItemLoadMoreBinding
import mam.reader.ilibrary.databinding.ItemTeacherListBinding
import mam.reader.ilibrary.interfaces.OnClickListener

/**
 * The teachers of a school, each with a follow (action 1) or unfollow (action 2) button; payload 3
 * refreshes only the buttons after the row's follow state changed.
 */
class TeacherListAdapter : BaseRecyclerAdapter() {

    /**
     * Until it is set, button taps do nothing.
     */
    private var onClickListener: OnClickListener? = null

    fun setOnClickListener(listener: OnClickListener) {
        onClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // VIEW_TYPE_LOAD_MORE comes from BaseRecyclerAdapter; every other view type gets a teacher
        // row.
        return if (viewType == VIEW_TYPE_LOAD_MORE) {
            LoadMoreHolder(ItemLoadMoreBinding.inflate(inflater, parent, false).root)
        } else {
            TeacherHolder(ItemTeacherListBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Payload 3 takes the partial path only for teacher rows. An empty payload list or any
        // other payload gets a full bind.
        if (holder is TeacherHolder && payloads.contains(3)) {
            holder.bindFollow(getData()[position] as TeacherListModel.Data)
        } else {
            onBindViewHolder(holder, position)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Load-more rows are left as inflated.
        if (holder is TeacherHolder) holder.bind(getData()[position] as TeacherListModel.Data, onClickListener)
    }

    class TeacherHolder(private val binding: ItemTeacherListBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(teacher: TeacherListModel.Data, listener: OnClickListener?) {
            binding.tvNameTeacher.text = teacher.name
            loadAvatar(teacher.avatarUrl, binding.ivAvatarTeacher, teacher.name)
            bindFollow(teacher)
            // The position is read when the tap happens, so it follows rows that moved after
            // binding.
            binding.btnFollowTeacher.setOnClickListener { listener?.onClick(bindingAdapterPosition, 1) }
            binding.btnUnfollowTeacher.setOnClickListener { listener?.onClick(bindingAdapterPosition, 2) }
        }

        fun bindFollow(teacher: TeacherListModel.Data) {
            // A null isFollowed counts as not followed, so the follow button shows.
            val followed = teacher.isFollowed == true
            binding.btnFollowTeacher.visibility = if (followed) View.GONE else View.VISIBLE
            binding.btnUnfollowTeacher.visibility = if (followed) View.VISIBLE else View.GONE
        }
    }

    class LoadMoreHolder(view: View) : RecyclerView.ViewHolder(view)
}
