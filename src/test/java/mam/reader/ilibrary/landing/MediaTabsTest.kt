package mam.reader.ilibrary.landing

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.zalvivio.ilibrarycore.db.LocalELibraryDBRepository
import com.zalvivio.ilibrarycore.model.FilterGenreModel
import com.zalvivio.ilibrarycore.model.MediaModel
import com.zalvivio.ilibrarycore.model.MoreMultimediaModel
import com.zalvivio.ilibrarycore.model.local.MediaTable
import mam.reader.ilibrary.BackendTest
import mam.reader.ilibrary.HostAct
import mam.reader.ilibrary.filter.DetailFilterAct
import mam.reader.ilibrary.filter.FilterAct
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.landing.adapter.PodCastAdapter
import mam.reader.ilibrary.landing.viewmodel.LandingViewModel
import mam.reader.ismspohuwato.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The video and podcast tabs' data: their genre filter (FilterAct and DetailFilterAct over the
 * multimedia categories) and their lists, filtered and sorted as the tabs ask (the tabs themselves
 * open the central detail screens and join with them).
 */
class MediaTabsTest : BackendTest() {

    /** One page of [type] as the tabs ask for it: genre ids as {"smc.id":{"in":[...]}} and a sort. */
    private fun list(type: String, genreIds: List<String>, sort: String?): List<MediaModel> {
        val viewModel = GlobalContext.get().get<LandingViewModel>()
        val filter = if (genreIds.isEmpty()) null else JsonObject().apply {
            add("smc.id", JsonObject().apply { add("in", JsonArray().apply { genreIds.forEach { add(it) } }) })
        }.toString()
        var page: MoreMultimediaModel? = null
        viewModel.response.observeForever { if (it.code == 1) page = it.response as MoreMultimediaModel }
        viewModel.getMultimediaList(1, null, type, 10, 0, filter, sort)
        idleUntil { page != null }
        return page!!.data!!
    }

    @Test
    fun videosOfThePickedGenreComeNewestFirst() {
        signIn()
        val host = Robolectric.buildActivity(HostAct::class.java).setup().get()
        host.launcher.launch(Intent(host, FilterAct::class.java).putExtra("load_type", 6))
        val request = shadowOf(host).nextStartedActivityForResult.intent
        val filter = Robolectric.buildActivity(FilterAct::class.java, request).setup().get()
        assertEquals(View.GONE, filter.findViewById<View>(R.id.v_author).visibility)

        filter.findViewById<View>(R.id.v_genre).performClick()
        val pick = shadowOf(filter).nextStartedActivityForResult.intent
        val detail = Robolectric.buildActivity(DetailFilterAct::class.java, pick).setup().get()
        val rows = detail.findViewById<View>(R.id.inc_l_swipe_recycler_view).findViewById<RecyclerView>(R.id.rvContent)
        idleUntil { rows.findViewHolderForAdapterPosition(1) != null }
        assertEquals(3, rows.adapter!!.itemCount)
        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        detail.findViewById<Button>(R.id.btn_simpan).performClick()
        shadowOf(filter).receiveResult(pick, shadowOf(detail).resultCode, shadowOf(detail).resultIntent)
        filter.findViewById<Button>(R.id.btn_filter).performClick()
        shadowOf(host).receiveResult(request, shadowOf(filter).resultCode, shadowOf(filter).resultIntent)

        val extras = host.result!!.data!!.extras!!
        assertEquals(6, extras.getInt("resultLoadType"))
        @Suppress("UNCHECKED_CAST")
        val genres = (extras.getSerializable("listGenre") as List<FilterGenreModel.Data>).filter { it.select }
        assertEquals(listOf("Video Pembelajaran"), genres.map { it.categoryName })
        assertEquals(
            listOf("Belajar Pecahan", "Gerakan Literasi Sekolah"),
            list("video", genres.map { it.id!! }, "-sm.created_at").map { it.mediaTitle }
        )
    }

    @Test
    fun podcastsByTitleShowWhereTheirPlaybackStopped() {
        signIn()
        GlobalContext.get().get<LocalELibraryDBRepository>().insertMedia(MediaTable("au-siniar", 6_000, 0, 15_000))
        val audio = list("audio", emptyList(), "sm.media_title")
        assertEquals(
            listOf("Bawang Merah Bawang Putih", "Dongeng Si Kancil", "Malin Kundang", "Siniar Membaca Bersama"),
            audio.map { it.mediaTitle }
        )

        val host = Robolectric.buildActivity(HostAct::class.java).setup().get()
        var opened = -1
        val adapter = PodCastAdapter().apply {
            onClickListener = object : OnClickListener {
                override fun onClick(position: Int, type: Int) { opened = position }
            }
        }
        val rows = RecyclerView(host).apply { layoutManager = LinearLayoutManager(host); this.adapter = adapter }
        host.setContentView(rows)
        adapter.setDatas(audio)
        idleUntil { rows.findViewHolderForAdapterPosition(3)?.itemView?.findViewById<ProgressBar>(R.id.pb_item_podcast)?.progress == 6_000 }
        assertEquals(15_000, rows.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<ProgressBar>(R.id.pb_item_podcast).max)
        assertEquals(0, rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ProgressBar>(R.id.pb_item_podcast).progress)
        rows.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<View>(R.id.v_item_podcast).performClick()
        assertEquals(3, opened)
    }
}
