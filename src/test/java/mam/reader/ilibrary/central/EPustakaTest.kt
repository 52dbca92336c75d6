/*
 * Covers the e-library list, an e-library's detail screen and the news category picker against the
 * stub backend's seeded data. Every wait goes through settle, which lets the main looper's clock
 * advance between checks so lists can lay out. The small helpers read tab titles, fetch bound row
 * views, find fragments by type and open a detail screen by id. The tests first check counts and
 * texts built from the seed data. After each tap they check the stored rows in backend.state, and
 * for the picker the activity result.
 */
package mam.reader.ilibrary.central

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.MemberELibraryListModel
import mam.reader.ilibrary.BackendTest
import mam.reader.ilibrary.epustaka.EPustakaAct
import mam.reader.ilibrary.epustaka.EPustakaDetailAct
import mam.reader.ilibrary.epustaka.EpustakaMemberListAct
import mam.reader.ilibrary.epustaka.fragment.EPustakaArticleFrag
import mam.reader.ilibrary.epustaka.fragment.EpustakaDetailInfoFragment
import mam.reader.ilibrary.epustaka.fragment.EpustakaMemberRequestFrag
import mam.reader.ilibrary.news.NewsCategoryFilterAct
import mam.reader.ismspohuwato.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stub.backend.str
import java.util.concurrent.TimeUnit

/** The e-library list, an e-library's page (info, collections, joining, join requests) and the news categories. */
class EPustakaTest : BackendTest() {

    /** Lets the main looper's clock run (list layouts wait for the next frame) until [done] holds. */
    private fun settle(done: () -> Boolean) = idleUntil {
        // 50 ms per check: enough for a pending frame or delayed post to run before the predicate
        // is checked again.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        done()
    }

    private fun TabLayout.titles() = (0 until tabCount).map { getTabAt(it)!!.text.toString() }

    /**
     * The !! throws if the position is not bound yet, so callers wait on
     * findViewHolderForAdapterPosition first.
     */
    private fun RecyclerView.row(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * firstOrNull gives null when no such fragment is attached, which lets settle predicates use
     * ?.view safely.
     */
    private inline fun <reified T : Fragment> FragmentManager.find(): T? = fragments.filterIsInstance<T>().firstOrNull()

    /**
     * The detail screen is told which e-library to show only through the "epustaka_id" extra.
     */
    private fun openELibrary(id: String) = Robolectric.buildActivity(
        EPustakaDetailAct::class.java,
        Intent(RuntimeEnvironment.getApplication(), EPustakaDetailAct::class.java).putExtra("epustaka_id", id)
    ).setup().get()

    @Test
    fun eLibrariesAreListedSearchedAndOneOpens() {
        signIn()
        val act = Robolectric.buildActivity(EPustakaAct::class.java).setup().get()
        val list = act.findViewById<RecyclerView>(R.id.rvContent)
        // The inactive one is not listed.
        settle { list.adapter!!.itemCount == 3 }

        // The search button has to be tapped first to bring up the search field.
        act.findViewById<View>(R.id.ib_search).performClick()
        // onEditorAction with IME_ACTION_SEARCH acts like the keyboard's search key, which is what
        // starts the search, not the text change alone.
        act.findViewById<EditText>(R.id.et_epustaka_search).apply { setText("marisa") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Both the count and a bound holder are waited for, since row(0) needs the holder to
        // exist.
        settle { list.adapter!!.itemCount == 1 && list.findViewHolderForAdapterPosition(0) != null }
        val row = list.row(0)
        assertEquals("ePustaka SMA Negeri 1 Marisa", row.findViewById<TextView>(R.id.tv_epustaka_name).text.toString())
        // One book in one copy; two readers are members.
        assertEquals("Total 1 koleksi", row.findViewById<TextView>(R.id.tv_count_collection).text.toString())
        assertEquals("1 salinan, 2 anggota", row.findViewById<TextView>(R.id.tv_qty).text.toString())

        row.performClick()
        val opened = shadowOf(act).nextStartedActivity
        assertEquals(EPustakaDetailAct::class.java.name, opened.component?.className)
        assertEquals("ep-marisa", opened.getStringExtra("epustaka_id"))
    }

    @Test
    fun aPublicELibraryShowsItsCollectionsAndAUserJoinsIt() {
        signIn()
        val act = openELibrary("ep-pohuwato")
        // The title and tabs are read only after the info fragment has a view, so the screen has
        // had its data.
        settle { act.supportFragmentManager.find<EpustakaDetailInfoFragment>()?.view != null }
        assertEquals("ePustaka Pohuwato", act.supportActionBar?.title)
        // Not a member: no join requests tab.
        assertEquals(listOf("Info", "Linimasa"), act.findViewById<TabLayout>(R.id.tab_layout).titles())
        // This view is kept and read again after the join, so the same view must stay in place; it
        // is not looked up again.
        val info = act.supportFragmentManager.find<EpustakaDetailInfoFragment>()!!.requireView()
        // The inner tab_layout is looked up from the fragment's view, because the activity has its
        // own view with the same id.
        val collections = info.findViewById<TabLayout>(R.id.tab_layout)
        settle { collections.tabCount == 4 }
        assertEquals(listOf("Buku", "Audio", "Video", "Artikel"), collections.titles())
        // The draft news is not among the articles.
        settle { act.supportFragmentManager.find<EPustakaArticleFrag>()?.view != null }
        // Two articles are expected for this e-library.
        assertEquals(2, act.supportFragmentManager.find<EPustakaArticleFrag>()!!.requireView()
            .findViewById<RecyclerView>(R.id.rv_collection_article).adapter!!.itemCount)

        val join = info.findViewById<Button>(R.id.btn_join_member)
        assertEquals("Gabung ePustaka", join.text.toString())
        join.performClick()
        val fragment = act.supportFragmentManager.find<EpustakaDetailInfoFragment>()!!
        // The confirm dialog is shown from the info fragment, so it is in its
        // childFragmentManager, not the activity's.
        settle { fragment.childFragmentManager.find<DialogFragment>()?.view != null }
        fragment.childFragmentManager.find<DialogFragment>()!!.requireView().findViewById<View>(R.id.btn_yes).performClick()

        // The text changes only after the backend answers, and the button must then stay disabled.
        settle { join.text.toString() == "Sudah Bergabung" }
        assertFalse(join.isEnabled)
        // Exactly one membership with status 1 for this user and e-library; a duplicate row would
        // fail the check.
        assertEquals(1, backend.state.table("memberships").count {
            it.str("epustakaId") == "ep-pohuwato" && it.str("userId") == "u-siswa" && it.get("statusMembership").asInt == 1
        })
        // Its members are listed to anyone.
        settle { info.findViewById<TextView>(R.id.tv_member_count).text.toString() == "1" }
        info.findViewById<View>(R.id.tv_member_count).performClick()
        // The member list is built from the Intent that the tap on the member count started.
        val members = Robolectric.buildActivity(EpustakaMemberListAct::class.java, shadowOf(act).nextStartedActivity).setup().get()
        val rows = members.findViewById<RecyclerView>(R.id.rvContent)
        settle { rows.findViewHolderForAdapterPosition(0) != null }
        assertEquals("Rina Siswa", rows.row(0).findViewById<TextView>(R.id.tv_name).text.toString())
    }

    @Test
    fun theAdminAcceptsARequestToJoin() {
        signIn("guru@pohuwato.sch.id")
        val act = openELibrary("ep-guru")
        val tabs = act.findViewById<TabLayout>(R.id.tab_layout)
        // Three tabs appear for this admin account; the join requests page is at index 2.
        settle { tabs.tabCount == 3 }
        // No smooth scroll, so the page is switched at once rather than across animation frames.
        act.findViewById<ViewPager2>(R.id.view_pager).setCurrentItem(2, false)
        settle { act.supportFragmentManager.find<EpustakaMemberRequestFrag>()?.view != null }
        val requests = act.supportFragmentManager.find<EpustakaMemberRequestFrag>()!!.requireView().findViewById<RecyclerView>(R.id.rvContent)
        // Two seeded requests are pending for this e-library.
        settle { requests.adapter!!.itemCount == 2 && requests.findViewHolderForAdapterPosition(0) != null }
        assertEquals("Rina Siswa", requests.row(0).findViewById<TextView>(R.id.tv_name).text.toString())

        requests.row(0).findViewById<View>(R.id.btn_accept).performClick()

        // The accepted request leaves the list, so the count drops from 2 to 1.
        settle { requests.adapter!!.itemCount == 1 }
        // The seeded row mb-2 is the one expected to be accepted.
        assertEquals(1, backend.state.find("memberships", "mb-2")!!.get("statusMembership").asInt)
    }

    @Test
    fun theAdminAcceptsTwoRequestsOneRightAfterTheOther() {
        // Two more requests to join, the last rows of the list; the seeded ones are left to the case above.
        val asked = listOf("u-guru3", "u-tamu").map { user ->
            backend.state.insert("memberships", JsonObject().apply {
                addProperty("epustakaId", "ep-guru")
                addProperty("userId", user)
                addProperty("statusMembership", 0)
            })
        }
        signIn("guru@pohuwato.sch.id")
        val act = openELibrary("ep-guru")
        settle { act.findViewById<TabLayout>(R.id.tab_layout).tabCount == 3 }
        act.findViewById<ViewPager2>(R.id.view_pager).setCurrentItem(2, false)
        settle { act.supportFragmentManager.find<EpustakaMemberRequestFrag>()?.view != null }
        val requests = act.supportFragmentManager.find<EpustakaMemberRequestFrag>()!!.requireView().findViewById<RecyclerView>(R.id.rvContent)
        val names = { (requests.adapter as BaseRecyclerAdapter).listData.map { (it as MemberELibraryListModel.Data).name } }
        // Waits until the new requests are the last two names and the last position is bound, so
        // both rows can be tapped.
        settle { names().takeLast(2) == listOf("Ahmad Yusuf", "Lina Tamu") && requests.findViewHolderForAdapterPosition(names().size - 1) != null }
        // Every other request; these must be all that remain once the two are accepted.
        val others = names().dropLast(2)

        // The second tap comes before the first accept is answered.
        requests.row(others.size).findViewById<View>(R.id.btn_accept).performClick()
        // Both taps use positions from the list as it was before either accept is answered;
        // others.size and others.size + 1 are the two new requests.
        requests.row(others.size + 1).findViewById<View>(R.id.btn_accept).performClick()

        settle { asked.all { it.get("statusMembership").asInt == 1 } }
        // The list must end up with exactly the other requests in their original order, neither
        // new request left and none removed twice.
        assertEquals(others, names())
    }

    @Test
    fun aNewsCategoryIsPickedAndHandedBack() {
        signIn()
        // The school id decides which school's categories are listed.
        PreferenceManager.getInstance().putString("school_id", "org-pohuwato")
        // The extra marks the current category, which the list shows as selected at position 1.
        val intent = Intent(RuntimeEnvironment.getApplication(), NewsCategoryFilterAct::class.java).putExtra("category_id", "nc-literasi")
        val act = Robolectric.buildActivity(NewsCategoryFilterAct::class.java, intent).setup().get()
        val list = act.findViewById<RecyclerView>(R.id.rvContent)
        // The inactive category and another school's are not offered.
        settle { list.adapter!!.itemCount == 3 && list.findViewHolderForAdapterPosition(2) != null }
        // Returns the positions whose check mark is visible; exactly one is expected at a time.
        val selected = { (0..2).filter { list.row(it).findViewById<View>(R.id.iv_selected).visibility == View.VISIBLE } }
        assertEquals(listOf(1), selected())

        list.row(2).performClick()
        settle { selected() == listOf(2) }
        act.findViewById<View>(R.id.btn_yes).performClick()

        // Confirming finishes with RESULT_OK and hands back the newly picked category's id, not
        // the one passed in.
        assertEquals(Activity.RESULT_OK, shadowOf(act).resultCode)
        assertEquals("nc-pengumuman", shadowOf(act).resultIntent.getStringExtra("category_id"))
    }
}
