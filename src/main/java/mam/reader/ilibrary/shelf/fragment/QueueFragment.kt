package mam.reader.ilibrary.shelf.fragment

import android.content.Intent
import com.zalvivio.ilibrarycore.model.BookModel
import com.zalvivio.ilibrarycore.model.ShelfHistoryModel
import mam.reader.ilibrary.book.BookDetailAct
import mam.reader.ismspohuwato.R

/**
 * The shelf's queue: the books the user waits for (rows: the queue entry's id, the book's bookId).
 * A tap opens the book's detail; "cancel" leaves the queue.
 */
class QueueFragment : ShelfBookListFragment() {

    override val actionText: Int? = R.string.label_cancel_queue

    override fun request(limit: Int, offset: Int) {
        viewModel.shelfQueueBook(1, userId, limit, offset)
    }

    override fun rowsOf(page: Any?): Pair<List<BookModel>, Int> =
        (page as ShelfHistoryModel).data.orEmpty().let { it to (page.meta?.total ?: it.size) }

    override fun act(book: BookModel) {
        viewModel.deleteUserQueue(2, book.id)
    }

    override fun open(book: BookModel) {
        startActivity(
            Intent(requireContext(), BookDetailAct::class.java)
                .putExtra("book_id", book.bookId)
                .putExtra("epustaka_id", book.epustakaId)
        )
    }
}
