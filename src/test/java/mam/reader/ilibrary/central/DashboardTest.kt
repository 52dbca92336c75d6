/*
 * Drives the landing screen under Robolectric against the stub backend and checks the home
 * dashboard's list of rows. A private helper waits until the ActivityFragment has a view and
 * returns its rvContent list. An extension reads each row model's layout code from the
 * BaseRecyclerAdapter data, so the tests find rows by code rather than by a fixed position. The
 * first test checks effects in the local shelf database and in the backend's follows table. The
 * second follows the recommended row's show-more button into BookMoreAct and then BookDetailAct,
 * checking the Intent each tap starts.
 */
package mam.reader.ilibrary.central

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.db.LocalELibraryDBRepository
import com.zalvivio.ilibrarycore.model.AllActivityModel
import com.zalvivio.ilibrarycore.model.BookModel
import mam.reader.ilibrary.BackendTest
import mam.reader.ilibrary.book.BookDetailAct
import mam.reader.ilibrary.book.BookMoreAct
import mam.reader.ilibrary.landing.LandingPageAct
import mam.reader.ilibrary.landing.fragment_home.ActivityFragment
import mam.reader.ismspohuwato.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stub.backend.str
import java.time.Duration

/**
 * The home dashboard: its rows, the books on loan kept for the offline shelf, a suggested friend
 * followed, a recommended book opened from the row's "more".
 */
class DashboardTest : BackendTest() {

    /**
     * The cast assumes every item in listData is an AllActivityModel; any other item throws
     * ClassCastException and fails the test instead of being skipped.
     */
    private fun RecyclerView.layouts() = (adapter as BaseRecyclerAdapter).listData.map { (it as AllActivityModel).layout }

    private fun dashboard(activity: LandingPageAct): RecyclerView {
        // The fragment gets its view after setup returns, and requireView throws before then, so
        // the wait is on view != null and not just on the fragment being added.
        idleUntil { activity.supportFragmentManager.fragments.any { it is ActivityFragment && it.view != null } }
        // single() fails on zero or several ActivityFragments, so exactly one dashboard must be
        // present.
        return activity.supportFragmentManager.fragments.filterIsInstance<ActivityFragment>().single()
            .requireView().findViewById(R.id.rvContent)
    }

    @Test
    fun theDashboardShowsItsRowsKeepsTheLoansAndFollowsAFriend() {
        signIn()
        val activity = Robolectric.buildActivity(LandingPageAct::class.java).setup().get()
        val rows = dashboard(activity)
        // Recommended books (1), books on loan (2), e-libraries (4), friends (3), news (9), services (8).
        idleUntil {
            // Rows come from separate requests; advancing the main looper's clock 100 ms on each
            // check lets delayed posts run, so the list can fill in without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // containsAll ignores order and extra rows, so the check holds whatever order the rows
            // arrive in.
            rows.layouts().containsAll(listOf(1, 2, 4, 3, 9, 8))
        }

        val shelf = KoinJavaComponent.get<LocalELibraryDBRepository>(LocalELibraryDBRepository::class.java)
        // The count must be exactly 1, so the wait keeps going if the loan is not saved yet and
        // also if it is saved twice.
        idleUntil { shelf.readableDatabase.rawQuery("SELECT book_id FROM book_shelf", null).use { it.count } == 1 }

        // indexOf would give -1 for a missing code, but the wait above already proved code 3 is
        // present.
        val friends = rows.layouts().indexOf(3)
        // RecyclerView binds holders only for laid-out positions, so without the scroll
        // findViewHolderForAdapterPosition could keep returning null for a row further down.
        rows.scrollToPosition(friends)
        idleUntil { rows.findViewHolderForAdapterPosition(friends) != null }
        // The friends row holds its own nested list, which is bound separately, hence the second
        // wait.
        val strip = rows.findViewHolderForAdapterPosition(friends)!!.itemView.findViewById<RecyclerView>(R.id.rv_content_detail)
        idleUntil { strip.findViewHolderForAdapterPosition(0) != null }
        strip.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btn_action).performClick()
        // Success is read from the stub backend's state, not the UI: exactly one follows row whose
        // followerId is u-siswa.
        idleUntil { backend.state.table("follows").count { it.str("followerId") == "u-siswa" } == 1 }
    }

    @Test
    fun aRecommendedBookOpensFromTheMoreGrid() {
        signIn()
        val activity = Robolectric.buildActivity(LandingPageAct::class.java).setup().get()
        val rows = dashboard(activity)
        idleUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            rows.layouts().contains(1)
        }
        val recommended = rows.layouts().indexOf(1)
        rows.scrollToPosition(recommended)
        idleUntil { rows.findViewHolderForAdapterPosition(recommended) != null }
        rows.findViewHolderForAdapterPosition(recommended)!!.itemView.findViewById<View>(R.id.btn_show_more).performClick()

        // Robolectric records started activities instead of launching them, so the test takes the
        // Intent and builds BookMoreAct from it itself.
        val more = shadowOf(activity).nextStartedActivity
        assertEquals(BookMoreAct::class.java.name, more.component?.className)
        val screen = Robolectric.buildActivity(BookMoreAct::class.java, more).setup().get()
        val grid = screen.findViewById<View>(R.id.inc_rv_book_more).findViewById<RecyclerView>(R.id.rvContent)
        idleUntil { grid.findViewHolderForAdapterPosition(0) != null }
        // The first model is captured before the click so its id can be compared with the one
        // passed on.
        val first = (grid.adapter as BaseRecyclerAdapter).listData[0] as BookModel
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        val book = shadowOf(screen).nextStartedActivity
        assertEquals(BookDetailAct::class.java.name, book.component?.className)
        // The detail screen gets the whole BookModel as a Serializable extra under "book", and
        // only its id is compared.
        assertEquals(first.id, (book.getSerializableExtra("book") as BookModel).id)
    }
}
