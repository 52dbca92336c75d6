/*
 * Lists payment methods as rows with a logo and a one-line label, and reports taps by position. It
 * ignores the view type and always builds a MethodHolder. onBindViewHolder casts every holder and
 * item without checking.
 */
package mam.reader.ilibrary.donation.donation_box.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.utils.loadImage
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.PaymentMethodListModel
import mam.reader.ilibrary.databinding.ItemDonationPaymentMethodBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ismspohuwato.R

/**
 * The ways to pay a donation box: logo, kind and name of each. A tap on a row tells the listener
 * its position.
 */
class DonationPaymentMethodAdapter : BaseRecyclerAdapter() {
    /**
     * Set by setOnClickListener; it must be set before a row is tapped, or reading it throws.
     */
    private lateinit var listener: OnClickListener

    fun setOnClickListener(listener: OnClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        MethodHolder(ItemDonationPaymentMethodBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MethodHolder).bind(data[position] as PaymentMethodListModel.PaymentData.Method)
    }

    inner class MethodHolder(private val binding: ItemDonationPaymentMethodBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(method: PaymentMethodListModel.PaymentData.Method) {
            method.iconUrl.loadImage(binding.ivLogoPaymentMethod, R.color.colorBackground)
            // Each null part becomes an empty string, and trim drops the spare space. For example,
            // method "Bank" with a null displayName gives "Bank", and two nulls give an empty
            // label.
            binding.tvNamePaymentMethod.text = "${method.paymentMethod.orEmpty()} ${method.displayName.orEmpty()}".trim()
            // Reports the position current at tap time, with 0 as the type.
            binding.root.setOnClickListener { listener.onClick(bindingAdapterPosition, 0) }
        }
    }
}
