/*
 * Tests the try-out tab and the achievements screen, reading lists whose id differs between
 * screens through rows. The first test completes the class profile in a bottom sheet. That saves
 * the grade both in local preferences and on the user record. The test then runs a nested chain of
 * result-returning screens: answer builds each requested activity from the recorded intent, lets
 * the test act on it, and hands its result code and intent back to the caller. The second test
 * pages the achievements list with load more and opens the passing-grade screen from the info
 * card.
 */
package mam.reader.ilibrary.landing

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.preference.PreferenceManager
import mam.reader.ilibrary.BackendTest
import mam.reader.ilibrary.achievement.AchievementAct
import mam.reader.ilibrary.dialog.BottomSheetProfileCompleted
import mam.reader.ilibrary.landing.fragment_home.QuizGeneralFragment
import mam.reader.ilibrary.passinggrade.PassingGradeAct
import mam.reader.ismspohuwato.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stub.backend.str
import java.time.Duration

/** The try-out tab: the class profile it asks for, its filters, a try-out opened; the achievements. */
class TryOutTest : BackendTest() {

    /**
     * Tries rvContent first and falls back to rv_content, since the screens used here hold their
     * list under one id or the other; if neither exists, the non-null return type makes the call
     * throw.
     */
    private fun View.rows(): RecyclerView = findViewById(R.id.rvContent) ?: findViewById(R.id.rv_content)

    /**
     * Reads from bound view holders, so a position not laid out yields the string "null" instead
     * of being skipped; callers wait until the expected rows are bound.
     */
    private fun RecyclerView.titles() = (0 until adapter!!.itemCount).map {
        findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(R.id.tv_title_row)?.text.toString()
    }

    /** Starts the screen [from] asked for, lets [act] work on it, and hands its result back. */
    private fun <T : android.app.Activity> answer(from: android.app.Activity, type: Class<T>, act: (T) -> Unit) {
        // Consumes the last activity started for a result from [from], so answer must follow right
        // after the click that starts it.
        val request = shadowOf(from).nextStartedActivityForResult.intent
        // Building with the recorded request gives the screen the same extras the caller sent.
        val screen = Robolectric.buildActivity(type, request).setup().get()
        act(screen)
        // Returning the screen's own result code and intent lets the caller handle it as if the
        // user had finished that screen.
        shadowOf(from).receiveResult(request, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    @Test
    fun aStudentCompletesTheClassPicksFreeSmkTryOutsAndOpensOne() {
        signIn()
        // The role the app keeps from the student's profile (303 in the seed), there before the tab reads it.
        PreferenceManager.getInstance().putInt("role_code", 303)
        val (activity, tab) = homeTab<QuizGeneralFragment>(R.id.btn_try_out_home_frag)

        // The profile sheet appears only after the tab has loaded and found the class profile
        // incomplete, so the test waits for its view first.
        idleUntil { tab.childFragmentManager.fragments.any { it is BottomSheetProfileCompleted && it.view != null } }
        val sheet = tab.childFragmentManager.fragments.filterIsInstance<BottomSheetProfileCompleted>().single()
        // The order matters: category, grade and major are chosen before btn_yes confirms them.
        listOf(R.id.btn_third_school_category, R.id.btn_first_grade_level, R.id.btn_first_major, R.id.btn_yes)
            .forEach { sheet.requireView().findViewById<View>(it).performClick() }
        val list = tab.requireView().findViewById<View>(R.id.inc_swipe_recycler_view).rows()
        // Waits for both effects of confirming, the stored grade and the list reloaded for that
        // grade, which shows the tab refetched with the new class.
        idleUntil { PreferenceManager.getInstance().getInt("grade_level", 0) == 10 && list.titles() == listOf("Try Out Matematika Kelas 10") }
        val user = backend.state.find("users", "u-siswa")!!
        // Checks the server side of the same save: the user record now holds the chosen category
        // and grade.
        assertEquals(listOf("SMA", "10"), listOf(user.str("organizationCategory"), user.str("gradeLevel")))

        tab.requireView().findViewById<View>(R.id.btn_filter_try_out).performClick()
        // The filter screen starts a second result-returning screen, so answer is nested and the
        // inner picker replies before the outer filter is confirmed.
        answer(activity, TryoutFilterAct::class.java) { filter ->
            filter.findViewById<View>(R.id.v_genre).performClick()
            answer(filter, TryoutCategoryFilterAct::class.java) { picker ->
                val grades = picker.findViewById<View>(R.id.inc_l_swipe_recycler_view).rows()
                // Scrolling first lets position 5 get a view holder, since RecyclerView keeps
                // holders only for laid-out rows.
                grades.scrollToPosition(5)
                idleUntil { grades.findViewHolderForAdapterPosition(5) != null }
                grades.findViewHolderForAdapterPosition(5)!!.itemView.performClick()
                picker.findViewById<Button>(R.id.btn_filter).performClick()
            }
            filter.findViewById<View>(R.id.iv_free).performClick()
            filter.findViewById<Button>(R.id.btn_filter).performClick()
        }
        idleUntil { list.titles() == listOf("Try Out Uji Kompetensi SMK") }

        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals("com.zalvivio.quiz.detail.DetailTryOutAct", opened.component!!.className)
        assertEquals("to-smk", opened.getStringExtra("quizId"))
    }

    @Test
    fun achievementsPageOnAndThePassingGradesOpen() {
        signIn()
        val screen = Robolectric.buildActivity(AchievementAct::class.java).setup().get()
        val list = screen.window.decorView.rows()
        // Waiting for the holder at 2 as well as the count makes sure the third row is bound
        // before its text is read.
        idleUntil { list.adapter!!.itemCount == 3 && list.findViewHolderForAdapterPosition(2) != null }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.cv_important_info).visibility)
        assertEquals("Benar 32 dari 40 soal", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_desc_row).text)

        screen.findViewById<View>(R.id.inc_btn_load_more).performClick()
        // Advances the main looper by three seconds of virtual time so delayed load-more work can
        // run before the next wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        idleUntil { list.adapter!!.itemCount == 4 && list.findViewHolderForAdapterPosition(3) != null }
        assertEquals("Try Out Uji Kompetensi SMK", list.titles()[3])

        screen.findViewById<View>(R.id.cv_important_info).performClick()
        // The intent the info card started is built into a real PassingGradeAct, so that screen
        // gets the same extras the achievements screen sent.
        val grades = Robolectric.buildActivity(PassingGradeAct::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        val rows = grades.findViewById<View>(R.id.inc_swipe_recycler_view).rows()
        idleUntil { rows.adapter!!.itemCount == 3 && rows.findViewHolderForAdapterPosition(0) != null }
        assertEquals("Nilai minimal 650", rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_desc_row).text)
    }
}
