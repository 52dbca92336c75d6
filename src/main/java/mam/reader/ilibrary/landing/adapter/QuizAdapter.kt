/*
 * Lists TryOutDetailModel try-outs as rows showing the title and a free or paid label, plus a bare
 * load-more row for VIEW_TYPE_LOAD_MORE. onBindViewHolder fills only TryOutHolder rows from
 * getData(). Each row's tap goes to the listener given by setOnClickListener, with action 1.
 */
package mam.reader.ilibrary.landing.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.TryOutDetailModel
import mam.reader.ilibrary.databinding.ItemBrowseRowBinding
import mam.reader.ilibrary.databinding.ItemLoadMoreBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ismspohuwato.R

/**
 * The try-outs of the try-out tab, each marked free or paid; a tap tells the listener action 1
 * (open).
 */
class QuizAdapter : BaseRecyclerAdapter() {

    /**
     * Each row captures this value when it is bound. Set it before the list is shown, or rows that
     * are already bound keep the older value.
     */
    private var onClickListener: OnClickListener? = null

    fun setOnClickListener(listener: OnClickListener) {
        onClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == VIEW_TYPE_LOAD_MORE) {
            LoadMoreHolder(ItemLoadMoreBinding.inflate(inflater, parent, false))
        } else {
            TryOutHolder(ItemBrowseRowBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TryOutHolder) holder.bind(getData()[position] as TryOutDetailModel, onClickListener)
    }

    class TryOutHolder(private val binding: ItemBrowseRowBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(tryOut: TryOutDetailModel, listener: OnClickListener?) {
            binding.tvTitleRow.text = tryOut.title
            // The label is set from a string resource id chosen by isFree. It is set on every bind
            // because a recycled row would otherwise keep the previous row's label.
            binding.tvDescRow.setText(if (tryOut.isFree) R.string.label_tryout_free else R.string.label_tryout_paid)
            itemView.setOnClickListener { listener?.onClick(bindingAdapterPosition, 1) }
        }
    }

    class LoadMoreHolder(binding: ItemLoadMoreBinding) : RecyclerView.ViewHolder(binding.root)
}
