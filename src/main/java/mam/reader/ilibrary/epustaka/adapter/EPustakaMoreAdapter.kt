/*
 * Builds a list of e-pustaka cards plus load-more rows. onCreateViewHolder recomputes a shared
 * cover height from the parent's width each time it creates a holder, and onBindViewHolder passes
 * that height to every card. Cards fill name, counts and logo from EpustakaModel.Data and open
 * EPustakaDetailAct on tap with the item's id. Load-more rows bind nothing.
 */
package mam.reader.ilibrary.epustaka.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.app.MocoApp
import com.zalvivio.core.utils.loadImage
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.EpustakaModel
import mam.reader.ilibrary.databinding.ItemEpustakaMoreBinding
import mam.reader.ilibrary.databinding.ItemLoadMoreBinding
import mam.reader.ilibrary.epustaka.EPustakaDetailAct
import mam.reader.ismspohuwato.R

class EPustakaMoreAdapter : BaseRecyclerAdapter() {

    /**
     * Pixel height applied to every card cover, shared by all holders; it stays 0 until the first
     * holder is created.
     */
    private var coverHeight = 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Uses the parent's width at the moment of creation, so the value follows the
        // RecyclerView's size as holders are created.
        coverHeight = resizeBook(parent)
        // Only VIEW_TYPE_ITEM gets a card. Any other type gets the load-more row, which binds
        // nothing.
        return when (viewType) {
            VIEW_TYPE_ITEM -> EPustakaHolder(ItemEpustakaMoreBinding.inflate(LayoutInflater.from(parent.context), parent, false))
            else -> LoadMoreHolder(ItemLoadMoreBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders of any other type, such as the load-more row, are left unbound.
        if (holder is EPustakaHolder) holder.bind(getData()[position] as EpustakaModel.Data, coverHeight)
    }

    class EPustakaHolder(private val itemEpustakaMoreBinding: ItemEpustakaMoreBinding) : RecyclerView.ViewHolder(itemEpustakaMoreBinding.root) {
        fun bind(item: EpustakaModel.Data, height: Int) {
            itemEpustakaMoreBinding.apply {
                // The layout params are changed in place, so requestLayout is needed for the new
                // height to take effect.
                ivCoverEpustaka.layoutParams.height = height
                ivCoverEpustaka.requestLayout()

                tvEpustakaName.text = item.epustakaName
                tvCountCollection.text = MocoApp.appContext.getString(R.string.label_total_collection, item.collectionCount.toString())
                // The copy and follower labels are joined with a comma into one text view.
                tvQty.text = MocoApp.appContext.getString(R.string.label_total_copy, item.copyCount.toString()) + ", " + MocoApp.appContext.getString(R.string.label_total_follower, item.memberCount.toString())

                loadImage(itemView.context, item.epustakaLogo, ivCoverEpustaka, R.drawable.ic_moco_placeholder_epustaka, pbCoverEpustaka.llPbCoverSmall)

                itemView.apply { setOnClickListener {
                    // The intent is built from the application context but started from the row's
                    // context, and the id is sent under the extra key epustaka_id.
                    context.startActivity(Intent(MocoApp.appContext, EPustakaDetailAct::class.java).putExtra("epustaka_id", item.id))
                } }
            }
        }
    }

    class LoadMoreHolder(itemLoadMoreBinding: ItemLoadMoreBinding) : RecyclerView.ViewHolder(itemLoadMoreBinding.root)

    private fun resizeBook(group: ViewGroup?): Int {
        /**
         * Half the parent width minus 16 pixels. For example, a parent 1080 px wide gives 1080 / 2
         * - 16 = 524, and integer division drops any remainder.
         */
        return (group!!.width) / 2 - 16
    }
}
