/*
 * Shows the full synopsis of the book passed in the "book" extra, under its title and author, with
 * the home arrow closing the screen.
 */
package mam.reader.ilibrary.book

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.utils.getHtml
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.BookDetailModel
import mam.reader.ilibrary.databinding.ActivityBookSynopsisBinding
import mam.reader.ismspohuwato.R

/**
 * The whole synopsis of a book (extra "book", a BookDetailModel) under its title and author.
 */
class BookSynopsisAct : BaseBindingActivity() {

    private val binding: ActivityBookSynopsisBinding by viewBinding(CreateMethod.INFLATE)

    override fun setLayout(): View = binding.root

    override fun statusBarColor(): Int = 0

    override fun setupUI(savedInstanceState: Bundle?) {
        setupToolbar(R.id.toolbar, true, getString(R.string.label_synopsis), R.color.white, 4f)
        // The cast is to a non-null type, so the screen requires the "book" extra and throws
        // without it.
        val book = (intent.getSerializableExtra("book") as BookDetailModel).data
        binding.tvTitleSynopsis.text = book.bookTitle
        binding.tvAuthorSynopsis.text = book.bookAuthor
        // A null description is replaced by an empty string before it goes through getHtml.
        binding.tvSynopsis.text = getHtml(book.bookDescription.orEmpty())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
