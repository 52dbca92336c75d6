/*
 * Drives LandingPageAct under Robolectric and checks its side effects by polling backend tables,
 * cached files, preferences and shadows with idleUntil, because the screen does its work
 * asynchronously. Each test signs in first and builds the screen through open, which copies the
 * given extras into the launch intent and takes the activity through setup(). The welcome
 * preference and ShadowDialog's record of the latest dialog both outlive a single open, so the
 * welcome test resets ShadowDialog before opening a second time. The offline test changes the
 * shadowed ConnectivityManager before opening, so the screen already sees no usable network when
 * it starts.
 */
package mam.reader.ilibrary.central

import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.utils.GlobalVariable
import com.zalvivio.core.utils.getJsonFile
import mam.reader.ilibrary.BackendTest
import mam.reader.ilibrary.landing.LandingPageAct
import mam.reader.ilibrary.shelf.ShelfAct
import mam.reader.ismspohuwato.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import stub.backend.str

/**
 * The main screen: its session, push token and menu, the tabs, the welcome dialog (the profile's
 * greeting) once, a notification opened from a push marked read, the offline shelf offered, back
 * twice to leave.
 */
class MainScreenTest : BackendTest() {

    /**
     * Opens a new LandingPageAct each call. setup() runs it through create, start and resume
     * before it is returned.
     */
    private fun open(vararg extras: Pair<String, Any>): LandingPageAct {
        val intent = Intent(RuntimeEnvironment.getApplication(), LandingPageAct::class.java)
        // Only Int and String values are supported. An Int takes the int overload so the screen
        // can read it with getIntExtra, and anything else reaches the String cast and throws
        // ClassCastException.
        extras.forEach { (key, value) -> if (value is Int) intent.putExtra(key, value) else intent.putExtra(key, value as String) }
        return Robolectric.buildActivity(LandingPageAct::class.java, intent).setup().get()
    }

    @Test
    fun signedInTheMainScreenStartsItsSessionSendsThePushTokenAndKeepsTheMenu() {
        signIn()
        val activity = open("load_type" to 121)
        // The three waits poll independently: a session row for u-siswa, an FCM token row for
        // u-siswa, and a cached menu file under GlobalVariable.MENU_LIST whose JSON contains
        // "friendship".
        idleUntil { backend.state.table("sessions").any { it.str("userId") == "u-siswa" } }
        idleUntil { backend.state.table("fcmTokens").any { it.str("userId") == "u-siswa" } }
        idleUntil { getJsonFile(GlobalVariable.MENU_LIST)?.contains("friendship") == true }

        val pager = activity.findViewById<ViewPager2>(R.id.pager)
        // Setting selectedItemId on the bottom navigation is expected to move the pager, to page 1
        // for navTimeline and to page 2 for navProfile.
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId = R.id.navTimeline
        assertEquals(1, pager.currentItem)
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId = R.id.navProfile
        assertEquals(2, pager.currentItem)
    }

    @Test
    fun theWelcomeDialogShowsOnce() {
        signIn()
        open()
        // The dialog appears only after the screen's loading, so the test polls for it instead of
        // asserting straight after open.
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val welcome = ShadowDialog.getLatestDialog()
        assertEquals("Selamat datang di Perpustakaan Daerah Pohuwato", welcome.findViewById<TextView>(R.id.tv_welcome_title).text.toString())
        assertEquals("Pinjam dan baca buku kapan saja, di mana saja.", welcome.findViewById<TextView>(R.id.tv_welcome_message).text.toString())
        // The positive button is expected to persist save_welcome_dialog as true, and the second
        // open reads that value.
        welcome.findViewById<View>(R.id.btn_welcome_positive).performClick()
        assertTrue(PreferenceManager.getInstance().getBool("save_welcome_dialog", false))
        // Clears ShadowDialog's record so the null check below can only see a dialog raised by the
        // second screen.
        ShadowDialog.reset()
        val again = open()
        // The name appearing shows that the profile has loaded. The always-true idleUntil then
        // only runs whatever idling idleUntil does before its check, so work queued after the load
        // can finish before the test asserts that no dialog was raised.
        idleUntil { again.findViewById<TextView>(R.id.tv_name).text.toString() == "Rina Siswa" }
        idleUntil { true }
        assertEquals(null, ShadowDialog.getLatestDialog())
    }

    @Test
    fun aNotificationOpenedFromItsPushIsMarkedRead() {
        signIn()
        open("notification_id" to "nt-1")
        // The notification id arrives as a String extra, and the test polls until that row's
        // isRead is true. If the row is missing, !! throws and fails the test.
        idleUntil { backend.state.find("notifications", "nt-1")!!.get("isRead").asBoolean }
    }

    @Test
    fun offlineTheShelfIsOfferedAndBackTwiceLeaves() {
        signIn()
        val manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // A NetworkCapabilities created by ShadowNetworkCapabilities.newInstance() holds no
        // capabilities, so the active network looks unusable and the screen takes the offline
        // path.
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, ShadowNetworkCapabilities.newInstance())
        val activity = open()
        idleUntil { activity.supportFragmentManager.fragments.any { it is DialogFragment && it.view != null } }
        // last() takes the most recently added DialogFragment, which is the offline sheet the wait
        // above found.
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().requireView()
        assertEquals("Ya, buka mode luring", sheet.findViewById<TextView>(R.id.btn_yes).text.toString())
        sheet.findViewById<View>(R.id.btn_yes).performClick()
        // nextStartedActivity returns the intent that the click started. Robolectric does not
        // launch it, so the test checks its class and the offline flag extra.
        val shelf = shadowOf(activity).nextStartedActivity
        assertEquals(ShelfAct::class.java.name, shelf.component?.className)
        assertTrue(shelf.getBooleanExtra("extra-offline-mode", false))

        val other = open()
        // The first back press only shows the toast and leaves the screen open, and the second one
        // finishes it.
        other.onBackPressed()
        assertEquals("Tekan sekali lagi untuk keluar", ShadowToast.getTextOfLatestToast())
        other.onBackPressed()
        assertTrue(other.isFinishing)
    }
}
