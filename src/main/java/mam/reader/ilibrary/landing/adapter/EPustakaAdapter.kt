/*
 * Binds EpustakaModel.Data rows to the landing card used by BookAdapter, showing the name, a
 * member-count label and the logo. Taps are reported to the listener set by setOnClickListener.
 */
package mam.reader.ilibrary.landing.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.utils.loadImage
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.EpustakaModel
import mam.reader.ilibrary.databinding.ItemLandingCardBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ismspohuwato.R

/**
 * The e-libraries of the home dashboard (EpustakaModel.Data rows); a tap tells the listener the
 * row (type 1).
 */
class EPustakaAdapter : BaseRecyclerAdapter() {

    private var onClickListener: OnClickListener? = null

    fun setOnClickListener(listener: OnClickListener) {
        onClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        BookAdapter.Holder(ItemLandingCardBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val eLibrary = getData()[position] as EpustakaModel.Data
        with((holder as BookAdapter.Holder).binding) {
            tvTitle.text = eLibrary.epustakaName
            // With no member count, the subtitle is set to null and shows nothing. A count such as
            // 12 is formatted into the label_member_count string.
            tvSubtitle.text = eLibrary.memberCount?.let { root.context.getString(R.string.label_member_count, it) }
            loadImage(eLibrary.epustakaLogo, ivCover, R.drawable.ic_moco_placeholder_book)
            // The row is read at tap time from bindingAdapterPosition, so it matches the list even
            // after inserts or removals.
            root.setOnClickListener { onClickListener?.onClick(holder.bindingAdapterPosition, 1) }
        }
    }
}
