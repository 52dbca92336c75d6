/*
 * Opens each screen directly with the extras it reads and checks its effect. The borrowers list
 * must fill with one entry, a report must add a row to the backend's flags table, a story must be
 * shared as a PNG from the cache directory, and the loan period must be stored in preferences.
 * Only the borrowers and report cases call signIn.
 */
package mam.reader.ilibrary.book

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.ilibrarycore.model.BookModel
import com.zalvivio.ilibrarycore.model.ReportType
import mam.reader.ilibrary.BackendTest
import mam.reader.ilibrary.reporting.ReportContentAct
import mam.reader.ilibrary.share.ShareStoryAct
import mam.reader.ilibrary.shelf.more.LoanPeriodAct
import mam.reader.ismspohuwato.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.backend.str
import java.io.File

/**
 * The screens the book detail opens: its readers, a report, a story, and the sharing shelf's
 * lending settings.
 */
class BookScreensTest : BackendTest() {

    @Test
    fun readersOfABookAreListed() {
        signIn()
        val intent = Intent().putExtra("load_from", 6).putExtra("book_id", "book-fisika")
        val activity = Robolectric.buildActivity(BookBorrowersAct::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rvContent)
        // No assertion follows: the list reaching exactly one entry is the whole check.
        idleUntil { list.adapter!!.itemCount == 1 }
    }

    @Test
    fun bookIsReportedForTheChosenReason() {
        signIn()
        val intent = Intent().putExtra("extra_report_type", ReportType.BOOK).putExtra("extra_object_id", "book-laskar")
        val activity = Robolectric.buildActivity(ReportContentAct::class.java, intent).setup().get()
        // Sending before any reason is chosen must write no flag.
        activity.findViewById<View>(R.id.btnSendReport).performClick()
        assertTrue(backend.state.table("flags").isEmpty())

        // With spam chosen, one flag is written whose info is the spam label's text, so the
        // expected value is read from the same string resource rather than typed out.
        activity.findViewById<RadioButton>(R.id.rbReportSpam).performClick()
        activity.findViewById<View>(R.id.btnSendReport).performClick()
        idleUntil { activity.isFinishing }
        val flag = backend.state.table("flags").single()
        assertEquals(listOf("BOOK", "book-laskar", activity.getString(R.string.label_report_spam)),
            listOf(flag.str("objectType"), flag.str("objectId"), flag.str("flagInfo")))
    }

    @Test
    fun bookIsSharedAsAStoryPicture() {
        val intent = Intent().putExtra("load_from", 1).putExtra("book_model", BookModel(id = "book-laskar", bookTitle = "Laskar Pelangi"))
        val activity = Robolectric.buildActivity(ShareStoryAct::class.java, intent).setup().get()
        activity.findViewById<View>(R.id.btnShareStory).performClick()
        val chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // The chooser wraps the actual send intent as EXTRA_INTENT; its type and stream name are
        // checked there.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/png", send.type)
        assertEquals("story.png", send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.lastPathSegment)
        // A non-zero length shows that the picture was written to the cache, not only that a URI
        // was shared.
        assertTrue(File(activity.cacheDir, "story/story.png").length() > 0)
    }

    @Test
    fun loanPeriodIsKept() {
        val activity = Robolectric.buildActivity(LoanPeriodAct::class.java).setup().get()
        activity.findViewById<View>(R.id.rbLoan14).performClick()
        activity.findViewById<View>(R.id.btnSaveLoanPeriod).performClick()
        // 7 is only the default passed to getInt, so reading 14 shows that the save wrote the
        // chosen period.
        assertEquals(14, PreferenceManager.getInstance().getInt("loan_period", 7))
    }
}
