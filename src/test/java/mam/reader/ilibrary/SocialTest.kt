/*
 * Drives social screens under Robolectric against the test backend and checks the backend's tables
 * through backend.state, not just the screens. Most tests sign in first, act on views, and wait
 * with idleUntil until the network work settles. New screens are built by hand from intents the
 * shadows recorded. confirmSheet taps the button in the most recent dialog fragment. row returns a
 * list row and needs that row to be bound already. The last test writes notes to the local
 * database and checks that the two workers move them to the backend and empty the local tables.
 */
package mam.reader.ilibrary

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RatingBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.zalvivio.bookreader.app.insertTempBookmarks
import com.zalvivio.bookreader.app.insertTempHighlight
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.ilibrarycore.db.LocalELibraryDBRepository
import com.zalvivio.ilibrarycore.model.BookDetailModel
import com.zalvivio.ilibrarycore.model.BookModel
import com.zalvivio.ilibrarycore.model.RatingReviewModel
import com.zalvivio.ilibrarycore.model.ReportType
import com.zalvivio.ilibrarycore.model.local.TempBookmarksTable
import com.zalvivio.ilibrarycore.model.local.TempHighlightTable
import com.vansuita.pickimage.dialog.PickImageDialog
import mam.reader.ilibrary.epustaka.EPustakaDetailAct
import mam.reader.ilibrary.epustaka.fragment.EpustakaDetailTimelineFragment
import mam.reader.ilibrary.logactivity.DetailLogActivityAct
import mam.reader.ilibrary.reader.SaveBookmarksWorker
import mam.reader.ilibrary.reader.SaveHighlightWorker
import mam.reader.ilibrary.recommendation.ContentAddMessageRecommendationAct
import mam.reader.ilibrary.recommendation.ContentAddRecommendationUserAct
import mam.reader.ilibrary.reporting.other.OtherReasonAct
import mam.reader.ilibrary.shelf.more.DetailReviewAct
import mam.reader.ilibrary.teacher.TeacherAct
import mam.reader.ilibrary.timeline.PostActivityAct
import mam.reader.ismspohuwato.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stub.backend.str
import java.awt.image.BufferedImage
import java.io.File
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

/**
 * Teachers, the activity log, reports, recommendations, reviews, posting and the background sync
 * of reading notes, against the backend stand-in.
 */
class SocialTest : BackendTest() {

    /** Taps the confirming button of the sheet the screen shows. */
    private fun AppCompatActivity.confirmSheet(button: Int = R.id.btn_yes) {
        // Waits until a dialog fragment has a view, since the click that opens it may be waiting
        // on a request.
        idleUntil { supportFragmentManager.fragments.any { it is DialogFragment && it.view != null } }
        // Takes the last dialog fragment, the most recently added one.
        supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().requireView()
            .findViewById<View>(button).performClick()
        // Lets the request started by the confirming click go out and settle.
        idleUntil { true }
    }

    /**
     * Only works for a position that already has a bound view holder, which is why callers wait
     * for findViewHolderForAdapterPosition to be non-null first.
     */
    private fun RecyclerView.row(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun teachersAreSearchedFollowedAndUnfollowed() {
        signIn()
        // Stored before the screen is built, so the value is already there when the screen first
        // loads.
        PreferenceManager.getInstance().putString("school_id", "org-pohuwato")
        val activity = Robolectric.buildActivity(TeacherAct::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rvContent)
        // Three teachers are listed before any search; searching "siti" narrows the list to one.
        idleUntil { list.adapter!!.itemCount == 3 }
        activity.findViewById<EditText>(R.id.etSearchUserTeacher).setText("siti")
        activity.findViewById<View>(R.id.icSearchTeacher).performClick()
        idleUntil { list.adapter!!.itemCount == 1 && list.findViewHolderForAdapterPosition(0) != null }

        list.row(0).findViewById<View>(R.id.btnFollowTeacher).performClick()
        activity.confirmSheet()
        val follows = backend.state.table("follows")
        // The follow is checked in the backend's follows table, then the row must switch to the
        // unfollow button.
        idleUntil { follows.any { it.str("followerId") == "u-siswa" && it.str("followingId") == "u-guru2" } }
        idleUntil { list.row(0).findViewById<View>(R.id.btnUnfollowTeacher).visibility == View.VISIBLE }

        list.row(0).findViewById<View>(R.id.btnUnfollowTeacher).performClick()
        activity.confirmSheet()
        // After the unfollow, no follow by this user remains.
        idleUntil { follows.none { it.str("followerId") == "u-siswa" } }

        // Searching again after the unfollow shows the list afresh.
        activity.findViewById<View>(R.id.icSearchTeacher).performClick()
        idleUntil { true }
        assertEquals(1, list.adapter!!.itemCount)
    }

    @Test
    fun otherReasonReportIsSentAndAnEmptyOneRefused() {
        signIn()
        val intent = Intent().putExtra("extra_object_id", "book-laskar").putExtra("extra_report_type", ReportType.BOOK)
        val activity = Robolectric.buildActivity(OtherReasonAct::class.java, intent).setup().get()
        // Sending with an empty reason shows label_report_failed and opens no confirmation sheet.
        activity.findViewById<View>(R.id.btnSend).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.label_report_failed) }

        activity.findViewById<EditText>(R.id.tvReason).setText("Isi tidak pantas untuk siswa")
        activity.findViewById<View>(R.id.btnSend).performClick()
        activity.confirmSheet()
        idleUntil { activity.isFinishing }
        // Exactly one flag row is expected, reduced to its type, object, user and text.
        val flags = backend.state.table("flags").map { listOf(it.str("objectType"), it.str("objectId"), it.str("userId"), it.str("flagInfo")) }
        assertEquals(listOf(listOf("BOOK", "book-laskar", "u-siswa", "Isi tidak pantas untuk siswa")), flags)
    }

    @Test
    fun bookIsRecommendedToAChosenFollowerWithAMessage() {
        signIn()
        val book = BookModel(id = "book-laskar", bookTitle = "Laskar Pelangi", bookAuthor = "Andrea Hirata")
        val intent = Intent().putExtra("content_type", 1).putExtra("book", book)
        val users = Robolectric.buildActivity(ContentAddRecommendationUserAct::class.java, intent).setup().get()
        val list = users.findViewById<RecyclerView>(R.id.rvUserAddUser)
        // Waits until both users are listed and the second row is bound.
        idleUntil { list.adapter!!.itemCount == 2 && list.findViewHolderForAdapterPosition(1) != null }
        // Picks the second user, whose id is the recommendation target checked at the end.
        list.row(1).performClick()
        users.findViewById<View>(R.id.btnNextAddParticipate).performClick()

        // The next screen's intent is taken from the shadow and built by hand.
        val next = shadowOf(users).nextStartedActivity
        val message = Robolectric.buildActivity(ContentAddMessageRecommendationAct::class.java, next).setup().get()
        message.findViewById<EditText>(R.id.etSearchAddMessageRecommendation).setText("Wajib dibaca")
        message.findViewById<View>(R.id.btnNextAddMessageRecommendation).performClick()
        message.confirmSheet(R.id.btn_cancel)
        idleUntil { message.isFinishing }
        // single fails if there is no recommendation feed or more than one.
        val feed = backend.state.table("feeds").single { it.str("feedType") == "BOOK_RECOMMENDATION" }
        assertEquals(listOf("u-siswa", "book-laskar", "Wajib dibaca"),
            listOf(feed.getAsJsonObject("sender").str("id"), feed.getAsJsonObject("book").str("id"), feed.str("message")))
        assertEquals("u-guru2", feed.getAsJsonArray("recommendationTarget").single().asJsonObject.str("id"))
    }

    @Test
    fun activityWithTextAndImageIsPostedFromTheELibraryTimeline() {
        signIn()
        val app = RuntimeEnvironment.getApplication()
        // Camera and storage permissions are granted so the screen's image picking goes ahead.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Writes a 40x30 RGB PNG into the cache directory.
        val image = File(app.cacheDir, "kegiatan.png").also { ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", it) }
        // The picker is given the file before the screen asks for an image.
        PickImageDialog.choose(image)
        val eLibrary = Robolectric.buildActivity(
            EPustakaDetailAct::class.java, Intent(app, EPustakaDetailAct::class.java).putExtra("epustaka_id", "ep-pohuwato")
        ).setup().get()
        idleUntil { eLibrary.findViewById<ViewPager2>(R.id.view_pager).adapter != null }
        // Jumps to page 1 without smooth scrolling.
        eLibrary.findViewById<ViewPager2>(R.id.view_pager).setCurrentItem(1, false)
        idleUntil {
            // Advances the main looper 50 ms on each poll, so that delayed posts run before the
            // timeline fragment is looked up.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            eLibrary.supportFragmentManager.fragments.any { it is EpustakaDetailTimelineFragment && it.view != null }
        }
        eLibrary.supportFragmentManager.fragments.filterIsInstance<EpustakaDetailTimelineFragment>().single().requireView()
            .findViewById<View>(R.id.fab_post_elibrary_activity).performClick()
        val activity = Robolectric.buildActivity(PostActivityAct::class.java, shadowOf(eLibrary).nextStartedActivity).setup().get()
        activity.findViewById<View>(R.id.btnUploadImagePostActivity).performClick()
        // The private field becomes non-null once the picked image has been compressed, which must
        // happen before posting.
        val compressed = PostActivityAct::class.java.getDeclaredField("compressedImageFile").apply { isAccessible = true }
        idleUntil { compressed.get(activity) != null }

        activity.findViewById<EditText>(R.id.etMessagePostActivity).setText("Lomba membaca hari ini")
        activity.findViewById<View>(R.id.btnActionPostActivity).performClick()
        idleUntil { activity.isFinishing }
        // The post is the one feed whose sender is the e-library and whose type is "2"; it must
        // belong to "ep-pohuwato".
        val post = backend.state.table("feeds").single { it.str("senderType") == "EPUSTAKA" && it.str("type") == "2" }
            .also { assertEquals("ep-pohuwato", it.str("epustakaId")) }.getAsJsonObject("post")
        assertEquals("Lomba membaca hari ini", post.str("message"))
        // imageUrl with the "storage/files/" prefix removed is the key into the files table; the
        // uploaded image must sit in folder "images/posting".
        val file = backend.state.find("files", post.str("imageUrl")!!.removePrefix("storage/files/"))!!
        assertEquals("images/posting", file.str("folder"))
    }

    @Test
    fun aPostTheServerRefusesLeavesTheButtonToSendAgain() {
        signIn()
        val activity = Robolectric.buildActivity(PostActivityAct::class.java, Intent().putExtra("load_from", 124)).setup().get()
        // The message is spaces only.
        activity.findViewById<EditText>(R.id.etMessagePostActivity).setText("   ")
        val button = activity.findViewById<Button>(R.id.btnActionPostActivity)
        button.performClick()
        // The button is hidden while sending; once it is visible again with "Kirim", the screen
        // has stayed open for another try.
        idleUntil { button.visibility == View.VISIBLE }
        assertEquals("Kirim", button.text.toString())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun activityLogListsTheEntries() {
        // No sign-in and no waiting: five entries are expected as soon as setup returns.
        val activity = Robolectric.buildActivity(DetailLogActivityAct::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rvContent)
        assertEquals(5, list.adapter!!.itemCount)
    }

    /** Rates and comments a book in DetailReviewAct opened with [intent], and saves. */
    private fun review(intent: Intent, rating: Float, comment: String): DetailReviewAct {
        val activity = Robolectric.buildActivity(DetailReviewAct::class.java, intent).setup().get()
        activity.findViewById<RatingBar>(R.id.acrbRate).rating = rating
        activity.findViewById<EditText>(R.id.etReview).setText(comment)
        // The screen is returned without waiting; callers wait for it to finish or to show a
        // toast.
        activity.findViewById<View>(R.id.btnSave).performClick()
        return activity
    }

    @Test
    fun reviewIsWrittenThenEditedAndASecondOneRefused() {
        signIn()
        val book = BookDetailModel(BookModel(id = "book-laskar", bookTitle = "Laskar Pelangi"))
        val written = review(Intent().putExtra("book", book).putExtra("action", 6), 4f, "Seru sekali")
        idleUntil { written.isFinishing }
        val reviews = backend.state.table("reviews").filter { it.str("userId") == "u-siswa" }
        // Read through str, the rating level comes back as the string "4".
        assertEquals(listOf("4" to "Seru sekali"), reviews.map { it.str("ratingLevel") to it.str("ratingComment") })

        // The model carries the stored review's id, so the edit targets that row.
        val mine = RatingReviewModel(listOf(RatingReviewModel.Data(reviews[0].str("id")!!, RatingReviewModel.Sender("u-siswa"), "Seru sekali", 4f)))
        val edited = review(Intent().putExtra("book", book).putExtra("action", 7).putExtra("review", mine), 5f, "Luar biasa")
        idleUntil { edited.isFinishing }
        // reviews[0] is read again without querying the table, so the edit must update the stored
        // object in place.
        assertEquals("5" to "Luar biasa", reviews[0].str("ratingLevel") to reviews[0].str("ratingComment"))

        // A second new review from the same user is refused with a toast, and the screen stays
        // open.
        val again = review(Intent().putExtra("book", book).putExtra("action", 2), 3f, "Lagi")
        idleUntil { ShadowToast.getTextOfLatestToast() == "Anda sudah memberi ulasan untuk buku ini" }
        assertFalse(again.isFinishing)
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
        // Both workers are enqueued straight away.
        SaveBookmarksWorker.enqueue(context)
        SaveHighlightWorker.enqueue(context)
        // The local rows for the user are expected to be deleted once each worker has sent them.
        idleUntil {
            local.selectTempBookmarksByUser("u-siswa").isEmpty() && local.selectTempHighlightByUser("u-siswa").isEmpty()
        }
        // Each note must reach the backend exactly once, both recorded on page "7".
        assertEquals(1, backend.state.table("bookmarks").count { it.str("bookId") == "book-fisika" && it.str("page") == "7" })
        assertEquals(1, backend.state.table("bookHighlights").count { it.str("text") == "Hukum Newton" && it.str("page") == "7" })
    }
}
