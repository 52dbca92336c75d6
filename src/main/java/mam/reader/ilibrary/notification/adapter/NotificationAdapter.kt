/*
 * Binds NotificationModel.Data rows to item_notification views. The title is bold while the
 * notification is unread and normal weight once it is read. A tap goes to the listener set by
 * setOnClickListener, with the row's position and type 1; with no listener set, the tap is
 * ignored.
 */
package mam.reader.ilibrary.notification.adapter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.NotificationModel
import mam.reader.ilibrary.databinding.ItemNotificationBinding
import mam.reader.ilibrary.interfaces.OnClickListener

/**
 * The user's notifications (NotificationModel.Data rows), the unread ones in bold; a tap tells
 * the listener the row (type 1).
 */
class NotificationAdapter : BaseRecyclerAdapter() {

    private var onClickListener: OnClickListener? = null

    fun setOnClickListener(listener: OnClickListener) {
        onClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        Holder(ItemNotificationBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val notification = getData()[position] as NotificationModel.Data
        with((holder as Holder).binding) {
            tvTitle.text = notification.title
            tvTitle.setTypeface(null, if (notification.isRead) Typeface.NORMAL else Typeface.BOLD)
            tvMessage.text = notification.message
            // The position is read when the tap happens, not when the row was bound, so it stays
            // right after rows move.
            root.setOnClickListener { onClickListener?.onClick(holder.bindingAdapterPosition, 1) }
        }
    }

    class Holder(val binding: ItemNotificationBinding) : RecyclerView.ViewHolder(binding.root)
}
