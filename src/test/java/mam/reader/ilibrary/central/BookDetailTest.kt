package mam.reader.ilibrary.central

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.bookreader.activity.ErrorFileAct
import com.zalvivio.bookreader.activity.MainBookReaderAct
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.utils.getJsonFile
import com.zalvivio.ilibrarycore.db.LocalELibraryDBRepository
import com.zalvivio.ilibrarycore.model.local.TempBookmarksTable
import com.zalvivio.ilibrarycore.services.DownloadServicesBook
import mam.reader.ilibrary.BackendTest
import mam.reader.ilibrary.book.BookBorrowersAct
import mam.reader.ilibrary.book.BookDetailAct
import mam.reader.ilibrary.book.BookSynopsisAct
import mam.reader.ilibrary.donation.donatur_list.DonaturListAct
import mam.reader.ilibrary.reader.EpubAct
import mam.reader.ilibrary.reporting.ReportContentAct
import mam.reader.ismspohuwato.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.backend.str

/**
 * A book's detail against the backend stand-in: what it shows, borrowing (a DRM book's copies,
 * the queue when none is left, joining an e-library), downloading and reading, the donors before
 * reading, the reading notes kept on the device.
 */
class BookDetailTest : BackendTest() {

    /** Opens the book's detail for the user [email] of the school [school]. */
    private fun open(bookId: String, email: String = "siswa@pohuwato.sch.id", school: String = "org-pohuwato"): BookDetailAct {
        signIn(email)
        // The school id is stored after signing in and before the activity is built, so it is
        // already in preferences when the screen first loads.
        PreferenceManager.getInstance().putString("school_id", school)
        val intent = Intent(RuntimeEnvironment.getApplication(), BookDetailAct::class.java).putExtra("book_id", bookId)
        val activity = Robolectric.buildActivity(BookDetailAct::class.java, intent).setup().get()
        // A filled title marks the first load as done; callers read other fields only after this.
        idleUntil { activity.text(R.id.tvTitleBookDetail).isNotEmpty() }
        return activity
    }

    /** The school whose e-library lends the DRM book. */
    private val marisa = "org-sman1-marisa"

    private fun AppCompatActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Waits for the borrow status and for the borrow button to read [label], then taps it. */
    private fun BookDetailAct.tapBorrow(label: Int) {
        // The label alone is not enough: the borrow status must be loaded and the button enabled
        // too, so the tap lands in the state the label names.
        idleUntil {
            bookBorrow != null && text(R.id.btnBorrowBookDetail) == getString(label) &&
                findViewById<Button>(R.id.btnBorrowBookDetail).isEnabled
        }
        findViewById<View>(R.id.btnBorrowBookDetail).performClick()
        idleUntil { true }
    }

    /** Taps the confirming button of the sheet the screen shows. */
    private fun AppCompatActivity.confirmSheet() {
        idleUntil { supportFragmentManager.fragments.any { it is DialogFragment && it.view != null } }
        // last picks the newest dialog when an earlier one is still in the fragment list.
        supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().requireView()
            .findViewById<View>(R.id.btn_yes).performClick()
        idleUntil { true }
    }

    /** Runs the download the screen started, to its end. */
    private fun download() {
        // The screen only starts the service; nextStartedService hands over its intent so the
        // service can be built and run here.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(DownloadServicesBook::class.java.name, intent.component!!.className)
        // create then startCommand runs one start of the service, with flags 0 and start id 1, as
        // the system would after the start request.
        Robolectric.buildService(DownloadServicesBook::class.java, intent).create().startCommand(0, 1)
    }

    /**
     * Each call takes the next started intent off the queue, so calls must follow the clicks in
     * the order the screens were started.
     */
    private fun started() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun detailShowsTheBookItsReviewsAndReaders() {
        val activity = open("book-laskar")
        assertEquals("Andrea Hirata", activity.text(R.id.tvAuthorBookDetail))
        assertEquals("Bentang Pustaka", activity.text(R.id.tvPublisherBookDetail))
        assertEquals("Fiksi", activity.text(R.id.tvCategoryBookDetail))
        // This book's availability reads as the infinite label, unlike the DRM book, whose copies
        // are counted in bookCopies.
        assertEquals(activity.getString(R.string.infinite), activity.text(R.id.tvAvailableBookDetail))
        idleUntil { activity.findViewById<View>(R.id.llReviewBookDetail).visibility == View.VISIBLE }
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.rvReviewBookDetail).adapter!!.itemCount)
        assertTrue(getJsonFile(EpubAct.EPUB_LAST_READ_FILE_NAME)!!.contains("bab-3.xhtml"))

        activity.findViewById<View>(R.id.btnShowSynopsisBookDetail).performClick()
        assertEquals(BookSynopsisAct::class.java.name, started().component!!.className)
        activity.findViewById<View>(R.id.ibReaderBookDetail).performClick()
        // The readers button starts a screen with load_from 6, the same value the borrowers test
        // in BookScreensTest passes.
        assertEquals(6, started().getIntExtra("load_from", 0))
        shadowOf(activity).clickMenuItem(R.id.menu_report)
        assertEquals(ReportContentAct::class.java.name, started().component!!.className)
    }

    @Test
    fun drmBookLendsItsCopiesThenQueuesAndIsRefusedWhenRead() {
        val activity = open("book-nabi", "guru@pohuwato.sch.id", marisa)
        activity.tapBorrow(R.string.borrow)
        activity.confirmSheet()
        // bc-4 holds one copy before any borrow, as the join test shows, so this single borrow
        // must bring it to zero.
        val copy = backend.state.find("bookCopies", "bc-4")!!
        idleUntil { copy.get("availableQty").asInt == 0 }
        activity.tapBorrow(R.string.download)
        download()
        activity.tapBorrow(R.string.read)
        // The downloaded DRM book is refused when read: the reader's error screen starts instead.
        assertEquals(ErrorFileAct::class.java.name, started().component!!.className)

        // A second user of the same school finds no copy left, so the button reads queue, and
        // tapping it adds a queue row for the book.
        open("book-nabi", "siti@pohuwato.sch.id", marisa).tapBorrow(R.string.queue)
        idleUntil { backend.state.table("queues").any { it.str("bookId") == "book-nabi" } }
    }

    @Test
    fun privateLibraryIsAskedToJoinBeforeBorrowing() {
        val activity = open("book-nabi", "ahmad@pohuwato.sch.id", marisa)
        activity.tapBorrow(R.string.borrow)
        activity.confirmSheet()
        // Borrowing from a library the user has not joined creates a membership row with status 0
        // instead of a loan, and the copy count stays at 1.
        idleUntil {
            backend.state.table("memberships").any { it.str("userId") == "u-guru3" && it.get("statusMembership").asInt == 0 }
        }
        assertEquals(1, backend.state.find("bookCopies", "bc-4")!!.get("availableQty").asInt)
    }

    @Test
    fun borrowedBookIsReadAfterItsDonorsAreShown() {
        // A second fiction book, listed as related to this one.
        backend.state.find("catalogs", "book-fisika")!!.addProperty("categoryId", "cat-fiksi")
        val activity = open("book-laskar")
        activity.tapBorrow(R.string.borrow)
        activity.confirmSheet()
        activity.tapBorrow(R.string.download)
        download()
        activity.tapBorrow(R.string.read)
        // The borrow and the download reloaded the detail: its review and related book are listed once.
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.rvReviewBookDetail).adapter!!.itemCount)
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.rvBooksBookDetail).adapter!!.itemCount)
        // The read button starts the donors screen first; it is built from that intent, and the
        // reader starts only after its next button.
        val donors = Robolectric.buildActivity(DonaturListAct::class.java, started()).setup().get()
        val list = donors.findViewById<RecyclerView>(R.id.rvContent)
        idleUntil { list.findViewHolderForAdapterPosition(0) != null }
        // Following the first donor asks for confirmation, and the follow row then links the
        // signed-in user to that donor.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnFollowUserItemFollow).performClick()
        donors.confirmSheet()
        idleUntil { backend.state.table("follows").any { it.str("followerId") == "u-siswa" && it.str("followingId") == "u-guru2" } }
        donors.findViewById<View>(R.id.btnNextRead).performClick()
        assertEquals(MainBookReaderAct::class.java.name, started().component!!.className)
    }

    @Test
    fun bookmarksKeptOnTheDeviceAreSentAndDropped() {
        signIn()
        val local = KoinJavaComponent.get<LocalELibraryDBRepository>(LocalELibraryDBRepository::class.java)
        // The bookmark is written straight into the local temp_bookmarks table before the detail
        // opens.
        local.writableDatabase.execSQL(
            "INSERT INTO temp_bookmarks (book_id, user_id, page) VALUES (?, ?, ?)", arrayOf("book-laskar", "u-siswa", 7)
        )
        open("book-laskar")
        // Opening the detail must send the stored page 7 to the backend and then clear the local
        // row; both waits must pass, in that order.
        idleUntil { backend.state.table("bookmarks").any { it.str("bookId") == "book-laskar" && it.get("page").asInt == 7 } }
        idleUntil { local.selectTempBookmarksById("book-laskar", "u-siswa").isEmpty() }
    }
}
