/*
 * Walks the app's screens in one test, building each one from the Intent the one before it
 * started, since Robolectric only records started activities. IntroAct's login button opens a
 * sheet, and its other option starts LoginActivity. The credentials entered there lead to
 * LandingPageAct. Its book tab lists books, and the first one opens BookDetailAct. The test ends
 * once the detail title is filled.
 */
package mam.reader.ilibrary.central

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import mam.reader.ilibrary.BackendTest
import mam.reader.ilibrary.auth.LoginActivity
import mam.reader.ilibrary.book.BookDetailAct
import mam.reader.ilibrary.intro.IntroAct
import mam.reader.ilibrary.landing.LandingPageAct
import mam.reader.ilibrary.landing.fragment_home.BookGeneralFragment
import mam.reader.ismspohuwato.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The app as it joins its screens: from IntroAct through login and the main screen to a book. */
class JourneyTest : BackendTest() {

    @Test
    fun fromIntroThroughLoginAndTheMainScreenABookIsOpened() {
        val intro = Robolectric.buildActivity(IntroAct::class.java).setup().get()
        intro.findViewById<View>(R.id.btn_login).performClick()
        // The login options are a DialogFragment whose view appears after the click, so
        // requireView is called only once it exists.
        idleUntil { intro.supportFragmentManager.fragments.any { it is DialogFragment && it.view != null } }
        intro.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().requireView()
            .findViewById<View>(R.id.btn_other).performClick()

        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(intro).nextStartedActivity).setup().get()
        login.findViewById<EditText>(R.id.et_email).setText("siswa@pohuwato.sch.id")
        login.findViewById<EditText>(R.id.et_password).setText("rahasia123")
        login.findViewById<View>(R.id.btn_next).performClick()
        // peek waits for the start without taking the Intent, so the next line can still read it
        // with nextStartedActivity.
        idleUntil { shadowOf(login).peekNextStartedActivity() != null }

        // Building from the login's Intent passes its extras on to the main screen.
        val main = Robolectric.buildActivity(LandingPageAct::class.java, shadowOf(login).nextStartedActivity).setup().get()
        idleUntil { main.supportFragmentManager.fragments.any { it is BookGeneralFragment && it.view != null } }
        main.findViewById<View>(R.id.btn_book_home_frag).performClick()
        // single() fails if more than one book fragment is attached.
        val books = main.supportFragmentManager.fragments.filterIsInstance<BookGeneralFragment>().single()
            .requireView().findViewById<RecyclerView>(R.id.rvContent)
        idleUntil { books.findViewHolderForAdapterPosition(0) != null }
        books.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        val opened = shadowOf(main).nextStartedActivity
        assertEquals(BookDetailAct::class.java.name, opened.component?.className)
        val detail = Robolectric.buildActivity(BookDetailAct::class.java, opened).setup().get()
        // The title is empty until the detail has loaded from the backend.
        idleUntil { detail.findViewById<TextView>(R.id.tvTitleBookDetail).text.isNotEmpty() }
    }
}
