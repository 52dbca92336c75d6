/*
 * Exercises the audio list, audio playback, video playback and comment screens under Robolectric,
 * checking results in the backend tables and in the local media repository that Koin provides.
 * settle wraps idleUntil and moves the main looper's clock forward by 50 ms on each poll, so timed
 * work such as player progress and list layout can move on. Rows are read only after their view
 * holder exists, and sheets only after their DialogFragment has a view. For audio, a real
 * SongPlayerService instance is created and registered with the shadow application, so the
 * screen's bindService connects to the object that the test then pauses and stops.
 */
package mam.reader.ilibrary.central

import android.content.ComponentName
import android.content.Intent
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.android.amplayer.service.SongPlayerService
import com.google.android.exoplayer2.ui.PlayerView
import com.zalvivio.ilibrarycore.db.LocalELibraryDBRepository
import com.zalvivio.ilibrarycore.model.EpustakaModel
import com.zalvivio.ilibrarycore.model.MediaModel
import com.zalvivio.ilibrarycore.model.local.MediaTable
import mam.reader.ilibrary.BackendTest
import mam.reader.ilibrary.audio.AudioDetailStreamAct
import mam.reader.ilibrary.audio.DetailCommentAct
import mam.reader.ilibrary.audio.MoreAudioAct
import mam.reader.ilibrary.video.VideoDetailAct
import mam.reader.ismspohuwato.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import stub.backend.str
import java.util.concurrent.TimeUnit

/** More audio of an e-library, playing an audio, watching a video, and the comments on both. */
class MediaTest : BackendTest() {

    /**
     * A getter, so the application is looked up on each use.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Lets the main looper's clock run (players and list layouts wait on it) until [done] holds. */
    private fun settle(done: () -> Boolean) = idleUntil {
        // Each poll advances the clock by 50 ms and runs the main-looper tasks that fall due in
        // that window, then checks done.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        done()
    }

    /**
     * Throws a NullPointerException when the position has no view holder, so callers first settle
     * until findViewHolderForAdapterPosition returns non-null.
     */
    private fun RecyclerView.row(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

    /** The sheet the screen shows, once its view is up. */
    private fun AppCompatActivity.sheet(): View {
        settle { supportFragmentManager.fragments.any { it is DialogFragment && it.view != null } }
        // last() picks the newest DialogFragment when several are attached.
        return supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().requireView()
    }

    /**
     * Opens the video screen with only a media_id extra and returns the resumed activity.
     */
    private fun openVideo(id: String) = Robolectric.buildActivity(
        VideoDetailAct::class.java, Intent(app, VideoDetailAct::class.java).putExtra("media_id", id)
    ).setup().get()

    @Test
    fun aMemberBrowsesAnELibrarysAudioAndOpensOne() {
        signIn()
        // The model travels as the "epustaka" extra, and its epustakaName is what the action bar
        // title is expected to show.
        val eLibrary = EpustakaModel.Data(id = "ep-pohuwato", epustakaName = "ePustaka Pohuwato", hasJoin = true, memberStatus = 1)
        val act = Robolectric.buildActivity(MoreAudioAct::class.java, Intent(app, MoreAudioAct::class.java).putExtra("epustaka", eLibrary)).setup().get()
        val list = act.findViewById<RecyclerView>(R.id.rvContent)
        // Waits for exactly four items and for row 1 to be laid out, because row 1 is the one read
        // and clicked below.
        settle { list.adapter!!.itemCount == 4 && list.findViewHolderForAdapterPosition(1) != null }
        assertEquals("ePustaka Pohuwato", act.supportActionBar?.title)
        assertEquals("Malin Kundang", list.row(1).findViewById<TextView>(R.id.tv_audio_title).text.toString())

        // The click is expected to start AudioDetailStreamAct with the clicked audio's id,
        // au-malin, as media_id.
        list.row(1).performClick()
        val opened = shadowOf(act).nextStartedActivity
        assertEquals(AudioDetailStreamAct::class.java.name, opened.component?.className)
        assertEquals("au-malin", opened.getStringExtra("media_id"))
    }

    @Test
    fun anAudioPlaysKeepsWhereItWasLeftAndAnothersCommentIsReported() {
        signIn()
        // The service is only created, not started. Its onBind binder is registered with the
        // shadow application, so the activity's bindService receives this instance's binder.
        val controller = Robolectric.buildService(SongPlayerService::class.java).create()
        val service = controller.get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, SongPlayerService::class.java), service.onBind(Intent(app, SongPlayerService::class.java))
        )
        val act = Robolectric.buildActivity(
            AudioDetailStreamAct::class.java, Intent(app, AudioDetailStreamAct::class.java).putExtra("media_id", "au-kancil")
        ).setup().get()

        // Playback starts without a tap. The wait ends once the bound service reports
        // STATE_PLAYING.
        settle { service.playState == PlaybackStateCompat.STATE_PLAYING }
        assertEquals("Dongeng Si Kancil", act.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("au-kancil", act.songPlayerViewModel!!.songData().value!!.songId)
        // After the pause, the test waits for a local media row for this audio, which is what the
        // test's name calls keeping where it was left.
        service.pause()
        val local = KoinJavaComponent.get<LocalELibraryDBRepository>(LocalELibraryDBRepository::class.java)
        settle { local.selectMedia("au-kancil") != null }
        service.stop()

        val comments = act.findViewById<RecyclerView>(R.id.rv_comment)
        settle { comments.findViewHolderForAdapterPosition(0) != null }
        assertEquals("1 Komentar", act.findViewById<TextView>(R.id.tv_comment).text.toString())
        // The flag opens a popup. The test then calls the popup's click listener directly with the
        // report item, because Robolectric's popup is not tapped through views.
        comments.row(0).findViewById<View>(R.id.iv_flag).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.menu_report))
        val sheet = act.sheet()
        // The third choice is confirmed, and the backend row is expected to carry that choice's
        // reason text, "Spam atau iklan", for comment cm-guru.
        sheet.findViewById<View>(R.id.tv_choice_3).performClick()
        sheet.findViewById<View>(R.id.btn_yes).performClick()
        settle { backend.state.table("commentReports").any { it.str("commentId") == "cm-guru" && it.str("reason") == "Spam atau iklan" } }

        // Once reported, the flag only says so.
        settle { comments.findViewHolderForAdapterPosition(0) != null }
        // row is called again here, because the list has been rebound since the report and may
        // show a new view for position 0.
        comments.row(0).findViewById<View>(R.id.iv_flag).performClick()
        assertEquals("Anda sudah melaporkan komentar ini", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aVideoResumesWhereItWasLeftAndItsProgressIsSentOnLeaving() {
        signIn()
        // The row is inserted before the screen opens so that the player can resume from it. The
        // wait below expects a position of at least 5 000 ms, the value passed second.
        KoinJavaComponent.get<LocalELibraryDBRepository>(LocalELibraryDBRepository::class.java)
            .insertMedia(MediaTable("vi-timun", 5_000, 0, 30_000))
        val act = openVideo("vi-timun")
        val player = act.findViewById<PlayerView>(R.id.vv_video)
        // The position is read as 0 until the PlayerView has a player attached.
        settle { (player.player?.currentPosition ?: 0) >= 5_000 }

        // Back raises a confirmation sheet instead of leaving at once. Confirming it is expected
        // to send an access-history row for this video and finish the activity.
        act.onBackPressed()
        act.sheet().findViewById<View>(R.id.btn_yes).performClick()

        settle { backend.state.table("accessHistory").any { it.str("userId") == "u-siswa" && it.str("collectionId") == "vi-timun" } }
        assertTrue(act.isFinishing)
    }

    @Test
    fun aCommentOnAVideoIsAddedEditedAndDeleted() {
        signIn()
        val act = openVideo("vi-sangkuriang")
        settle { act.findViewById<View>(R.id.rl_content_video_detail).visibility == View.VISIBLE }
        val comments = act.findViewById<RecyclerView>(R.id.rv_comment)
        // A lambda, so each call reads the comments table again and sees later adds, edits and
        // deletes.
        val mine = { backend.state.table("comments").filter { it.str("objectId") == "vi-sangkuriang" && it.str("senderId") == "u-siswa" } }

        act.findViewById<View>(R.id.ll_click_comment).performClick()
        act.sheet().apply {
            findViewById<EditText>(R.id.et_comment).setText("Videonya jelas sekali")
            findViewById<View>(R.id.btn_send).performClick()
        }
        // Waits for one item to be bound. single() below then fails if the backend holds anything
        // other than exactly one comment by u-siswa on this video.
        settle { comments.adapter!!.itemCount == 1 && comments.findViewHolderForAdapterPosition(0) != null }
        assertEquals("Videonya jelas sekali", mine().single().str("comment"))
        // One comment each: the entry to write one is gone.
        assertEquals(View.GONE, act.findViewById<View>(R.id.ll_click_comment).visibility)

        comments.row(0).findViewById<View>(R.id.tv_edit).performClick()
        act.sheet().apply {
            findViewById<EditText>(R.id.et_comment).setText("Videonya jelas dan menarik")
            findViewById<View>(R.id.btn_send).performClick()
        }
        // single() again, so an edit that added a second comment instead of changing the first
        // would never satisfy the wait.
        settle { mine().single().str("comment") == "Videonya jelas dan menarik" }
        // A comment opens in full.
        settle { comments.findViewHolderForAdapterPosition(0) != null }
        comments.row(0).performClick()
        // The started intent is built into a real DetailCommentAct, because Robolectric only
        // records started activities and does not run them.
        val detail = Robolectric.buildActivity(DetailCommentAct::class.java, shadowOf(act).nextStartedActivity).setup().get()
        assertEquals("Videonya jelas dan menarik", detail.findViewById<TextView>(R.id.tv_comment).text.toString())

        // Also waits until no DialogFragment is attached, so that sheet() below finds the delete
        // confirmation and not the edit sheet that was left behind.
        settle { comments.findViewHolderForAdapterPosition(0) != null && act.supportFragmentManager.fragments.none { it is DialogFragment } }
        comments.row(0).findViewById<View>(R.id.tv_delete).performClick()
        act.sheet().findViewById<View>(R.id.btn_yes).performClick()
        // Once the backend has no comment by u-siswa left, the entry for writing a comment is
        // expected to show again.
        settle { mine().isEmpty() }
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.ll_click_comment).visibility)

        // With no comment left, a related video still opens.
        val related = act.findViewById<RecyclerView>(R.id.rv_related_video)
        settle { related.findViewHolderForAdapterPosition(0) != null }
        related.row(0).performClick()
        val opened = shadowOf(act).nextStartedActivity
        assertEquals(VideoDetailAct::class.java.name, opened.component?.className)
        // A related video is passed as a serialized MediaModel under "media_model", not as the
        // media_id that openVideo uses.
        assertEquals("vi-timun", (opened.getSerializableExtra("media_model") as MediaModel).id)
    }
}
