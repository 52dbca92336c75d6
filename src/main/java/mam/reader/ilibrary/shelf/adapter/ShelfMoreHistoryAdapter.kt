package mam.reader.ilibrary.shelf.adapter

import android.view.View
import com.zalvivio.ilibrarycore.model.BookModel
import mam.reader.ilibrary.databinding.ItemShelfBookBinding

/**
 * The history of what the user read, of the kind [loadType] (LOAD_ONLY_BOOK: books). A tap on the
 * row reports action -2, on its "more" button action -1.
 */
class ShelfMoreHistoryAdapter(val loadType: Int) : ShelfBookRowAdapter(-2) {

    override fun bindRow(binding: ItemShelfBookBinding, book: BookModel, click: (Int) -> Unit) {
        binding.ivMoreOptionBook.visibility = View.VISIBLE
        binding.ivMoreOptionBook.setOnClickListener { click(-1) }
    }

    companion object {
        const val LOAD_ONLY_BOOK = 1
    }
}
