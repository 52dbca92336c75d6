package mam.reader.ilibrary.audio

import android.content.Intent
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalvivio.ilibrarycore.api.ApiELibraryRepository
import kotlinx.coroutines.runBlocking
import mam.reader.ilibrary.BackendTest
import mam.reader.ilibrary.dialog.BottomSheetFragment
import mam.reader.ismspohuwato.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.koin.core.qualifier.named
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.webkit.WebView

class AudioScreensTest : BackendTest() {

    @Test
    fun anAudiosDescriptionIsReadFromItsDetail() {
        signIn()
        val repository = GlobalContext.get().get<ApiELibraryRepository>(named("api"))
        // runBlocking waits for the suspend call; if body() is null the !! throws and the test
        // stops here.
        val media = runBlocking { repository.getMultimediaDetail("au-kancil", null, "audio") }.body()!!.data
        val intent = Intent(RuntimeEnvironment.getApplication(), MediaDescriptionAct::class.java).putExtra("media", media)

        val act = Robolectric.buildActivity(MediaDescriptionAct::class.java, intent).setup().get()

        assertEquals("Dongeng Si Kancil", act.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("Durasi 00:20 detik", act.findViewById<TextView>(R.id.tv_duration).text.toString())
        assertEquals("Si Kancil yang cerdik menyeberangi sungai.", act.findViewById<TextView>(R.id.tv_desc).text.toString().trim())
    }

    @Test
    fun theAudioDetailPagePlaysInItsWebViewAndAsksBeforeLeaving() {
        val act = Robolectric.buildActivity(AudioDetailAct::class.java).setup().get()
        val related = act.findViewById<RecyclerView>(R.id.rv_related_audio)

        assertEquals("Detail", act.supportActionBar?.title)
        assertEquals(3, related.adapter?.itemCount)
        // Robolectric's WebView shadow records the last URL passed to it, so this only shows that
        // the player page was requested, not that anything played.
        assertTrue(shadowOf(act.findViewById<WebView>(R.id.wv_audio)).lastLoadedUrl.contains("soundcloud"))

        act.onBackPressed()
        // The sheet is added through the fragment manager after the back press, so the test waits
        // for it before looking it up with first.
        idleUntil { act.supportFragmentManager.fragments.any { it is BottomSheetFragment } }
        val sheet = act.supportFragmentManager.fragments.first { it is BottomSheetFragment }
        sheet.requireView().findViewById<Button>(R.id.btn_yes).performClick()

        // Checking the URL after the click shows that the screen replaced the player page before
        // leaving, not only that it finished.
        assertEquals("about:blank", shadowOf(act.findViewById<WebView>(R.id.wv_audio)).lastLoadedUrl)
        assertTrue(act.isFinishing)
    }
}
