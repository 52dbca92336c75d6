/*
 * Shows each bottom sheet as a DialogFragment over an IntroAct and waits for its view to exist.
 * The test then clicks through the sheet's controls and captures what its listener receives in
 * local variables, which are asserted afterwards. ComingSoonDialog is a plain dialog rather than a
 * fragment, so it is found through ShadowDialog instead of open.
 */
package mam.reader.ilibrary.dialog

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import mam.reader.ilibrary.BackendTest
import mam.reader.ilibrary.intro.IntroAct
import mam.reader.ismspohuwato.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

/** The shared sheets and dialogs: what they show and what they hand back to their callers. */
class DialogsTest : BackendTest() {

    /**
     * The screen is built lazily, so only tests that show a sheet create it, at most once per test
     * instance.
     */
    private val screen: IntroAct by lazy { Robolectric.buildActivity(IntroAct::class.java).setup().get() }

    private fun <T : DialogFragment> T.open(): View {
        // show() commits the fragment asynchronously, so the view stays null until the main loop
        // runs; the wait below covers that.
        show(screen.supportFragmentManager, null)
        idleUntil { view != null }
        return requireView()
    }

    private fun View.click(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun theSortSheetHidesTheFirstAndLastChoicesForItsUserAndHandsBackThePick() {
        var picked = 0
        // The last two arguments are 1 and 2. With them the sheet is expected to hide rows 1 and 4
        // and mark row 2, as the checks below assert.
        val sheet = BottomSheetWithChoice.newInstance("Urutkan", "", "", "A-Z", "Terbaru", "Terpopuler", "Z-A", "Terapkan", "Batal", 1, 2)
        sheet.listener = object : BottomSheetWithChoice.OnClickListener {
            override fun onCancel() = Unit
            override fun onYes(choice: Int) { picked = choice }
        }
        val view = sheet.open()

        assertEquals(View.GONE, view.findViewById<View>(R.id.tv_choice_1).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.tv_choice_4).visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.iv_choice_2).visibility)
        // Picking row 3 and then confirming must deliver 3 to onYes. Clicking the row alone does
        // not call the listener.
        view.click(R.id.tv_choice_3)
        view.click(R.id.btn_yes)
        assertEquals(3, picked)
    }

    @Test
    fun theProfileSheetOffersMajorsForSmaAndHandsBackTheClass() {
        var answer = ""
        val sheet = BottomSheetProfileCompleted()
        sheet.listener = object : BottomSheetProfileCompleted.OnClickListener {
            override fun onYes(schoolCategory: String, gradeLevel: Int, major: String, hasMajor: Boolean) {
                answer = "$schoolCategory $gradeLevel $major $hasMajor"
            }
            override fun onCancel() = Unit
        }
        val view = sheet.open()

        // The third school category must show the major list and relabel the grade buttons, so the
        // second one reads "Kelas 11". After picking that grade and the second major, the answer
        // is "SMA 11 IPS true".
        view.click(R.id.btn_third_school_category)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.ll_major_list).visibility)
        assertEquals("Kelas 11", view.findViewById<TextView>(R.id.btn_second_grade_level).text.toString())
        view.click(R.id.btn_second_grade_level)
        view.click(R.id.btn_second_major)
        view.click(R.id.btn_yes)
        assertEquals("SMA 11 IPS true", answer)
    }

    @Test
    fun thePasswordSheetTakesEightCharactersOrMore() {
        var given = ""
        val sheet = BottomSheetInputPassword()
        sheet.listener = object : BottomSheetInputPassword.OnClickListener {
            override fun onYes(password: String) { given = password }
            override fun onCancel() = Unit
        }
        val view = sheet.open()
        val next = view.findViewById<Button>(R.id.btn_next)

        // "rahasia" has seven characters and must leave Next disabled. Adding one character
        // reaches eight and enables it.
        view.findViewById<EditText>(R.id.et_password).setText("rahasia")
        assertFalse(next.isEnabled)
        view.findViewById<EditText>(R.id.et_password).setText("rahasia1")
        next.performClick()
        assertEquals("rahasia1", given)
    }

    @Test
    fun comingSoonClosesWithItsButton() {
        // The close button is wired before show(), so clicking it must dismiss the dialog that
        // ShadowDialog returns.
        ComingSoonDialog(screen).setCloseButtonClick().show()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)

        dialog.findViewById<Button>(R.id.btn_close).performClick()
        assertFalse(dialog.isShowing)
    }
}
