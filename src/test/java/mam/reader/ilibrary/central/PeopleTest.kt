/*
 * Tests search, follower and following lists, profiles, blocking and a user's timeline under
 * Robolectric, asserting on backend tables and on adapter data. Most actions go through a
 * confirmation sheet: confirmSheet searches the fragment tree for the first DialogFragment that
 * has a view, taps its btn_yes, then idles once. rows reads the adapter's model list, so contents
 * can be checked before they are laid out, while row needs a laid-out view holder. Where the
 * screen keeps a value only in a private field (UserFollowAct's menu, ProfileInfoFragment's
 * followId), the test reads it by reflection. Several checks hold on to a model object and expect
 * the screen to update that same object in place.
 */
package mam.reader.ilibrary.central

import android.app.Activity
import android.content.Intent
import android.view.Menu
import android.view.View
import android.widget.PopupMenu
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.zalvivio.core.view.BaseRecyclerAdapter
import com.zalvivio.ilibrarycore.model.BookModel
import com.zalvivio.ilibrarycore.model.FilterGenreModel
import com.zalvivio.ilibrarycore.model.ProfileModel
import com.zalvivio.ilibrarycore.model.ReportType
import com.zalvivio.ilibrarycore.model.SearchMultimediaModel
import com.zalvivio.ilibrarycore.model.TimelineModel
import mam.reader.ilibrary.BackendTest
import mam.reader.ilibrary.follow.UserFollowTabAct
import mam.reader.ilibrary.follow.fragment.FollowerFragment
import mam.reader.ilibrary.follow.fragment.FollowingFragment
import mam.reader.ilibrary.profile.ProfileAct
import mam.reader.ilibrary.profile.ProfileInfoBookMoreAct
import mam.reader.ilibrary.profile.fragment.ProfileInfoFragment
import mam.reader.ilibrary.profile.fragment.ProfileTimelineFragment
import mam.reader.ilibrary.profile.profileinfo_tab.ProfileInfoAudioFragment
import mam.reader.ilibrary.profile.profileinfo_tab.ProfileInfoBookFragment
import mam.reader.ilibrary.profile.userfollow.UserFollowAct
import mam.reader.ilibrary.reporting.ReportContentAct
import mam.reader.ilibrary.search.SearchAct
import mam.reader.ilibrary.search.fragment.SearchFragment
import mam.reader.ilibrary.shelf.more.ShelfLoanAudioVideoMoreAct
import mam.reader.ismspohuwato.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stub.backend.str

/**
 * Search, following, profiles, a user's activity and blocking, against the backend stand-in.
 */
class PeopleTest : BackendTest() {

    /**
     * A getter, so the follows table is fetched from the backend state on each access.
     */
    private val follows get() = backend.state.table("follows")

    /**
     * Direction matters: the result is true only for a row in which follower follows user, not the
     * reverse.
     */
    private fun follows(follower: String, user: String) =
        follows.any { it.str("followerId") == follower && it.str("followingId") == user }

    /** The sheet some fragment of the screen shows (at any depth). */
    private fun FragmentManager.sheet(): DialogFragment? = fragments.firstNotNullOfOrNull {
        (it as? DialogFragment)?.takeIf { sheet -> sheet.view != null } ?: it.childFragmentManager.sheet()
    }

    /** Taps the confirming button of the sheet the screen shows. */
    private fun AppCompatActivity.confirmSheet() {
        // Waits until some fragment, at any depth, shows a sheet with a view. The !! on the next
        // line relies on this wait.
        idleUntil { supportFragmentManager.sheet() != null }
        supportFragmentManager.sheet()!!.requireView().findViewById<View>(R.id.btn_yes).performClick()
        // The always-true condition only runs idleUntil's idling once, so the work started by the
        // confirm can begin before the caller's next step.
        idleUntil { true }
    }

    /**
     * Looks only at top-level fragments, unlike sheet. single() throws when none or several
     * fragments of type T are attached.
     */
    private inline fun <reified T : Fragment> AppCompatActivity.page(): T =
        supportFragmentManager.fragments.filterIsInstance<T>().single()

    /**
     * Assumes a BaseRecyclerAdapter and throws ClassCastException for any other adapter. listData
     * holds the bound models, not the views.
     */
    private fun RecyclerView.rows(): List<Any?> = (adapter as BaseRecyclerAdapter).listData

    private fun RecyclerView.row(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun booksAreFilteredByGenreAndAudioAndVideoFoundByKey() {
        signIn()
        val search = Robolectric.buildActivity(SearchAct::class.java).setup().get()
        // Waits for all four search pages to have views. ViewPager2's FragmentStateAdapter tags
        // its fragments "f" plus the item id, so "f0" to "f3" reach them by position.
        idleUntil { search.supportFragmentManager.fragments.count { it is SearchFragment && it.view != null } == 4 }
        val pages = (0..3).map { search.supportFragmentManager.findFragmentByTag("f$it")!!.requireView().findViewById<RecyclerView>(R.id.rvSearch) }

        search.findViewById<View>(R.id.btnFilter).performClick()
        // The filter button is expected to start a screen for result with load_type 1, which the
        // test reads back from the recorded request.
        val request = shadowOf(search).nextStartedActivityForResult
        assertEquals(1, request.intent.getIntExtra("load_type", 0))
        val fiction = arrayListOf(FilterGenreModel.Data("cat-fiksi", "Fiksi", true), FilterGenreModel.Data("cat-sains", "Sains", false))
        // Delivers a RESULT_OK as if the filter screen had returned the two genres, the first
        // flagged true, together with resultLoadType 1. The book page is then expected to hold
        // exactly one title.
        shadowOf(search).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("listGenre", fiction).putExtra("resultLoadType", 1))
        idleUntil { pages[0].rows().map { (it as BookModel).bookTitle } == listOf("Laskar Pelangi") }

        search.findViewById<EditText>(R.id.etKey).setText("kancil")
        search.findViewById<View>(R.id.btnSearch).performClick()
        // A keyword search fills the audio and video pages with one match each, and the book page
        // filled by the genre filter is expected to become empty.
        idleUntil { pages[1].rows().map { (it as SearchMultimediaModel.Data).mediaTitle } == listOf("Dongeng Si Kancil") }
        idleUntil { pages[2].rows().map { (it as SearchMultimediaModel.Data).mediaTitle } == listOf("Animasi Si Kancil") }
        idleUntil { pages[0].rows().isEmpty() }
    }

    @Test
    fun usersAreSuggestedFoundAndFollowedFromSearch() {
        signIn()
        val search = Robolectric.buildActivity(SearchAct::class.java).setup().get()
        idleUntil { search.supportFragmentManager.findFragmentByTag("f3")?.view != null }
        val users = search.supportFragmentManager.findFragmentByTag("f3")!!.requireView().findViewById<RecyclerView>(R.id.rvSearch)
        // Selecting tab 3 shows the users page. With no keyword, it lists six suggested users,
        // shows the suggestion label and hides the filter button.
        search.findViewById<TabLayout>(R.id.tabLayout).getTabAt(3)!!.select()
        idleUntil { users.rows().size == 6 && users.findViewHolderForAdapterPosition(0) != null }
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.tvSugestFriends).visibility)
        assertEquals(View.GONE, search.findViewById<View>(R.id.btnFilter).visibility)

        users.row(0).findViewById<View>(R.id.btnFollowUserItemFollow).performClick()
        search.confirmSheet()
        // Following the first suggestion is expected to store a follow from u-siswa to u-guru3.
        // The keyword search below finds one user, whose unfollow removes that same follow.
        idleUntil { follows("u-siswa", "u-guru3") }

        search.findViewById<EditText>(R.id.etKey).setText("ahmad")
        search.findViewById<View>(R.id.btnSearch).performClick()
        idleUntil { users.rows().map { (it as ProfileModel.Data).name } == listOf("Ahmad Yusuf") && users.findViewHolderForAdapterPosition(0) != null }
        assertEquals(View.GONE, search.findViewById<View>(R.id.tvSugestFriends).visibility)
        users.row(0).findViewById<View>(R.id.btnUnfollowUserItemFollow).performClick()
        search.confirmSheet()
        idleUntil { !follows("u-siswa", "u-guru3") }
    }

    @Test
    fun aFollowerIsFollowedBackAndUnfollowedWhileTheirCountStays() {
        signIn()
        // The list is opened with load_from 7 for u-siswa's own id.
        val intent = Intent().putExtra("load_from", 7).putExtra("user_id", "u-siswa")
        val screen = Robolectric.buildActivity(UserFollowAct::class.java, intent).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rvContent)
        // menu is private to UserFollowAct, so it is read by reflection. getDeclaredField throws
        // if the field is absent.
        val menu = UserFollowAct::class.java.getDeclaredField("menu").apply { isAccessible = true }
        // If the menu or item is still null, the chain yields the string "null", so the wait keeps
        // polling until the real title is set.
        val total = { (menu.get(screen) as Menu?)?.findItem(R.id.total_user)?.title.toString() }
        idleUntil { list.findViewHolderForAdapterPosition(0) != null && total() == screen.getString(R.string.follow_total, "2") }

        list.row(0).findViewById<View>(R.id.btnFollowUserItemFollow).performClick()
        screen.confirmSheet()
        // The model is captured once. The wait reads followId from this object, so it can pass
        // only if the screen updates this same instance rather than replacing it.
        val budi = list.rows()[0] as ProfileModel.Data
        idleUntil { follows("u-siswa", "u-guru") && budi.followId != null }
        // The title is expected to read 2 both after the follow-back and after the unfollow,
        // because following someone back does not change one's own follower count.
        assertEquals(screen.getString(R.string.follow_total, "2"), total())

        list.row(0).findViewById<View>(R.id.btnUnfollowUserItemFollow).performClick()
        screen.confirmSheet()
        idleUntil { !follows("u-siswa", "u-guru") }
        assertEquals(screen.getString(R.string.follow_total, "2"), total())
    }

    @Test
    fun aFollowerFollowedBackElsewhereMeanwhileIsShownAsTheServerHoldsIt() {
        signIn()
        val friends = Robolectric.buildActivity(UserFollowTabAct::class.java).setup().get()
        idleUntil { friends.supportFragmentManager.fragments.any { it is FollowerFragment && it.view != null } }
        val followers = friends.page<FollowerFragment>().requireView().findViewById<RecyclerView>(R.id.rvContent)
        idleUntil { followers.rows().size == 2 && followers.findViewHolderForAdapterPosition(0) != null }
        // Writes the follow straight into the backend, so the server already holds it while the
        // list still shows the user as not followed.
        backend.state.insert("follows", JsonObject().apply {
            addProperty("followerId", "u-siswa")
            addProperty("followingId", "u-guru")
        })

        // The server refuses the second follow; the list is read again, with the follow to undo.
        followers.row(0).findViewById<View>(R.id.btnFollowUserItemFollow).performClick()
        friends.confirmSheet()
        // rows()[0] is read again on each poll, so a list that was reloaded with new model objects
        // can satisfy this wait.
        idleUntil { (followers.rows()[0] as ProfileModel.Data).followId != null }
        followers.row(0).findViewById<View>(R.id.btnUnfollowUserItemFollow).performClick()
        friends.confirmSheet()
        idleUntil { !follows("u-siswa", "u-guru") }
    }

    @Test
    fun aSuggestedFriendIsFoundFollowedAndUnfollowedFromTheFollowingTab() {
        signIn()
        // Opened with load_from 9 and no user id. The list is expected to hold six entries before
        // the search narrows it to one.
        val suggestions = Robolectric.buildActivity(UserFollowAct::class.java, Intent().putExtra("load_from", 9)).setup().get()
        val list = suggestions.findViewById<RecyclerView>(R.id.rvContent)
        idleUntil { list.rows().size == 6 }
        suggestions.findViewById<EditText>(R.id.etSearchUserFollow).setText("siti")
        suggestions.findViewById<View>(R.id.btnSearchUserFollow).performClick()
        idleUntil { list.rows().size == 1 && list.findViewHolderForAdapterPosition(0) != null }
        list.row(0).findViewById<View>(R.id.btnFollowUserItemFollow).performClick()
        suggestions.confirmSheet()
        idleUntil { follows("u-siswa", "u-guru2") }

        val friends = Robolectric.buildActivity(UserFollowTabAct::class.java).setup().get()
        idleUntil { friends.supportFragmentManager.fragments.any { it is FollowerFragment && it.view != null } }
        val followers = friends.page<FollowerFragment>().requireView().findViewById<RecyclerView>(R.id.rvContent)
        // After the follow above, the followers tab is expected to mark the second follower as
        // followed and the first as not.
        idleUntil { followers.rows().map { (it as ProfileModel.Data).followed } == listOf(false, true) }
        friends.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        idleUntil { friends.supportFragmentManager.fragments.any { it is FollowingFragment && it.view != null } }
        val following = friends.page<FollowingFragment>().requireView().findViewById<RecyclerView>(R.id.rvContent)
        idleUntil { following.rows().size == 1 && following.findViewHolderForAdapterPosition(0) != null }
        following.row(0).findViewById<View>(R.id.btnUnfollowUserItemFollow).performClick()
        friends.confirmSheet()
        idleUntil { !follows("u-siswa", "u-guru2") }
        // Checked straight after the backend wait, so the following list must already have dropped
        // the row by then.
        assertEquals(0, following.rows().size)
    }

    @Test
    fun ownProfileShowsItsCountsHistoryTabsAndWholeHistories() {
        signIn()
        val profile = Robolectric.buildActivity(ProfileAct::class.java, Intent().putExtra("user_id", "u-siswa")).setup().get()
        val tabs = profile.findViewById<TabLayout>(R.id.tabLayoutProfileInfo)
        // The wait needs both the loaded name and all four history tabs. The tab labels and the
        // follower and following counts are checked next.
        idleUntil { profile.text(R.id.tvUsernameProfileInfo) == "Rina Siswa" && tabs.tabCount == 4 }
        assertEquals(listOf("Buku", "Video", "Audio", "Artikel"), (0..3).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(listOf("2", "0"), listOf(profile.text(R.id.tvFollowerProfileInfo), profile.text(R.id.tvFollowingProfileInfo)))
        // The test polls for btnShowProfileInfo, because it only turns visible once the profile
        // has loaded.
        idleUntil { profile.findViewById<View>(R.id.btnShowProfileInfo).visibility == View.VISIBLE }

        val books = profile.page<ProfileInfoBookFragment>().requireView().findViewById<RecyclerView>(R.id.rv_content)
        idleUntil { books.findViewHolderForAdapterPosition(0) != null }
        books.row(0).findViewById<View>(R.id.tvMoreCategory).performClick()
        // The "more" link of the first book row starts the full reading history. The recorded
        // intent is built into that activity, because Robolectric does not launch it.
        val more = Robolectric.buildActivity(ProfileInfoBookMoreAct::class.java, shadowOf(profile).nextStartedActivity).setup().get()
        val read = more.findViewById<RecyclerView>(R.id.rvContent)
        idleUntil { read.rows().size == 2 }
        more.findViewById<EditText>(R.id.etSearchProfileBookMore).setText("fisika")
        more.findViewById<View>(R.id.btnSearchProfileBookMore).performClick()
        // The keyword search in the history narrows the two books to the one whose title matches.
        idleUntil { read.rows().map { (it as BookModel).bookTitle } == listOf("Fisika Dasar Kelas X") }

        tabs.getTabAt(2)!!.select()
        val audio = profile.page<ProfileInfoAudioFragment>().requireView().findViewById<RecyclerView>(R.id.rv_content)
        idleUntil { audio.findViewHolderForAdapterPosition(0) != null }
        audio.row(0).findViewById<View>(R.id.tvMoreCategory).performClick()
        val next = shadowOf(profile).nextStartedActivity
        // The audio tab's "more" link is expected to pass load_type 201 to the loan list, which
        // then shows one entry.
        assertEquals(201, next.getIntExtra("load_type", 0))
        val listened = Robolectric.buildActivity(ShelfLoanAudioVideoMoreAct::class.java, next).setup().get()
        val rows = listened.findViewById<RecyclerView>(R.id.rvContent)
        idleUntil { rows.rows().size == 1 }
    }

    @Test
    fun anotherUserIsFollowedUnfollowedReportedBlockedAndUnblocked() {
        signIn()
        val profile = Robolectric.buildActivity(ProfileAct::class.java, Intent().putExtra("user_id", "u-guru2")).setup().get()
        val info = profile.page<ProfileInfoFragment>()
        val visible = { id: Int -> profile.findViewById<View>(id).visibility == View.VISIBLE }
        // On another user's profile, the follow and more buttons appear only after loading, so
        // both are awaited before any tap.
        idleUntil { visible(R.id.btnFollowProfileInfo) && visible(R.id.btnMoreProfileInfo) }

        profile.findViewById<View>(R.id.btnFollowProfileInfo).performClick()
        profile.confirmSheet()
        // followId is a private field of ProfileInfoFragment. The test waits for it to be set so
        // that the fragment holds the new follow's id before cancel is tapped.
        val followId = ProfileInfoFragment::class.java.getDeclaredField("followId").apply { isAccessible = true }
        idleUntil { follows("u-siswa", "u-guru2") && visible(R.id.btnCancelFollowProfileInfo) && followId.get(info) != null }
        profile.findViewById<View>(R.id.btnCancelFollowProfileInfo).performClick()
        profile.confirmSheet()
        idleUntil { !follows("u-siswa", "u-guru2") && visible(R.id.btnFollowProfileInfo) }

        // Builds a PopupMenu of its own and inflates menu_profile, so that the fragment's
        // onMenuItemClick receives real MenuItems without tapping through btnMoreProfileInfo.
        val menu = PopupMenu(profile, profile.findViewById(R.id.btnMoreProfileInfo)).menu
        profile.menuInflater.inflate(R.menu.menu_profile, menu)
        info.onMenuItemClick(menu.findItem(R.id.menu_report))
        val report = shadowOf(profile).nextStartedActivity
        assertEquals(ReportContentAct::class.java.name, report.component!!.className)
        // Reporting is expected to start ReportContentAct with the USER report type and this
        // profile's id as extras.
        assertEquals(listOf(ReportType.USER, "u-guru2"), listOf(report.getSerializableExtra("extra_report_type"), report.getStringExtra("extra_object_id")))

        // Read once and polled afterwards, so the waits below rely on this collection reflecting
        // later inserts and removals.
        val blocks = backend.state.table("userBlocks")
        info.onMenuItemClick(menu.findItem(R.id.menu_block))
        profile.confirmSheet()
        idleUntil { blocks.any { it.str("blockerId") == "u-siswa" && it.str("userId") == "u-guru2" } && visible(R.id.btnUnblockProfileInfo) }
        // While the user is blocked, the follow button is hidden and only the unblock button is
        // offered.
        assertEquals(View.GONE, profile.findViewById<View>(R.id.btnFollowProfileInfo).visibility)
        profile.findViewById<View>(R.id.btnUnblockProfileInfo).performClick()
        profile.confirmSheet()
        idleUntil { blocks.none { it.str("blockerId") == "u-siswa" } && visible(R.id.btnFollowProfileInfo) }
    }

    @Test
    fun aUsersActivityIsListedLikedAndUnliked() {
        signIn()
        val profile = Robolectric.buildActivity(ProfileAct::class.java, Intent().putExtra("user_id", "u-guru")).setup().get()
        // Tab 1 of the profile's own tab layout holds the timeline fragment. The test expects that
        // fragment to be attached directly to the activity's fragment manager.
        profile.findViewById<TabLayout>(R.id.tabLayoutProfile).getTabAt(1)!!.select()
        val timeline = profile.page<ProfileTimelineFragment>()
        val feed = timeline.requireView().findViewById<RecyclerView>(R.id.rvContent)
        idleUntil { feed.rows().size == 1 }
        // The post model is captured once. The like checks below read its fields, so they expect
        // the screen to change this instance in place.
        val post = feed.rows()[0] as TimelineModel.Data
        val likes = backend.state.table("feedLikes")
        // onClick is called directly with 0 and 1. The test expects each call to toggle u-siswa's
        // like on the first post, raising totalLike from 1 to 2 and then back to 1.
        timeline.onClick(0, 1)
        idleUntil { likes.any { it.str("feedId") == "fd-guru-1" && it.str("userId") == "u-siswa" } }
        assertEquals(listOf(true, 2), listOf(post.hasLike, post.totalLike))
        timeline.onClick(0, 1)
        idleUntil { likes.none { it.str("userId") == "u-siswa" } }
        assertEquals(listOf(false, 1), listOf(post.hasLike, post.totalLike))
    }
}
