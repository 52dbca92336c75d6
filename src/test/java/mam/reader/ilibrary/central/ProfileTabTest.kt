/*
 * Drives the profile tab for three accounts and checks the header's status and school texts and
 * the menu grid for each. profileTab signs in with an email and display name and returns the
 * hosting activity with the tab's view. The menu fills in asynchronously, so each test waits on
 * entries() before it clicks an entry. An entry is clicked by its position in that same list, and
 * the screen it opens is read from the activity shadow's queue of started intents. The second test
 * edits the stored user before signing in, so the header is built from the changed record.
 */
package mam.reader.ilibrary.central

import android.widget.GridView
import android.widget.TextView
import mam.reader.ilibrary.BackendTest
import mam.reader.ilibrary.donation.donation_box.DonationBoxAct
import mam.reader.ilibrary.follow.UserFollowTabAct
import mam.reader.ilibrary.shelf.ShelfAct
import mam.reader.ilibrary.teacher.TeacherAct
import mam.reader.ismspohuwato.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The profile tab: the user's header and the menu of their role (what the school enables), each
 * entry opening its screen; a school admin's teacher list.
 */
class ProfileTabTest : BackendTest() {

    @Test
    fun theHeaderAndTheMenuOfAStudentOpenTheirScreens() {
        // Only the activity half of the pair is needed later, to read which screens the menu
        // started.
        val (activity, profile) = profileTab("siswa@pohuwato.sch.id", "Rina Siswa")
        assertEquals("Kelas 8", profile.findViewById<TextView>(R.id.tv_status).text.toString())
        assertEquals("Perpustakaan Daerah Pohuwato", profile.findViewById<TextView>(R.id.tv_school).text.toString())

        val menu = profile.findViewById<GridView>(R.id.gv_menu)
        // The student's entries the school enables: not its teacher list nor joining a school.
        idleUntil { menu.entries() == listOf("shelf", "notes", "friendship", "scholarship", "help", "donation") }
        // The position is looked up by name on every click, so the helper does not depend on fixed
        // grid positions. A null view and id 0 are enough to fire the grid's item click listener.
        fun open(name: String) = menu.performItemClick(null, menu.entries().indexOf(name), 0)
        mapOf("shelf" to ShelfAct::class.java, "friendship" to UserFollowTabAct::class.java, "donation" to DonationBoxAct::class.java)
            .forEach { (name, screen) ->
                open(name)
                // nextStartedActivity removes the intent it returns, so each pass sees only the
                // screen its own click started. An entry that starts nothing yields null here and
                // fails the comparison.
                assertEquals(screen.name, shadowOf(activity).nextStartedActivity.component?.className)
            }
        open("scholarship")
        // The scholarship entry opens a dialog in place rather than starting a screen.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun aUserWithNoSchoolSeesTheirRoleInTheHeader() {
        // Removing organizationId before signing in makes the header show the role text and leave
        // the school text empty.
        backend.state.find("users", "u-guru")!!.remove("organizationId")
        val (_, profile) = profileTab("guru@pohuwato.sch.id", "Budi Guru")
        assertEquals("Guru", profile.findViewById<TextView>(R.id.tv_status).text.toString())
        assertEquals("", profile.findViewById<TextView>(R.id.tv_school).text.toString())
    }

    @Test
    fun aSchoolAdminIsOfferedTheTeacherList() {
        val (activity, profile) = profileTab("admin@pohuwato.sch.id", "Yusran Admin")
        val menu = profile.findViewById<GridView>(R.id.gv_menu)
        // The admin check needs only the entry to be present, not the full order of the grid.
        idleUntil { "teacher_list" in menu.entries() }
        menu.performItemClick(null, menu.entries().indexOf("teacher_list"), 0)
        assertEquals(TeacherAct::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
