/*
 * Opens ShelfAct after signIn, with the offline flag set in its intent. The tests then work
 * through it in a fixed order: tab waits for a fragment of the wanted type to have a view, rows
 * waits for that fragment's list to report and lay out an expected number of rows, and row reads a
 * holder that must already be laid out. Actions on rows are confirmed in the backend's state
 * tables. The offline test first downloads a book and records it in the local shelf database, so
 * the offline loan tab has a row to open.
 */
package mam.reader.ilibrary.central

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.zalvivio.bookreader.activity.MainBookReaderAct
import com.zalvivio.ilibrarycore.db.LocalELibraryDBRepository
import com.zalvivio.ilibrarycore.model.local.BookShelfTable
import com.zalvivio.ilibrarycore.services.DownloadServicesBook
import mam.reader.ilibrary.BackendTest
import mam.reader.ilibrary.shelf.ShelfAct
import mam.reader.ilibrary.shelf.fragment.DonationFragment
import mam.reader.ilibrary.shelf.fragment.HistoryFragment
import mam.reader.ilibrary.shelf.fragment.LoanFragment
import mam.reader.ilibrary.shelf.fragment.QueueFragment
import mam.reader.ilibrary.shelf.fragment.ReviewFragment
import mam.reader.ismspohuwato.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.backend.str

/**
 * The shelf against the backend stand-in: its tabs online (on loan, donations, reviews, queue,
 * history) and the books kept on the device offline.
 */
class ShelfTest : BackendTest() {

    private fun shelf(offline: Boolean = false): ShelfAct {
        signIn()
        // The activity reads the "extra-offline-mode" boolean; it defaults to false for the online
        // tabs.
        val intent = Intent(RuntimeEnvironment.getApplication(), ShelfAct::class.java).putExtra("extra-offline-mode", offline)
        return Robolectric.buildActivity(ShelfAct::class.java, intent).setup().get()
    }

    /**
     * The type parameter is reified so the `is T` check works at run time. The test waits for the
     * fragment's view first, so first() cannot fail on a tab that has not been created yet.
     */
    private inline fun <reified T : Fragment> ShelfAct.tab(): T {
        idleUntil { supportFragmentManager.fragments.any { it is T && it.view != null } }
        return supportFragmentManager.fragments.filterIsInstance<T>().first()
    }

    /** The list of a tab, once it shows [count] rows laid out. */
    private fun Fragment.rows(count: Int): RecyclerView {
        val list = requireView().findViewById<RecyclerView>(R.id.rvContent)
        idleUntil {
            // Measuring and laying out on every check creates view holders, so
            // findViewHolderForAdapterPosition can succeed. The 2000-pixel height leaves room for
            // the four history rows.
            list.measure(0, 0)
            list.layout(0, 0, 320, 2000)
            // For a count of 0 only the adapter size is checked. Otherwise the last row must also
            // have a holder; for example, rows(4) requires position 3.
            list.adapter!!.itemCount == count && (count == 0 || list.findViewHolderForAdapterPosition(count - 1) != null)
        }
        return list
    }

    /**
     * The !! fails if the position has no holder, so call this only after rows has waited for it.
     */
    private fun RecyclerView.row(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun bookOnLoanIsReturned() {
        val tab = shelf().tab<LoanFragment>()
        tab.rows(1).row(0).findViewById<View>(R.id.btnActionShelf).performClick()
        // Clicking the action button on the loan row is expected to mark loan ln-1 inactive in the
        // backend.
        idleUntil { !backend.state.find("loans", "ln-1")!!.get("active").asBoolean }
        // rows(0) waits for the list to become empty before the empty-shelf message is checked.
        tab.rows(0)
        assertEquals(View.VISIBLE, tab.requireView().findViewById<View>(R.id.tvEmptyShelf).visibility)
    }

    @Test
    fun offlineShelfOpensTheBookKeptOnTheDevice() {
        signIn()
        val url = backend.url + "storage/books/book-laskar.epub"
        // The download intent names the file URL, the book id, DRM off, the extension and the app
        // name. These match the values localFile receives below, so both point at the same file.
        val download = Intent().putExtra("out", url).putExtra("id", "book-laskar").putExtra("using_drm", false)
            .putExtra("ext", "epub").putExtra("app_name", "iSMS Pohuwato")
        // Runs the service's onStartCommand with flags 0 and start id 1, without a real service
        // binding.
        Robolectric.buildService(DownloadServicesBook::class.java, download).create().startCommand(0, 1)
        val local = KoinJavaComponent.get<LocalELibraryDBRepository>(LocalELibraryDBRepository::class.java)
        // Records loan ln-9 for book-laskar with the same URL and extension, so the offline loan
        // tab lists exactly this book.
        local.insertOrUpdateBooksInShelf(
            BookShelfTable("ln-9", null, "book-laskar", "Laskar Pelangi", "Andrea Hirata", url, "epub", "k", false, "ep-pohuwato", null)
        )
        // The wait ends only once the download has written the file that localFile computes from
        // the same arguments.
        idleUntil { DownloadServicesBook.localFile(url, false, "epub", "iSMS Pohuwato").exists() }

        shelf(offline = true).tab<LoanFragment>().rows(1).row(0).performClick()
        assertEquals(MainBookReaderAct::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
    }

    @Test
    fun queueIsLeftAndTheOtherTabsList() {
        // Adds a queue entry for u-siswa, which gives the queue tab one row to leave at the end.
        backend.state.insert("queues", JsonObject().apply {
            addProperty("userId", "u-siswa"); addProperty("bookId", "book-nabi"); addProperty("epustakaId", "ep-marisa")
        })
        val activity = shelf()
        assertEquals(1, activity.tab<DonationFragment>().rows(1).adapter!!.itemCount)
        val review = activity.tab<ReviewFragment>().rows(1).row(0).findViewById<TextView>(R.id.btnActionShelf)
        assertEquals(activity.getString(R.string.label_make_review), review.text.toString())
        // Books (one borrowed, one opened), then the video, audio and article she opened.
        val history = activity.tab<HistoryFragment>().rows(4).row(0).findViewById<TextView>(R.id.tvCount)
        // The first history row is expected to count two books, which is why the label is
        // formatted with "2".
        assertEquals(activity.getString(R.string.label_total_collection, "2"), history.text.toString())

        activity.tab<QueueFragment>().rows(1).row(0).findViewById<View>(R.id.btnActionShelf).performClick()
        // Leaving the queue is confirmed once no queue entry for u-siswa is left in the backend.
        idleUntil { backend.state.table("queues").none { it.str("userId") == "u-siswa" } }
    }
}
