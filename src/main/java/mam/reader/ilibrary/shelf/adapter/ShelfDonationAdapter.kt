package mam.reader.ilibrary.shelf.adapter

import android.view.View
import com.zalvivio.ilibrarycore.model.BookModel
import mam.reader.ilibrary.databinding.ItemShelfBookBinding

/**
 * The books the user donated: a tap on the row reports action 1, on its "more" button action 4.
 */
class ShelfDonationAdapter : ShelfBookRowAdapter(1) {

    override fun bindRow(binding: ItemShelfBookBinding, book: BookModel, click: (Int) -> Unit) {
        binding.ivMoreOption.visibility = View.VISIBLE
        binding.ivMoreOption.setOnClickListener { click(4) }
    }
}
