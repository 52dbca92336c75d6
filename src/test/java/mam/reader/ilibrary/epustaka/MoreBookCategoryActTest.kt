/*
 * Opens MoreBookCategoryAct for one e-library, passed under the "epustaka" extra. It reads the
 * category names from the list's children, which are expected to be TextViews. Clicking the second
 * category starts BookMoreAct, and the test builds that screen from the started intent to check
 * its book count and title.
 */
package mam.reader.ilibrary.epustaka

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.ilibrarycore.model.EpustakaModel
import mam.reader.ilibrary.BackendTest
import mam.reader.ilibrary.book.BookMoreAct
import mam.reader.ismspohuwato.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class MoreBookCategoryActTest : BackendTest() {

    @Test
    fun anELibrarysCategoriesAreListedAndOneOpensItsBooks() {
        signIn()
        val eLibrary = EpustakaModel.Data(id = "ep-pohuwato", epustakaName = "ePustaka Pohuwato")
        val intent = Intent(RuntimeEnvironment.getApplication(), MoreBookCategoryAct::class.java).putExtra("epustaka", eLibrary)
        val act = Robolectric.buildActivity(MoreBookCategoryAct::class.java, intent).setup().get()
        val list = act.findViewById<RecyclerView>(R.id.rvContent)

        // The wait needs attached children as well as adapter items, because the names are read
        // through getChildAt and not through view holders.
        idleUntil { list.adapter!!.itemCount > 0 && list.childCount > 0 }
        // The deleted book's category (Sejarah) is not among them.
        assertEquals(listOf("Fiksi", "Sains"), (0 until list.childCount).map {
            (list.getChildAt(it) as TextView).text.toString()
        })
        // The child at index 1 is Sains, so the started intent must carry cat-sains.
        list.getChildAt(1).performClick()

        val opened = shadowOf(act).nextStartedActivity
        assertEquals(BookMoreAct::class.java.name, opened.component?.className)
        assertEquals("cat-sains", opened.getStringExtra("category_id"))
        val books = Robolectric.buildActivity(BookMoreAct::class.java, opened).setup().get()
        idleUntil { books.findViewById<RecyclerView>(R.id.rvContent).adapter!!.itemCount == 1 }
        assertEquals("Sains", books.supportActionBar?.title)
    }
}
