/*
 * Lists payment method groups. Each group is a titled row, and on every bind its methods are
 * inflated as nested rows into llMethods. Tapping a method sends it through sendNotify under
 * "regist_training_paid".
 */
package mam.reader.ilibrary.training.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.utils.sendNotify
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.mapper.PaymentMethodMapping
import mam.reader.ilibrary.databinding.ItemTrainingPaymentBinding
import mam.reader.ilibrary.databinding.ItemTrainingPaymentMethodBinding

/**
 * The payment methods of a paid training, one titled group a row (bank transfers, e-wallets).
 * Choosing a method sends it on the bus as "regist_training_paid".
 */
class TrainingSelectPaymentAdapter : BaseRecyclerAdapter() {

    /**
     * There is one view type, so every holder is a GroupHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        GroupHolder(ItemTrainingPaymentBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is GroupHolder) return
        val group = getData()[position] as PaymentMethodMapping
        holder.binding.tvTitle.text = group.title
        // A recycled holder still carries the previous group's rows, so they are removed before
        // refilling.
        holder.binding.llMethods.removeAllViews()
        group.list.orEmpty().forEach { method ->
            val row = ItemTrainingPaymentMethodBinding.inflate(
                LayoutInflater.from(holder.itemView.context), holder.binding.llMethods, true
            ).root
            row.text = method.displayName
            row.setOnClickListener { sendNotify("regist_training_paid", method) }
        }
    }

    class GroupHolder(val binding: ItemTrainingPaymentBinding) : RecyclerView.ViewHolder(binding.root)
}
