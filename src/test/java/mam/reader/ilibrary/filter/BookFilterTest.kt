package mam.reader.ilibrary.filter

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.ilibrarycore.model.FilterAuthorBookModel
import com.zalvivio.ilibrarycore.model.FilterGenreModel
import com.zalvivio.ilibrarycore.model.FilterYearModel
import mam.reader.ilibrary.BackendTest
import mam.reader.ilibrary.HostAct
import mam.reader.ismspohuwato.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The book filter: genre, author and year picked on their own screens and handed back together. */
class BookFilterTest : BackendTest() {

    /** Opens the value screen the row [rowId] of [filter] starts, picks the rows at [positions], saves. */
    private fun pick(filter: FilterAct, rowId: Int, vararg positions: Int): DetailFilterAct {
        filter.findViewById<View>(rowId).performClick()
        val intent = shadowOf(filter).nextStartedActivityForResult.intent
        val detail = Robolectric.buildActivity(DetailFilterAct::class.java, intent).setup().get()
        val list = detail.findViewById<View>(R.id.inc_l_swipe_recycler_view).findViewById<RecyclerView>(R.id.rvContent)
        idleUntil { (list.adapter?.itemCount ?: 0) > positions.max() && list.findViewHolderForAdapterPosition(positions.max()) != null }
        positions.forEach { list.findViewHolderForAdapterPosition(it)!!.itemView.performClick() }
        detail.findViewById<Button>(R.id.btn_simpan).performClick()
        shadowOf(filter).receiveResult(intent, shadowOf(detail).resultCode, shadowOf(detail).resultIntent)
        return detail
    }

    @Test
    fun genreAuthorAndYearGoBackToTheListThatAsked() {
        signIn()
        val host = Robolectric.buildActivity(HostAct::class.java).setup().get()
        host.launcher.launch(Intent(host, FilterAct::class.java).putExtra("load_type", 1))
        val request = shadowOf(host).nextStartedActivityForResult.intent
        val filter = Robolectric.buildActivity(FilterAct::class.java, request).setup().get()

        pick(filter, R.id.v_genre, 0)
        pick(filter, R.id.v_author, 1)
        pick(filter, R.id.v_year, 1)
        assertEquals(View.VISIBLE, filter.findViewById<View>(R.id.iv_success_year).visibility)
        filter.findViewById<Button>(R.id.btn_filter).performClick()
        shadowOf(host).receiveResult(request, shadowOf(filter).resultCode, shadowOf(filter).resultIntent)

        val result = host.result!!
        assertEquals(Activity.RESULT_OK, result.resultCode)
        val extras = result.data!!.extras!!
        @Suppress("UNCHECKED_CAST")
        val genres = extras.getSerializable("listGenre") as List<FilterGenreModel.Data>
        assertEquals(listOf("Fiksi"), genres.filter { it.select }.map { it.categoryName })
        val authors = extras.getSerializable("listAuthor") as FilterAuthorBookModel
        assertEquals(listOf("Ibnu Katsir"), authors.data!!.filter { it.select }.map { it.name })
        @Suppress("UNCHECKED_CAST")
        val years = extras.getSerializable("listYear") as List<FilterYearModel>
        val lastYear = (java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 1).toString()
        assertEquals(listOf(lastYear), years.filter { it.select }.map { it.year })
        assertEquals(1, extras.getInt("resultLoadType"))
        assertTrue(extras.getBoolean("available").not())
    }

    @Test
    fun aGenreUnpickedIsAChangeToApplyAndCancelClearsTheFilter() {
        val genres = arrayListOf(FilterGenreModel.Data("cat-fiksi", "Fiksi", true), FilterGenreModel.Data("cat-sains", "Sains"))
        val request = Intent(RuntimeEnvironment.getApplication(), FilterAct::class.java)
            .putExtra("load_type", 1).putExtra("listGenre", genres).putExtra("totalListGenre", 1)
        val filter = Robolectric.buildActivity(FilterAct::class.java, request).setup().get()
        val apply = filter.findViewById<Button>(R.id.btn_filter)
        assertFalse(apply.isEnabled)

        val detail = pick(filter, R.id.v_genre, 0)
        assertEquals(0, shadowOf(detail).resultIntent.getIntExtra("totalListGenre", -1))
        assertEquals(View.GONE, filter.findViewById<View>(R.id.iv_success_category).visibility)
        assertTrue(apply.isEnabled)

        filter.findViewById<Button>(R.id.btn_cancel).performClick()
        val cleared = shadowOf(filter).resultIntent.extras!!
        assertEquals(0, (cleared.getSerializable("listGenre") as List<*>).size)
        assertFalse(cleared.getBoolean("available"))
    }
}
