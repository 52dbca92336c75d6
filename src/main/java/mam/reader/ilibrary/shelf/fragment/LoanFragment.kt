/*
 * Fills in the paged list base in one of two modes, chosen by the "offline" argument. Online, load
 * goes through the base's paging, with request and rowsOf reading LoanModel pages. Offline, every
 * book kept in the local table is shown at once as BookModel, with no paging. act sends the return
 * to the server under code 2, to which the base answers with a toast and a reload, and also
 * deletes the local copy.
 */
package mam.reader.ilibrary.shelf.fragment

import android.content.Intent
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonObject
import com.zalvivio.ilibrarycore.model.BookModel
import com.zalvivio.ilibrarycore.model.LoanModel
import kotlinx.coroutines.launch
import mam.reader.ilibrary.GlobalApp
import mam.reader.ilibrary.book.BookDetailAct
import mam.reader.ismspohuwato.R

/**
 * The shelf's books on loan. Online: the server's list; a tap opens the book's detail, "return"
 * gives the book back (and takes it off the device's shelf). Offline ("offline"): the books kept
 * on the device; a tap opens the downloaded book.
 */
class LoanFragment : ShelfBookListFragment() {

    /**
     * No arguments or no key gives false, so the fragment is online by default.
     */
    private val offline: Boolean get() = arguments?.getBoolean("offline") == true

    override fun load(from: Int) {
        // Offline, from is ignored, because the whole local list is shown at once.
        if (!offline) return super.load(from)
        viewLifecycleOwner.lifecycleScope.launch {
            show(viewModel.selectBooksInShelf().map {
                BookModel(
                    id = it.id, bookId = it.bookId, bookTitle = it.bookTitle, bookAuthor = it.bookAuthor,
                    coverUrl = it.coverUrl, urlFile = it.urlFile, fileExt = it.fileExt, borrowKey = it.borrowKey,
                    usingDrm = it.usingDrm, epustakaId = it.epustakaId, borrowEndDate = it.borrowEndDate
                )
            })
            // No server request is sent offline, so no -1 answer arrives to stop a pull-to-refresh
            // spinner; it is stopped here.
            binding.incRvShelf.swipeRv.isRefreshing = false
        }
    }

    /**
     * Null hides the row button offline, so act is reached only online.
     */
    override val actionText: Int? get() = if (offline) null else R.string.label_return_book

    override fun request(limit: Int, offset: Int) {
        viewModel.shelfBorrowBook(1, userId, limit, offset)
    }

    /**
     * Without meta or total, the total is the page size. For example, 10 rows give total 10,
     * offset reaches 10, and no next page is asked.
     */
    override fun rowsOf(page: Any?): Pair<List<BookModel>, Int> =
        (page as LoanModel).let { it.data to (it.meta?.total ?: it.data.size) }

    override fun act(book: BookModel) {
        viewModel.shelfReturnBook(2, JsonObject().apply {
            addProperty("book_id", book.bookId)
            addProperty("epustaka_id", book.epustakaId)
        })
        // The local delete runs at once in the fragment's lifecycleScope, without waiting for the
        // server's answer; a null bookId is passed as "".
        lifecycleScope.launch { viewModel.deleteBookInShelf(book.bookId.orEmpty()) }
    }

    override fun open(book: BookModel) {
        if (offline) {
            // If GlobalApp.instance is null, the tap does nothing.
            GlobalApp.instance?.openBook(
                book.bookId.orEmpty(), book.fileExt.orEmpty(), book.epustakaId.orEmpty(), userId,
                book.borrowKey.orEmpty(), book.urlFile.orEmpty(), book.usingDrm == true, book, 0, ArrayList(),
                fromExternal = false
            )
        } else {
            startActivity(
                Intent(requireContext(), BookDetailAct::class.java)
                    .putExtra("book_id", book.bookId)
                    .putExtra("epustaka_id", book.epustakaId)
            )
        }
    }

    companion object {
        /**
         * The flag is kept in the fragment's arguments, which the framework restores when it
         * re-creates the fragment.
         */
        fun newInstance(offline: Boolean) = LoanFragment().apply { arguments = bundleOf("offline" to offline) }
    }
}
