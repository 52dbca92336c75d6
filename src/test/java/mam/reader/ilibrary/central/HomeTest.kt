/*
 * Checks the landing screen's home page against the stub backend. The private home() helper signs
 * in and builds LandingPageAct, and most tests start from it. The tests count the banner and tab
 * pagers, seed rows into backend.state to change which tabs are built or to fill a list, and check
 * that a notification tap marks it read. The scan test runs each code through the QrCamera stub
 * and ScanQrAct, and forwards ScanQrAct's result back to the landing activity by hand. It then
 * checks the Intent the landing screen starts next.
 */
package mam.reader.ilibrary.central

import android.Manifest
import android.content.Intent
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.JsonObject
import mam.reader.ilibrary.BackendTest
import mam.reader.ilibrary.book.BookDetailAct
import mam.reader.ilibrary.landing.LandingPageAct
import mam.reader.ilibrary.landing.ScanQrAct
import mam.reader.ilibrary.landing.fragment_home.PodCastGeneralFragment
import mam.reader.ilibrary.notification.NotificationAct
import mam.reader.ilibrary.webview.WebViewAct
import mam.reader.ismspohuwato.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.backend.str
import stub.device.QrCamera

/**
 * The home page: the school's banners, the tabs that have content, notifications read, and what a
 * scanned code opens.
 */
class HomeTest : BackendTest() {

    private fun home(): LandingPageAct {
        signIn()
        return Robolectric.buildActivity(LandingPageAct::class.java).setup().get()
    }

    @Test
    fun theSchoolsBannersAndTheTabsWithContentShow() {
        val activity = home()
        // The banner pager is the older ViewPager, so it is checked through adapter.count.
        idleUntil { activity.findViewById<ViewPager>(R.id.view_pager_banner).adapter?.count == 2 }
        val tabs = activity.findViewById<ViewPager2>(R.id.vp_home_frag)
        idleUntil { tabs.adapter != null }
        // Activity, books, and the video, audio and try-out tabs, which all have content.
        assertEquals(5, tabs.adapter!!.itemCount)
        activity.findViewById<View>(R.id.btn_pod_cast_home_frag).performClick()
        // Pressing the podcast button must move the tab pager to page index 3.
        assertEquals(3, tabs.currentItem)
    }

    @Test
    fun theTabsAreBuiltWhenTheAudioAndVideoListsFail() {
        // The server fails on the audio and video lists: one of their rows it cannot read.
        backend.state.insert("multimedia", JsonObject().apply { add("type", JsonObject()) })
        val tabs = home().findViewById<ViewPager2>(R.id.vp_home_frag)
        idleUntil { tabs.adapter != null }
        // Activity, books and the try-outs.
        assertEquals(3, tabs.adapter!!.itemCount)
    }

    @Test
    fun thePodcastTabScrollsAfterTheScreenIsTurned() {
        // The first audio row is used as the template for extra rows.
        val podcasts = backend.state.table("multimedia").first { it.str("type") == "audio" }
        // Each deep copy drops its id so the copies do not share the original's. Together with the
        // seeded rows, this gives the list at least the 10 items waited for below.
        repeat(8) { backend.state.insert("multimedia", podcasts.deepCopy().apply { remove("id") }) }
        signIn()
        val screen = Robolectric.buildActivity(LandingPageAct::class.java).setup()
        idleUntil { screen.get().findViewById<ViewPager2>(R.id.vp_home_frag).adapter != null }
        // Turning the phone builds the screen again.
        screen.recreate()
        val activity = screen.get()
        idleUntil { activity.findViewById<ViewPager2>(R.id.vp_home_frag).adapter?.itemCount == 5 }
        activity.findViewById<View>(R.id.btn_pod_cast_home_frag).performClick()
        idleUntil { true }
        val shown = activity.supportFragmentManager.fragments.filterIsInstance<PodCastGeneralFragment>()
            .single { it.view?.isAttachedToWindow == true }
        val list = shown.requireView().findViewById<RecyclerView>(R.id.rvContent)
        idleUntil { list.adapter!!.itemCount >= 10 }
        // There is no assertion; the test passes if scrolling down and back runs without an
        // exception.
        list.scrollBy(0, 300)
        list.scrollBy(0, -300)
    }

    @Test
    fun aNotificationIsReadFromTheList() {
        val activity = home()
        activity.findViewById<View>(R.id.ib_notify_home_frag).performClick()
        val list = Robolectric.buildActivity(NotificationAct::class.java, shadowOf(activity).nextStartedActivity).setup().get()
            .findViewById<RecyclerView>(R.id.rv_notification)
        // Three notifications are seeded; the one at position 1 is the one stored as nt-2.
        idleUntil { list.adapter!!.itemCount == 3 && list.findViewHolderForAdapterPosition(1) != null }
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idleUntil { backend.state.find("notifications", "nt-2")!!.get("isRead").asBoolean }
    }

    @Test
    fun aScannedCodeOpensWhatItNames() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        )
        val activity = home()
        // Feeds one code through the whole scan path and returns the Intent the landing screen
        // starts next.
        fun scan(code: String): Intent {
            QrCamera.show(code)
            activity.findViewById<View>(R.id.ib_scanner_frag).performClick()
            idleUntil { true }
            // The first scan explains itself first.
            activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
                .filterIsInstance<DialogFragment>().firstOrNull { it.isVisible }
                ?.requireView()?.findViewById<View>(R.id.btn_cancel)?.performClick()
            val camera = shadowOf(activity).nextStartedActivity
            assertEquals(ScanQrAct::class.java.name, camera.component?.className)
            val scanner = Robolectric.buildActivity(ScanQrAct::class.java, camera).setup().get()
            idleUntil { scanner.isFinishing }
            // Robolectric does not pass results between activities built on their own, so
            // ScanQrAct's result code and Intent are handed to the landing activity here.
            shadowOf(activity).receiveResult(camera, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
            // peek leaves the Intent in place so the next line can take it.
            idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
            return shadowOf(activity).nextStartedActivity
        }
        val book = scan("https://ismspohuwato.id/book/book-laskar")
        assertEquals(BookDetailAct::class.java.name, book.component?.className)
        assertEquals("book-laskar", book.getStringExtra("book_id"))

        // A code on a shelf: app, type, content, collection, e-library, school and place.
        val shelved = scan("isms pohuwato#BOOK#book-laskar#ec-1#ep-pohuwato#org-pohuwato#Rak 1")
        assertEquals("book-laskar", shelved.getStringExtra("book_id"))
        // A shelf code also sets has_active on the book screen's Intent.
        assertTrue(shelved.getBooleanExtra("has_active", false))
        // A shelf code is also recorded in the backend's actionLogs.
        idleUntil { backend.state.table("actionLogs").isNotEmpty() }

        val page = scan("https://example.org/jadwal")
        // A link that does not name a book opens WebViewAct with the scanned text passed unchanged
        // as "url".
        assertEquals(WebViewAct::class.java.name, page.component?.className)
        assertEquals("https://example.org/jadwal", page.getStringExtra("url"))
    }
}
