/*
 * Shows each donation-box order as a row with a status label and a formatted creation date. The
 * load-more view type gets a bare ProgressBar row, and only StatusHolder rows are bound, so the
 * progress row never takes data. Rows report taps through the listener, which must be set before
 * any row can be tapped.
 */
package mam.reader.ilibrary.donation.donation_box.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.utils.parseDate
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.OrderBoxListModel
import mam.reader.ilibrary.databinding.ItemDonationBoxStatusBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ismspohuwato.R

/**
 * The user's open donation orders, each with its status (still in the box, waiting for payment,
 * payment being verified) and date. A tap on a row tells the listener its position.
 */
class DonationBoxStatusAdapter : BaseRecyclerAdapter() {
    /**
     * Set by setOnClickListener; a row tapped before it is set throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var listener: OnClickListener

    fun setOnClickListener(listener: OnClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == VIEW_TYPE_LOAD_MORE) object : RecyclerView.ViewHolder(ProgressBar(parent.context)) {}
        else StatusHolder(ItemDonationBoxStatusBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every item that is not the progress row must be an OrderBoxListModel.Data, or the cast
        // throws ClassCastException.
        if (holder is StatusHolder) holder.bind(data[position] as OrderBoxListModel.Data)
    }

    inner class StatusHolder(private val binding: ItemDonationBoxStatusBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(order: OrderBoxListModel.Data) {
            // paymentStatus 0 and 1 each pick their own label; any other value, such as 2 or a
            // negative number, gets the verification label.
            binding.tvStatusDonationBox.setText(
                when (order.paymentStatus) {
                    0 -> R.string.donation_box_status_in_box
                    1 -> R.string.donation_payment_status_waiting_payment
                    else -> R.string.donation_payment_status_verificatin_proccess
                }
            )
            binding.tvDateDonationBox.text = order.createdAt.parseDate(1, 1, false)
            // bindingAdapterPosition is read when the tap happens, not at bind time, so the
            // reported position stays correct after items shift. The second argument is always 0.
            binding.root.setOnClickListener { listener.onClick(bindingAdapterPosition, 0) }
        }
    }
}
