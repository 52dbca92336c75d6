package mam.reader.ilibrary.central

import android.widget.GridView
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zalvivio.ilibrarycore.model.DynamicMenu
import mam.reader.ilibrary.BackendTest
import mam.reader.ilibrary.donation.donation_box.DonationBoxAct
import mam.reader.ilibrary.follow.UserFollowTabAct
import mam.reader.ilibrary.landing.LandingPageAct
import mam.reader.ilibrary.landing.fragment.ProfileFragment
import mam.reader.ilibrary.shelf.ShelfAct
import mam.reader.ismspohuwato.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The profile tab: the user's header and the menu of their role (what the school enables), each
 * entry opening its screen.
 */
class ProfileTabTest : BackendTest() {

    @Test
    fun theHeaderAndTheMenuOfAStudentOpenTheirScreens() {
        signIn()
        val activity = Robolectric.buildActivity(LandingPageAct::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId = R.id.navProfile
        val profile = activity.supportFragmentManager.fragments.filterIsInstance<ProfileFragment>().single().requireView()
        idleUntil { profile.findViewById<TextView>(R.id.tv_name).text.toString() == "Rina Siswa" }
        assertEquals("Kelas 8", profile.findViewById<TextView>(R.id.tv_status).text.toString())
        assertEquals("Perpustakaan Daerah Pohuwato", profile.findViewById<TextView>(R.id.tv_school).text.toString())

        val menu = profile.findViewById<GridView>(R.id.gv_menu)
        fun entries() = (0 until (menu.adapter?.count ?: 0)).map { (menu.adapter.getItem(it) as DynamicMenu.Data).name }
        // The student's entries the school enables: not its teacher list nor joining a school.
        idleUntil { entries() == listOf("shelf", "notes", "friendship", "scholarship", "help", "donation") }
        fun open(name: String) = menu.performItemClick(null, entries().indexOf(name), 0)
        mapOf("shelf" to ShelfAct::class.java, "friendship" to UserFollowTabAct::class.java, "donation" to DonationBoxAct::class.java)
            .forEach { (name, screen) ->
                open(name)
                assertEquals(screen.name, shadowOf(activity).nextStartedActivity.component?.className)
            }
        open("scholarship")
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
