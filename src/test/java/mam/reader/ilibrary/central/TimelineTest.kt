/*
 * Signs in, opens LandingPageAct and switches the bottom navigation to the timeline. It then waits
 * until the list shows one row for each feed in the backend that has no epustakaId, and works only
 * on the first row. Liking twice is checked as a feedLikes entry that appears and then disappears.
 * Clicks on the book area and on the sender's name are read from the activity's started intents.
 * The comment icon's intent is used to build DetailTimelineAct, where a posted comment has to
 * reach both the backend and the comment list.
 */
package mam.reader.ilibrary.central

import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zalvivio.ilibrarycore.model.BookModel
import mam.reader.ilibrary.BackendTest
import mam.reader.ilibrary.book.BookDetailAct
import mam.reader.ilibrary.landing.LandingPageAct
import mam.reader.ilibrary.landing.fragment.TimelineFragment
import mam.reader.ilibrary.profile.ProfileAct
import mam.reader.ilibrary.timeline.DetailTimelineAct
import mam.reader.ismspohuwato.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stub.backend.str

/**
 * The timeline: the posts outside e-libraries read newest first, liked and unliked, a post's detail
 * with its comments, its book and its sender.
 */
class TimelineTest : BackendTest() {

    @Test
    fun postsAreLikedOpenedAndCommented() {
        signIn()
        // The message is given a `<` and a `&` before the screen loads, so the row has to pass
        // them to its WebView as escaped HTML.
        backend.state.find("feeds", "fd-5")!!.addProperty("message", "Wajib untuk nilai <70 & remedial")
        val activity = Robolectric.buildActivity(LandingPageAct::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId = R.id.navTimeline
        // single() fails if switching tabs left no TimelineFragment or more than one.
        val timeline = activity.supportFragmentManager.fragments.filterIsInstance<TimelineFragment>().single().requireView()
        val list = timeline.findViewById<RecyclerView>(R.id.rvContent)
        // The expected row count is taken from the backend's feeds rather than fixed, so it
        // follows the seeded data.
        val posts = backend.state.table("feeds").count { !it.has("epustakaId") }
        idleUntil { list.adapter!!.itemCount == posts && list.findViewHolderForAdapterPosition(0) != null }

        // The newest: a teacher's book recommendation, its message shown as the text it is.
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        // The WebView shadow's lastLoadData holds the HTML the row passed to loadData.
        val message = shadowOf(row.findViewById<WebView>(R.id.tv_information_feed_book)).lastLoadData.data
        // The HTML is passed as the failure message, so a failed check shows what was actually
        // loaded.
        assertTrue(message, message.contains("Wajib untuk nilai &lt;70 &amp; remedial"))
        val likes = backend.state.table("feedLikes")
        row.findViewById<View>(R.id.iv_like_feed_book).performClick()
        idleUntil { likes.any { it.str("feedId") == "fd-5" && it.str("userId") == "u-siswa" } }
        // A second click on the same icon is expected to remove the like the first click added.
        row.findViewById<View>(R.id.iv_like_feed_book).performClick()
        idleUntil { likes.none { it.str("feedId") == "fd-5" && it.str("userId") == "u-siswa" } }

        row.findViewById<View>(R.id.v_feed_book).performClick()
        // Reading nextStartedActivity removes that intent, so the later read gets only the
        // sender's profile intent.
        val book = shadowOf(activity).nextStartedActivity
        assertEquals(BookDetailAct::class.java.name, book.component?.className)
        assertEquals("book-laskar", (book.getSerializableExtra("book") as BookModel).id)
        row.findViewById<View>(R.id.tv_name_feed_book).performClick()
        val sender = shadowOf(activity).nextStartedActivity
        assertEquals(ProfileAct::class.java.name, sender.component?.className)
        assertEquals("u-guru3", sender.getStringExtra("user_id"))

        row.findViewById<View>(R.id.iv_comment_feed_book).performClick()
        // The intent started by the comment icon is handed straight to the detail screen, carrying
        // whatever extras the row put in it.
        val detail = Robolectric.buildActivity(DetailTimelineAct::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val comments = detail.findViewById<LinearLayout>(R.id.ll_comments)
        // The post starts with one comment; after sending, the list is expected to hold two.
        idleUntil { comments.childCount == 1 }
        detail.findViewById<EditText>(R.id.et_comment).setText("Terima kasih, Pak")
        detail.findViewById<View>(R.id.btn_send).performClick()
        // Both waits are needed: one for the comment to be stored in the backend, and one for the
        // detail screen to show it.
        idleUntil { backend.state.table("feedComments").any { it.str("feedId") == "fd-5" && it.str("senderId") == "u-siswa" } }
        idleUntil { comments.childCount == 2 }
    }
}
