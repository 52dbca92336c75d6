/*
 * Lists training participants with avatar and name over BaseRecyclerAdapter's data, which may also
 * hold a loading row. Items of VIEW_TYPE_ITEM get participant rows and every other view type gets
 * a load-more row. Taps call the listener with the row and type 1.
 */
package mam.reader.ilibrary.training.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.utils.loadAvatar
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.ScheduleStudentModel
import mam.reader.ilibrary.databinding.ItemLoadMoreBinding
import mam.reader.ilibrary.databinding.ItemTrainingParticipantBinding
import mam.reader.ilibrary.interfaces.OnClickListener

/**
 * Rows of a training's participants (avatar and name); a tap is reported as onClick(position, 1).
 * A loading row follows while a next page loads.
 */
class TrainingMoreParticipantAdapter : BaseRecyclerAdapter() {

    /**
     * Must be set before the first tap, or the lateinit access throws.
     */
    private lateinit var onClickListener: OnClickListener

    fun setOnClickListener(listener: OnClickListener) {
        onClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == VIEW_TYPE_ITEM) {
            ParticipantHolder(ItemTrainingParticipantBinding.inflate(inflater, parent, false))
        } else {
            LoadMoreHolder(ItemLoadMoreBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A load-more row has nothing to bind.
        if (holder !is ParticipantHolder) return
        // Item positions must hold ScheduleStudentModel.Data, or the cast throws.
        val participant = getData()[position] as ScheduleStudentModel.Data
        holder.binding.tvName.text = participant.name
        loadAvatar(participant.avatarUrl, holder.binding.ivAvatar, participant.name)
        // The position is read when tapped, so it stays correct after rows shift.
        holder.binding.root.setOnClickListener { onClickListener.onClick(holder.bindingAdapterPosition, 1) }
    }

    class ParticipantHolder(val binding: ItemTrainingParticipantBinding) : RecyclerView.ViewHolder(binding.root)

    class LoadMoreHolder(binding: ItemLoadMoreBinding) : RecyclerView.ViewHolder(binding.root)
}
