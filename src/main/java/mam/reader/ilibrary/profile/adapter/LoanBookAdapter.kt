/*
 * Lists loaned books as cover images in a RecyclerView and opens BookDetailAct for the tapped
 * book. onBindViewHolder casts each data entry to BookModel and hands it to LoanBookHolder.bind.
 * bind loads the cover with a book placeholder and the row's progress view, then sets the click
 * handler.
 */
package mam.reader.ilibrary.profile.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zalvivio.core.app.MocoApp
import com.zalvivio.core.utils.loadImage
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.BookModel

import mam.reader.ilibrary.book.BookDetailAct
import mam.reader.ilibrary.databinding.ItemProfileInfoBookBinding
import mam.reader.ismspohuwato.R

class LoanBookAdapter : BaseRecyclerAdapter() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return LoanBookHolder(
            ItemProfileInfoBookBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    /**
     * Both casts throw ClassCastException if the holder or the data entry has another type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as LoanBookHolder).bind(data[position] as BookModel)
    }

    class LoanBookHolder(
        private val itemProfileInfoBookBinding: ItemProfileInfoBookBinding
    ) : RecyclerView.ViewHolder(itemProfileInfoBookBinding.root) {

        fun bind(bookModel: BookModel) {
            itemProfileInfoBookBinding.root.context.loadImage(
                bookModel.coverUrl,
                itemProfileInfoBookBinding.bookItemIvCoverProfileInfo,
                R.drawable.ic_moco_placeholder_book,
                itemProfileInfoBookBinding.bookItemProgressProfileInfo.llPbCoverSmall
            )
            // The listener captures this bookModel, so it is replaced on every bind to match the
            // row's current item.
            itemView.setOnClickListener {
                val intent = Intent(
                    MocoApp.appContext,
                    BookDetailAct::class.java
                )
                intent.putExtra("book_id", bookModel.bookId)
                // The flag is needed because the activity is started from the application context,
                // not from an Activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                MocoApp.appContext.startActivity(intent)
            }
        }
    }
}
