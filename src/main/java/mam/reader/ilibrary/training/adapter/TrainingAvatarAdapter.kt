/*
 * Shows a row of participant avatars from a list given at construction, which the adapter keeps
 * and reads on each bind; a tap calls the listener with the row and type 0.
 */
package mam.reader.ilibrary.training.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.utils.loadAvatar
import com.zalvivio.ilibrarycore.model.ScheduleStudentModel
import mam.reader.ilibrary.databinding.ItemTrainingAvatarBinding
import mam.reader.ilibrary.interfaces.OnClickListener

/**
 * The avatars of a training's participants, in a row; a tap is reported as onClick(position, 0).
 */
class TrainingAvatarAdapter(
    private val participants: ArrayList<ScheduleStudentModel.Data>
) : RecyclerView.Adapter<TrainingAvatarAdapter.Holder>() {

    /**
     * Must be set before the first tap, or the lateinit access throws.
     */
    private lateinit var onClickListener: OnClickListener

    fun setOnClickListener(listener: OnClickListener) {
        onClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(ItemTrainingAvatarBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val participant = participants[position]
        loadAvatar(participant.avatarUrl, holder.binding.ivAvatar, participant.name)
        // bindingAdapterPosition is read when the row is tapped, not when it is bound.
        holder.binding.root.setOnClickListener { onClickListener.onClick(holder.bindingAdapterPosition, 0) }
    }

    /**
     * The count follows the given list, so the caller must notify the adapter after changing it.
     */
    override fun getItemCount(): Int = participants.size

    class Holder(val binding: ItemTrainingAvatarBinding) : RecyclerView.ViewHolder(binding.root)
}
