/*
 * Shows donated books as covers in a RecyclerView and reports taps to an outside OnClickListener
 * instead of opening a screen itself. Each bind loads the cover and then reattaches the click
 * handler to the current listener.
 */
package mam.reader.ilibrary.profile.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zalvivio.core.utils.loadImage
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.BookModel

import mam.reader.ilibrary.databinding.ItemProfileInfoBookBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ismspohuwato.R

class ProfileDonationBookAdapter(
) : BaseRecyclerAdapter() {
    /**
     * This must be assigned before the first bind, because onBindViewHolder reads it and a
     * lateinit access before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var onClickListener: OnClickListener
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ProfileInfoDonationBookHolder(
            ItemProfileInfoBookBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ProfileInfoDonationBookHolder).bind(data[position] as BookModel)
        (holder).onClick(onClickListener)
    }

    class ProfileInfoDonationBookHolder(
        private val itemProfileInfoBookBinding: ItemProfileInfoBookBinding
    ) : RecyclerView.ViewHolder(itemProfileInfoBookBinding.root) {
        fun bind(bookModel: BookModel) {
            itemProfileInfoBookBinding.root.context.loadImage(
                bookModel.coverUrl,
                itemProfileInfoBookBinding.bookItemIvCoverProfileInfo,
                R.drawable.ic_moco_placeholder_book,
                itemProfileInfoBookBinding.bookItemProgressProfileInfo.llPbCoverSmall
            )
        }

        fun onClick(onClickListener: OnClickListener) {
            itemView.setOnClickListener {
                // bindingAdapterPosition is read at tap time, so it reflects moves made since
                // binding and is RecyclerView.NO_POSITION if the item was removed. The second
                // argument is always 0.
                onClickListener.onClick(bindingAdapterPosition, 0)
            }
        }
    }
}
