package mam.reader.ilibrary

import android.content.Intent
import android.widget.EditText
import android.widget.RatingBar
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.bookreader.app.insertTempBookmarks
import com.zalvivio.bookreader.app.insertTempHighlight
import com.zalvivio.ilibrarycore.db.LocalELibraryDBRepository
import com.zalvivio.ilibrarycore.model.BookDetailModel
import com.zalvivio.ilibrarycore.model.BookModel
import com.zalvivio.ilibrarycore.model.RatingReviewModel
import com.zalvivio.ilibrarycore.model.local.TempBookmarksTable
import com.zalvivio.ilibrarycore.model.local.TempHighlightTable
import mam.reader.ilibrary.logactivity.DetailLogActivityAct
import mam.reader.ilibrary.reader.SaveBookmarksWorker
import mam.reader.ilibrary.reader.SaveHighlightWorker
import mam.reader.ilibrary.shelf.more.DetailReviewAct
import mam.reader.ismspohuwato.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import stub.backend.str

/**
 * The activity log, writing and editing a review, and the background sync of reading notes.
 */
class SocialTest : BackendTest() {

    @Test
    fun activityLogListsTheEntries() {
        val activity = Robolectric.buildActivity(DetailLogActivityAct::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rvContent)
        assertEquals(5, list.adapter!!.itemCount)
    }

    /** Rates and comments in DetailReviewAct for [action], saves, and waits for the screen to close. */
    private fun review(intent: Intent, rating: Float, comment: String) {
        val activity = Robolectric.buildActivity(DetailReviewAct::class.java, intent).setup().get()
        activity.findViewById<RatingBar>(R.id.acrbRate).rating = rating
        activity.findViewById<EditText>(R.id.etReview).setText(comment)
        activity.findViewById<android.view.View>(R.id.btnSave).performClick()
        idleUntil { activity.isFinishing }
    }

    @Test
    fun reviewIsWrittenThenEdited() {
        signIn()
        val book = BookDetailModel(BookModel(id = "book-laskar", bookTitle = "Laskar Pelangi"))
        review(Intent().putExtra("book", book).putExtra("action", 6), 4f, "Seru sekali")
        val reviews = backend.state.table("reviews").filter { it.str("userId") == "u-siswa" }
        assertEquals(listOf("4" to "Seru sekali"), reviews.map { it.str("ratingLevel") to it.str("ratingComment") })

        val mine = RatingReviewModel(listOf(RatingReviewModel.Data(reviews[0].str("id")!!, RatingReviewModel.Sender("u-siswa"), "Seru sekali", 4f)))
        review(Intent().putExtra("book", book).putExtra("action", 7).putExtra("review", mine), 5f, "Luar biasa")
        assertEquals("5" to "Luar biasa", reviews[0].str("ratingLevel") to reviews[0].str("ratingComment"))
    }

    @Test
    fun readingNotesMadeOfflineAreSentInTheBackground() {
        signIn()
        val local = KoinJavaComponent.get<LocalELibraryDBRepository>(LocalELibraryDBRepository::class.java)
        local.insertTempBookmarks(TempBookmarksTable("book-fisika", "u-siswa", 7, "Halaman 7", "Fisika Dasar", "Gaya"))
        local.insertTempHighlight(
            TempHighlightTable("book-fisika", "u-siswa", null, null, 6, null, "Hukum Newton", "", null, null, null, null, null, null, null, null)
        )
        val context = RuntimeEnvironment.getApplication()
        SaveBookmarksWorker.enqueue(context)
        SaveHighlightWorker.enqueue(context)
        idleUntil {
            local.selectTempBookmarksByUser("u-siswa").isEmpty() && local.selectTempHighlightByUser("u-siswa").isEmpty()
        }
        assertEquals(1, backend.state.table("bookmarks").count { it.str("bookId") == "book-fisika" && it.str("page") == "7" })
        assertEquals(1, backend.state.table("bookHighlights").count { it.str("text") == "Hukum Newton" && it.str("page") == "7" })
    }
}
