package mam.reader.ilibrary.shelf.adapter

import android.view.View
import com.zalvivio.ilibrarycore.model.BookModel
import mam.reader.ilibrary.databinding.ItemShelfBookBinding
import mam.reader.ismspohuwato.R

/**
 * The books on loan or in the queue: until when a loan runs, and a button labelled [actionText]
 * (none when null) that reports action 2; a tap on the row reports action 1.
 */
class ShelfBookAdapter(private val actionText: Int?) : ShelfBookRowAdapter(1) {

    override fun bindRow(binding: ItemShelfBookBinding, book: BookModel, click: (Int) -> Unit) {
        binding.tvInfoShelf.text = book.borrowEndDate?.let { binding.root.context.getString(R.string.label_borrow_until, it) }
        binding.btnActionShelf.visibility = if (actionText == null) View.GONE else View.VISIBLE
        actionText?.let { binding.btnActionShelf.setText(it) }
        binding.btnActionShelf.setOnClickListener { click(2) }
    }
}
