/*
 * Lists a training's materials, one text row each. setDatas replaces the whole list and redraws
 * it, and a tap calls the listener with the row and type 1.
 */
package mam.reader.ilibrary.training.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.ilibrarycore.model.SubjectMaterialModel
import mam.reader.ilibrary.databinding.ItemTrainingAttachmentBinding
import mam.reader.ilibrary.interfaces.OnClickListener

/**
 * The attachments of a training, by name; a tap is reported as onClick(position, 1).
 */
class TrainingAttachmentAdapter : RecyclerView.Adapter<TrainingAttachmentAdapter.Holder>() {

    val listData = ArrayList<SubjectMaterialModel.Data>()

    /**
     * setListener must run before any row is tapped, or the lateinit access throws.
     */
    private lateinit var listener: OnClickListener

    fun setListener(listener: OnClickListener) {
        this.listener = listener
    }

    fun setDatas(list: List<SubjectMaterialModel.Data>) {
        listData.clear()
        listData.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(ItemTrainingAttachmentBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // The row's root view is the text view itself.
        holder.binding.root.text = listData[position].materialName
        // The position is read at tap time, so it matches the row's place even if the list changed
        // after binding.
        holder.binding.root.setOnClickListener { listener.onClick(holder.bindingAdapterPosition, 1) }
    }

    override fun getItemCount(): Int = listData.size

    class Holder(val binding: ItemTrainingAttachmentBinding) : RecyclerView.ViewHolder(binding.root)
}
