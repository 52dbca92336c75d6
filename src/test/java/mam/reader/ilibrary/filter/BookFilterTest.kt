/*
 * Passes results between the filter screens by hand. Each click's started-for-result intent is
 * used to build the next activity, and that activity's result code and intent are then fed back to
 * the caller with receiveResult. The first test goes from the home book tab through genre, author
 * and year, and ends on the narrowed list. The second starts FilterAct with one genre already
 * picked, then checks unpicking it and cancelling.
 */
package mam.reader.ilibrary.filter

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.BookModel
import com.zalvivio.ilibrarycore.model.FilterGenreModel
import mam.reader.ilibrary.BackendTest
import mam.reader.ilibrary.landing.fragment_home.BookGeneralFragment
import mam.reader.ismspohuwato.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/** The book filter: genre, author and year picked on their own screens, and the book tab that asked narrowed by them. */
class BookFilterTest : BackendTest() {

    /** Opens the value screen the row [rowId] of [filter] starts, picks the rows at [positions], saves. */
    private fun pick(filter: FilterAct, rowId: Int, vararg positions: Int): DetailFilterAct {
        filter.findViewById<View>(rowId).performClick()
        // The same request intent is handed back in receiveResult below, so FilterAct receives the
        // result for the request it made.
        val intent = shadowOf(filter).nextStartedActivityForResult.intent
        val detail = Robolectric.buildActivity(DetailFilterAct::class.java, intent).setup().get()
        val list = detail.findViewById<View>(R.id.inc_l_swipe_recycler_view).findViewById<RecyclerView>(R.id.rvContent)
        positions.forEach { position ->
            idleUntil { (list.adapter?.itemCount ?: 0) > position }
            list.scrollToPosition(position)
            idleUntil { list.findViewHolderForAdapterPosition(position) != null }
            list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        }
        detail.findViewById<Button>(R.id.btn_simpan).performClick()
        shadowOf(filter).receiveResult(intent, shadowOf(detail).resultCode, shadowOf(detail).resultIntent)
        return detail
    }

    @Test
    fun genreAuthorAndYearGoBackToTheListThatAsked() {
        signIn()
        val (activity, tab) = homeTab<BookGeneralFragment>(R.id.btn_book_home_frag)
        val list = tab.requireView().findViewById<RecyclerView>(R.id.rvContent)
        // Titles are read from the adapter's data, not from the views, so rows that are not laid
        // out are counted too.
        fun titles() = (list.adapter as BaseRecyclerAdapter).listData.map { (it as BookModel).bookTitle }
        idleUntil { titles().size == 3 }

        tab.requireView().findViewById<View>(R.id.btn_filter).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        val filter = Robolectric.buildActivity(FilterAct::class.java, request).setup().get()
        pick(filter, R.id.v_genre, 0) // Fiksi
        pick(filter, R.id.v_author, 0) // Andrea Hirata
        // Years are listed newest first, so index 0 is the current year and index (current year −
        // 2005) lands on 2005.
        pick(filter, R.id.v_year, Calendar.getInstance().get(Calendar.YEAR) - 2005) // newest year first
        assertEquals(View.VISIBLE, filter.findViewById<View>(R.id.iv_success_year).visibility)
        filter.findViewById<Button>(R.id.btn_filter).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(filter).resultCode)
        // Returns FilterAct's result to the landing activity's own request, which narrows the tab
        // that asked.
        shadowOf(activity).receiveResult(request, shadowOf(filter).resultCode, shadowOf(filter).resultIntent)

        // Only "Laskar Pelangi" is expected to match the picked genre, author and year.
        idleUntil { titles() == listOf("Laskar Pelangi") }
        assertEquals("Fiksi", tab.requireView().findViewById<TextView>(R.id.tv_appbar_title).text)
    }

    @Test
    fun aGenreUnpickedIsAChangeToApplyAndCancelClearsTheFilter() {
        // FilterAct starts with Fiksi already picked and a total of 1, so Apply stays disabled
        // until something changes.
        val genres = arrayListOf(FilterGenreModel.Data("cat-fiksi", "Fiksi", true), FilterGenreModel.Data("cat-sains", "Sains"))
        val request = Intent(RuntimeEnvironment.getApplication(), FilterAct::class.java)
            .putExtra("load_type", 1).putExtra("listGenre", genres).putExtra("totalListGenre", 1)
        val filter = Robolectric.buildActivity(FilterAct::class.java, request).setup().get()
        val apply = filter.findViewById<Button>(R.id.btn_filter)
        assertFalse(apply.isEnabled)

        // Clicking row 0 unpicks Fiksi. The result then carries a total of 0, hides the genre's
        // success icon and enables Apply.
        val detail = pick(filter, R.id.v_genre, 0)
        assertEquals(0, shadowOf(detail).resultIntent.getIntExtra("totalListGenre", -1))
        assertEquals(View.GONE, filter.findViewById<View>(R.id.iv_success_category).visibility)
        assertTrue(apply.isEnabled)

        // Cancel must return an empty listGenre and available set to false.
        filter.findViewById<Button>(R.id.btn_cancel).performClick()
        val cleared = shadowOf(filter).resultIntent.extras!!
        assertEquals(0, (cleared.getSerializable("listGenre") as List<*>).size)
        assertFalse(cleared.getBoolean("available"))
    }
}
