/*
 * Tests the book path under Robolectric against the test backend. download runs
 * DownloadServicesBook on a file under the backend's storage/books and waits for its final
 * DownloadResponse. open calls GlobalApp.openBook with the same path and builds whichever activity
 * openBook asked to start. Each test signs in, then calls download before open. counting reads the
 * page counter, and tapRight taps near the right edge of a view.
 */
package com.zalvivio.bookreader

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.zalvivio.androidreaderlibrary.widgets.TreeRecyclerView
import com.zalvivio.bookreader.activity.ErrorFileAct
import com.zalvivio.bookreader.activity.ListOfContentAct
import com.zalvivio.bookreader.activity.MainBookReaderAct
import com.zalvivio.bookreader.widgets.FBReaderView
import com.zalvivio.ilibrarycore.db.LocalELibraryDBRepository
import com.zalvivio.ilibrarycore.model.BookModel
import com.zalvivio.ilibrarycore.model.download.DownloadResponse
import com.zalvivio.ilibrarycore.services.DownloadServicesBook
import isfaaghyth.app.notify.Notify
import isfaaghyth.app.notify.NotifyProvider
import mam.reader.ilibrary.BackendTest
import mam.reader.ilibrary.GlobalApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.koin.java.KoinJavaComponent
import org.robolectric.Shadows.shadowOf

/**
 * A borrowed book downloaded from the stand-in's storage and opened through GlobalApp.openBook.
 */
class ReaderTest : BackendTest() {

    /** Downloads [name] through DownloadServicesBook; returns the status it ended with. */
    private fun download(name: String, drm: Boolean): String? {
        // Stays null until the listener sees a final output, and idleUntil below polls for exactly
        // that.
        var status: String? = null
        // Only type-2 responses whose output is not "STARTED" are kept, so a value such as
        // "COMPLETED" ends the wait.
        val listener = Notify.listen(DownloadResponse::class.java, NotifyProvider(), {
            if (it.type == 2 && it.output != "STARTED") status = it.output as String
        })
        // The download URL is backend.url plus the book's storage path. The same path is passed to
        // openBook in open.
        val intent = Intent().putExtra("out", backend.url + "storage/books/$name").putExtra("id", "b")
            .putExtra("using_drm", drm).putExtra("ext", "epub").putExtra("app_name", "iSMS Pohuwato")
        // The service lifecycle is driven by hand: create, then one start command with flags 0 and
        // startId 1.
        Robolectric.buildService(DownloadServicesBook::class.java, intent).create().startCommand(0, 1)
        // If no final output arrives, idleUntil fails with "Timed out waiting" after its default
        // 30 s.
        idleUntil { status != null }
        // Disposed so this listener does not keep writing to a finished call's status when later
        // downloads post events.
        listener.dispose()
        return status
    }

    /** Opens the book downloaded from [name] and returns the screen that started. */
    private fun open(name: String, drm: Boolean): Activity {
        // The ids "book-1" and "u-siswa" are the keys the bookmark test later uses to query the
        // local database.
        GlobalApp.instance!!.openBook(
            "book-1", "epub", "e-1", "u-siswa", "kunci", backend.url + "storage/books/$name", drm,
            BookModel(id = "book-1", bookTitle = "Laskar Pelangi"), 0, ArrayList(), fromExternal = false
        )
        // Robolectric records the intent instead of launching the activity, so the intent is taken
        // from the shadow application.
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(started.component!!.className) as Class<Activity>
        // The recorded intent is passed so its extras reach the screen; setup runs create, start
        // and resume.
        val activity = Robolectric.buildActivity(type, started)
            .setup().get()
        // Only waits for network traffic to go quiet and for the main looper to drain.
        idleUntil { true }
        return activity
    }

    /**
     * The counter reads "current / total", e.g. "2 / 5".
     */
    private fun Activity.counting() = findViewById<TextView>(R.id.tv_counting_page).text.toString()

    private fun tapRight(view: View) {
        val time = SystemClock.uptimeMillis()
        // Five pixels inside the right edge, at height 50.
        val x = view.width - 5f
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 50f, 0))
        // The up event is 50 ms after the down event at the same point, with no movement in
        // between.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, 50f, 0))
    }

    @Test
    fun downloadedBookOpensOnItsLastPageAndPagesForward() {
        signIn()
        assertEquals("COMPLETED", download("book-laskar.epub", false))
        val reader = open("book-laskar.epub", false) as MainBookReaderAct
        val view = reader.findViewById<FBReaderView>(R.id.main_view)
        assertTrue(view.pageCount >= 3)
        assertEquals("1 / ${view.pageCount}", reader.counting())
        tapRight(view)
        assertEquals("2 / ${view.pageCount}", reader.counting())
        // Finished before reopening; the reopened reader is expected on page 2, the last page
        // shown.
        reader.finish()

        // Uses pageCount from the first reader's view, so both openings must paginate to the same
        // count.
        assertEquals("2 / ${view.pageCount}", open("book-laskar.epub", false).counting())
    }

    @Test
    fun bookmarkAddedShowsInTheBookmarkTab() {
        signIn()
        download("book-laskar.epub", false)
        val reader = open("book-laskar.epub", false)
        shadowOf(reader).clickMenuItem(R.id.action_bookmark)
        val localDb = KoinJavaComponent.get<LocalELibraryDBRepository>(LocalELibraryDBRepository::class.java)
        idleUntil { localDb.selectTempBookmarksById("book-1", "u-siswa").size == 1 }
        shadowOf(reader).clickMenuItem(R.id.action_list_of_content)
        val list = Robolectric.buildActivity(ListOfContentAct::class.java, shadowOf(reader).nextStartedActivity).setup().get()
        list.findViewById<ViewPager2>(R.id.view_pager_list_of_content).currentItem = 1
        // The bookmark tab's list only exists once page 1 of the pager has been created.
        idleUntil { list.findViewById<TreeRecyclerView>(R.id.trv_bookmarks) != null }
        val bookmarks = list.findViewById<TreeRecyclerView>(R.id.trv_bookmarks)
        assertEquals(1, bookmarks.adapter!!.itemCount)
        // Measured and laid out by hand; without a layout the RecyclerView has no children and
        // getChildAt(0) returns null.
        bookmarks.measure(0, 0)
        bookmarks.layout(0, 0, 320, 400)
        assertTrue(bookmarks.getChildAt(0).findViewById<TextView>(R.id.text).text.startsWith("Halaman 1"))
    }

    @Test
    fun drmBookIsRefused() {
        signIn()
        assertEquals("COMPLETED", download("book-nabi.mdrm", true))
        // The DRM file downloads without error, but opening it lands on ErrorFileAct.
        assertTrue(open("book-nabi.mdrm", true) is ErrorFileAct)
    }
}
