/*
 * Shows each donation order item as a row with one description line and a total cost.
 * onCreateViewHolder inflates a fresh row binding for each holder. onBindViewHolder takes the item
 * at that position from the data list inherited from BaseRecyclerAdapter and passes it to bind.
 * That list must hold only Data items.
 */
package mam.reader.ilibrary.donation.donation_payment.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zalvivio.core.app.MocoApp
import com.zalvivio.core.utils.idrFormat
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.OrderBoxDetailModel.Data

import mam.reader.ilibrary.databinding.ItemDonationPaymentDetailContentBinding
import mam.reader.ismspohuwato.R

class DonationPaymentDetailAdapter : BaseRecyclerAdapter() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Passing false for attachToRoot leaves attaching the row to RecyclerView, which adds it
        // to the parent itself.
        val itemDonationPaymentDetailContentBinding =
            ItemDonationPaymentDetailContentBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        return PaymentMethodHolder(itemDonationPaymentDetailContentBinding)
    }

    /**
     * The holder cast always holds, since onCreateViewHolder makes only PaymentMethodHolder; an
     * item that is not Data throws ClassCastException.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as PaymentMethodHolder).bind(data[position] as Data)
    }

    inner class PaymentMethodHolder(private val itemDonationPaymentDetailContentBinding: ItemDonationPaymentDetailContentBinding) :
        RecyclerView.ViewHolder(itemDonationPaymentDetailContentBinding.root) {
        fun bind(item: Data) {
            // Books, audio and video are written alike; any other orderType leaves the row's views
            // as they are.
            when (item.orderType) {
                "BOOK", "AUDIO", "VIDEO" -> {
                    // The arguments fill label_payment_detail in this order: title, copy count as
                    // text, formatted unit price, epustaka name.
                    itemDonationPaymentDetailContentBinding.tvTypeDonationPaymentDetail.text =
                        MocoApp.appContext.getString(
                            R.string.label_payment_detail,
                            item.orderObject.bookTitle,
                            item.numberOfCopy.toString(),
                            idrFormat(item.price),
                            item.epustaka.epustakaName
                        )

                    // The total is copies times unit price, so 3 copies at 25000 gives 75000
                    // before idrFormat formats it.
                    itemDonationPaymentDetailContentBinding.tvTotalCostDonationPaymentDetail.text =
                        idrFormat(item.numberOfCopy * item.price)
                }
            }
        }
    }
}
