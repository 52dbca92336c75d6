/*
 * Tests the two join-request screens by filling their dropdowns with pick and reading each
 * screen's result with finishedWith. pick waits until a field is enabled and loaded, because later
 * dropdowns such as regency and school depend on earlier choices, and then selects a row with key
 * events. After submitting, each test checks that the screen finished with RESULT_OK and a
 * message, and that the backend stored a join request and the profile fields sent with it.
 */
package mam.reader.ilibrary.profile

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import mam.reader.ilibrary.BackendTest
import mam.reader.ismspohuwato.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.backend.str

/** Asking to join a school (ProfileJoinToSchoolAct) or an organisation (ProfileJoinToInstanceAct). */
class ProfileJoinTest : BackendTest() {

    /** Picks the row [index] of the dropdown [id], or the one row left by typing [text] into it. */
    private fun Activity.pick(id: Int, index: Int = 0, text: String? = null) {
        val field = findViewById<AutoCompleteTextView>(id)
        field.requestFocus()
        // A dependent field stays disabled or empty until the choice above it is loaded, so the
        // wait needs it enabled and holding more than index rows.
        idleUntil { field.isEnabled && (field.adapter?.count ?: 0) > index }
        text?.let {
            field.setText(it)
            // With text given, index stays 0: the filter leaves one row, and index 0 sends a
            // single DPAD_DOWN to reach it.
            idleUntil { field.adapter.count == 1 }
        }
        field.showDropDown()
        shadowOf(Looper.getMainLooper()).idle()
        // The keys are index plus one DPAD_DOWN presses followed by ENTER; for index 2 that is
        // three downs reaching the third row, then ENTER picks it.
        for (key in List(index + 1) { KeyEvent.KEYCODE_DPAD_DOWN } + KeyEvent.KEYCODE_ENTER) {
            field.onKeyDown(key, KeyEvent(KeyEvent.ACTION_DOWN, key))
            field.onKeyUp(key, KeyEvent(KeyEvent.ACTION_UP, key))
        }
        // The final idle lets the selection listener run, so the next dependent field can start
        // loading.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun Activity.finishedWith(): String? {
        // The screen finishes itself once the request is accepted; waiting for that avoids reading
        // a result not yet set.
        idleUntil { isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(this).resultCode)
        // Both join screens return their message under this same extra key.
        return shadowOf(this).resultIntent.getStringExtra("RequestJoinToSchoolMessage")
    }

    @Test
    fun aSchoolIsAskedFromTheRegionListsAndTheClassIsSaved() {
        signIn()
        val intent = Intent(RuntimeEnvironment.getApplication(), ProfileJoinToSchoolAct::class.java)
        val act = Robolectric.buildActivity(ProfileJoinToSchoolAct::class.java, intent).setup().windowFocusChanged(true).get()
        // Choices are made by position in the loaded lists; the category and grade asserted on the
        // user below are what these positions hold.
        act.pick(R.id.act_grade_of_study, 2)
        act.pick(R.id.act_class_level, 1)
        act.pick(R.id.act_province, text = "goron")
        act.pick(R.id.act_regency, text = "pohu")
        act.pick(R.id.act_list_of_school, text = "sma")
        act.pick(R.id.act_user_status, 0)
        act.findViewById<EditText>(R.id.et_student_parent_number).setText("1201")
        act.findViewById<EditText>(R.id.et_national_student_parent_number).setText("0081234567")
        // Gender row 1 is stored as "P" on the request, as asserted below.
        act.pick(R.id.act_user_gender, 1)
        act.findViewById<EditText>(R.id.et_full_name_of_user).setText("Rina Siswa")
        act.findViewById<Button>(R.id.btn_request).performClick()

        assertEquals("Permintaan bergabung telah dikirim", act.finishedWith())
        val request = backend.state.table("joinRequests").single { it.str("userId") == "u-siswa" }
        assertEquals("org-sman1-marisa", request.str("organizationId"))
        assertEquals("role-siswa", request.str("role_id"))
        assertEquals("P", request.str("gender"))
        val user = backend.state.find("users", "u-siswa")!!
        assertEquals("SMA", user.str("organizationCategory"))
        // gradeLevel is checked as a number here, unlike the other fields, which are read as
        // strings.
        assertEquals(11, user.get("gradeLevel").asInt)
        assertEquals("siswa@pohuwato.sch.id", user.str("email"))
    }

    @Test
    fun aGuestAsksToJoinAnOrganisationFromTheProfileTab() {
        val (main, profile) = profileTab("lina@pohuwato.sch.id", "Lina Tamu")
        val menu = profile.findViewById<GridView>(R.id.gv_menu)
        // The menu entries are built after the profile loads, so the join item is looked up by key
        // instead of a fixed position.
        idleUntil { "school_join" in menu.entries() }
        menu.performItemClick(null, menu.entries().indexOf("school_join"), 0)

        val act = Robolectric.buildActivity(ProfileJoinToInstanceAct::class.java, shadowOf(main).nextStartedActivity)
            .setup().windowFocusChanged(true).get()
        act.pick(R.id.act_organizations, text = "paguat")
        // The profile has no gender yet: it is asked here and saved with the request.
        act.pick(R.id.act_user_gender, 1)
        act.findViewById<Button>(R.id.btn_request).performClick()

        assertEquals("Permintaan bergabung telah dikirim", act.finishedWith())
        val request = backend.state.table("joinRequests").single { it.str("userId") == "u-tamu" }
        assertEquals("org-smpn2-paguat", request.str("organizationId"))
        assertEquals(listOf("Lina Tamu", "P"), listOf(request.str("name"), request.str("gender")))
        // Waited for rather than asserted, since the gender may reach the user record later than
        // the request itself.
        idleUntil { backend.state.find("users", "u-tamu")!!.str("gender") == "P" }
    }
}
