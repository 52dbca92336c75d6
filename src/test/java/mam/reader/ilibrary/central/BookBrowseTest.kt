/*
 * Goes through the books tab of the home screen in one run. It waits for the three books, then
 * sorts them by title with the third choice of the sort sheet. Next it feeds the filter screen's
 * result back as if one genre had been picked. Finally it opens the first item's menu to share and
 * to recommend. Titles are read from the adapter's data, not from the row views, so each step
 * waits for the list contents themselves to change.
 */
package mam.reader.ilibrary.central

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.PopupMenu
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.BookModel
import com.zalvivio.ilibrarycore.model.FilterGenreModel
import mam.reader.ilibrary.BackendTest
import mam.reader.ilibrary.filter.FilterAct
import mam.reader.ilibrary.landing.fragment_home.BookGeneralFragment
import mam.reader.ilibrary.recommendation.ContentAddRecommendationUserAct
import mam.reader.ismspohuwato.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu

/**
 * The books tab: the school's e-library books sorted by title, filtered by genre, one shared and
 * one recommended to a friend.
 */
class BookBrowseTest : BackendTest() {

    @Test
    fun booksAreSortedFilteredSharedAndRecommended() {
        signIn()
        val (activity, tab) = homeTab<BookGeneralFragment>(R.id.btn_book_home_frag)
        val list = tab.requireView().findViewById<RecyclerView>(R.id.rvContent)
        fun titles() = (list.adapter as BaseRecyclerAdapter).listData.map { (it as BookModel).bookTitle }
        idleUntil { titles().size == 3 }

        tab.requireView().findViewById<View>(R.id.btn_sort).performClick()
        // The sort sheet lives in the tab's child fragment manager, not the activity's, and its
        // view must exist before its choices are clicked.
        idleUntil { tab.childFragmentManager.fragments.any { it is DialogFragment && it.view != null } }
        val sheet = tab.childFragmentManager.fragments.filterIsInstance<DialogFragment>().single().requireView()
        // The expected list after the wait shows that the third choice orders titles
        // alphabetically; btn_yes applies it.
        sheet.findViewById<View>(R.id.tv_choice_3).performClick()
        sheet.findViewById<View>(R.id.btn_yes).performClick()
        idleUntil { titles() == listOf("Fisika Dasar Kelas X", "Kisah Para Nabi", "Laskar Pelangi") }

        tab.requireView().findViewById<View>(R.id.btn_filter).performClick()
        val filter = shadowOf(activity).nextStartedActivity
        assertEquals(FilterAct::class.java.name, filter.component?.className)
        val fiction = arrayListOf(FilterGenreModel.Data("cat-fiksi", "Fiksi", true))
        // The filter screen itself is never run: its result, one selected genre and a total of
        // one, is delivered straight to the activity and should leave only Laskar Pelangi.
        shadowOf(activity).receiveResult(filter, Activity.RESULT_OK, Intent().putExtra("listGenre", fiction).putExtra("totalListGenre", 1))
        idleUntil { titles() == listOf("Laskar Pelangi") }

        // After a list change the first row may not be laid out yet, so option waits for its view
        // holder, clicks its more button, then fires the chosen item on the latest popup's
        // listener.
        fun option(item: Int) {
            idleUntil { list.findViewHolderForAdapterPosition(0) != null }
            list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_setting_more_book_item).performClick()
            val popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
            shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
        }
        option(R.id.menu_share)
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        // The shared text must contain book/book-laskar, which shows that the menu acted on the
        // only book left after filtering.
        assertTrue(share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.contains("book/book-laskar"))
        option(R.id.menu_recommend)
        val recommend = shadowOf(activity).nextStartedActivity
        assertEquals(ContentAddRecommendationUserAct::class.java.name, recommend.component?.className)
    }
}
