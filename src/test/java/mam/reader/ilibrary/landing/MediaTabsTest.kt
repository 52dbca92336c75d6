/*
 * Drives the home page's video and podcast tabs and reads each tab's list straight from its
 * RecyclerView adapter. The helpers build on one another: titles reads the adapter behind list,
 * sortBy opens the tab's sort sheet from its child fragment manager and confirms a choice, and
 * open taps a row and returns the intent the home activity recorded. Each test signs in, waits for
 * the full list, then sorts and checks the new order before filtering or opening a row, because
 * the positions asserted later depend on that order.
 */
package mam.reader.ilibrary.landing

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.FilterGenreModel
import com.zalvivio.ilibrarycore.model.MediaModel
import mam.reader.ilibrary.BackendTest
import mam.reader.ilibrary.audio.AudioDetailStreamAct
import mam.reader.ilibrary.filter.FilterAct
import mam.reader.ilibrary.landing.fragment_home.PodCastGeneralFragment
import mam.reader.ilibrary.landing.fragment_home.VlogGeneralFragment
import mam.reader.ilibrary.video.VideoDetailAct
import mam.reader.ismspohuwato.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * The home page's video and podcast tabs: their lists, sorted through their sort sheets, the
 * videos narrowed to the genre FilterAct hands back, and the detail screen a row opens.
 */
class MediaTabsTest : BackendTest() {

    /**
     * Resolves the list on every access and needs the fragment's view, so calling it before the
     * tab is created throws.
     */
    private val Fragment.list get() = requireView().findViewById<RecyclerView>(R.id.rvContent)

    /**
     * Reads titles from the adapter's data rather than from bound rows, so it sees items scrolled
     * out of view too; every item must be a MediaModel or the cast fails.
     */
    private fun Fragment.titles() = (list.adapter as BaseRecyclerAdapter).listData.map { (it as MediaModel).mediaTitle }

    /** Picks [choice] on the tab's sort sheet and applies it. */
    private fun Fragment.sortBy(choice: Int) {
        requireView().findViewById<View>(R.id.btn_sort).performClick()
        // The sheet is added asynchronously, so the test waits for a DialogFragment whose view
        // exists before clicking inside it.
        idleUntil { childFragmentManager.fragments.any { it is DialogFragment && it.view != null } }
        // single() fails when the tab holds no sheet or more than one, so the clicks land on
        // exactly the sheet just opened.
        val sheet = childFragmentManager.fragments.filterIsInstance<DialogFragment>().single().requireView()
        sheet.findViewById<View>(choice).performClick()
        sheet.findViewById<View>(R.id.btn_yes).performClick()
    }

    /** Taps the row at [position] and gives the screen it started. */
    private fun Fragment.open(home: LandingPageAct, position: Int): Intent {
        // A row has no view holder until the RecyclerView has laid it out, so the wait must come
        // before the click.
        idleUntil { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // nextStartedActivity consumes the recorded intent, so a second call returns the following
        // one or null.
        return shadowOf(home).nextStartedActivity
    }

    @Test
    fun videosAreSortedFilteredByGenreAndOpened() {
        signIn()
        val (home, videos) = homeTab<VlogGeneralFragment>(R.id.btn_v_log_home_frag)
        // Six is the full video count before sorting; the genre filter later narrows it to two.
        idleUntil { videos.titles().size == 6 }
        videos.sortBy(R.id.tv_choice_2)
        val newestFirst = listOf("Upacara Hari Pendidikan", "Belajar Pecahan", "Animasi Si Kancil", "Timun Mas", "Sangkuriang", "Gerakan Literasi Sekolah")
        idleUntil { videos.titles() == newestFirst }

        videos.requireView().findViewById<View>(R.id.btn_filter).performClick()
        // The filter screen is only recorded, not run; its answer is fed back by hand below.
        val filter = shadowOf(home).nextStartedActivity
        assertEquals(FilterAct::class.java.name, filter.component?.className)
        assertEquals(6, filter.getIntExtra("load_type", 0))
        val genres = arrayListOf(
            FilterGenreModel.Data("mc-dongeng", "Dongeng Anak", false),
            FilterGenreModel.Data("mc-pembelajaran", "Video Pembelajaran", true),
        )
        // Only the entry flagged true is selected and the count extra is one, so the tab keeps
        // just that genre's videos and shows the genre's name as its title.
        shadowOf(home).receiveResult(filter, Activity.RESULT_OK, Intent().putExtra("listGenre", genres).putExtra("totalListGenre", 1))
        idleUntil { videos.titles() == listOf("Belajar Pecahan", "Gerakan Literasi Sekolah") }
        assertEquals("Video Pembelajaran", videos.requireView().findViewById<TextView>(R.id.tv_appbar_title).text.toString())

        // Position 0 after filtering is the first title asserted above, so the id checked must
        // belong to that video.
        val opened = videos.open(home, 0)
        assertEquals(VideoDetailAct::class.java.name, opened.component?.className)
        assertEquals("vi-pecahan", (opened.getSerializableExtra("media_model") as MediaModel).id)
    }

    @Test
    fun podcastsAreSortedByTitleAndOpened() {
        signIn()
        val (home, podcasts) = homeTab<PodCastGeneralFragment>(R.id.btn_pod_cast_home_frag)
        idleUntil { podcasts.titles().size == 4 }
        podcasts.sortBy(R.id.tv_choice_3)
        idleUntil { podcasts.titles() == listOf("Bawang Merah Bawang Putih", "Dongeng Si Kancil", "Malin Kundang", "Siniar Membaca Bersama") }

        // Position 2 in the title-sorted list is the third title asserted on the line before.
        val opened = podcasts.open(home, 2)
        assertEquals(AudioDetailStreamAct::class.java.name, opened.component?.className)
        assertEquals("au-malin", opened.getStringExtra("media_id"))
    }
}
