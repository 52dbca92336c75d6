package mam.reader.ilibrary.epustaka.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.MemberELibraryListModel
import mam.reader.ilibrary.databinding.ItemEpustakaMemberBinding
import mam.reader.ilibrary.interfaces.OnClickListener

/**
 * The members of an e-library (MemberELibraryListModel.Data). A tap on a name tells the screen 3
 * (open the profile); with [loadFrom] 53 (the requests to join) each row has an accept button,
 * which tells 1. While a next page loads, a progress row follows the members.
 */
class EpustakaMemberAdapter(private val loadFrom: Int) : BaseRecyclerAdapter() {

    private lateinit var onClickListener: OnClickListener

    fun setOnClickListener(listener: OnClickListener) {
        onClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == VIEW_TYPE_LOAD_MORE) object : RecyclerView.ViewHolder(ProgressBar(parent.context)) {}
        else MemberHolder(ItemEpustakaMemberBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is MemberHolder) return
        with(holder.binding) {
            tvName.text = (listData[position] as MemberELibraryListModel.Data).name
            btnAccept.visibility = if (loadFrom == 53) View.VISIBLE else View.GONE
            tvName.setOnClickListener { onClickListener.onClick(holder.bindingAdapterPosition, 3) }
            btnAccept.setOnClickListener { onClickListener.onClick(holder.bindingAdapterPosition, 1) }
        }
    }

    class MemberHolder(val binding: ItemEpustakaMemberBinding) : RecyclerView.ViewHolder(binding.root)
}
