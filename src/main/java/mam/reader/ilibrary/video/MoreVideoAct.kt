/*
 * Lists one video category, ten at a time, on the audio list layout and AudioMoreAdapter. Code 1
 * loads the first page, at start and on pull to refresh, and replaces the list; code 2 loads the
 * next page and appends it. Each answer stores the server's total and moves offset on by limit,
 * and the load-more callback asks for more only while offset is below total.
 */
package mam.reader.ilibrary.video

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.google.gson.JsonObject
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.MediaModel
import com.zalvivio.ilibrarycore.model.MoreMultimediaModel
import com.zalvivio.ilibrarycore.model.MultimediaModel
import mam.reader.ilibrary.audio.adapter.AudioMoreAdapter
import mam.reader.ilibrary.databinding.ActivityMoreAudioBinding
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.landing.viewmodel.LandingViewModel
import mam.reader.ismspohuwato.R

/**
 * The videos of one category (the "video_model" extra), page by page, as MoreAudioAct lists audio
 * (on its layout and rows); a tap opens the video.
 */
class MoreVideoAct : BaseBindingActivity(), OnClickListener {

    private val binding: ActivityMoreAudioBinding by viewBinding(CreateMethod.INFLATE)
    private val viewModel: LandingViewModel by viewModels()
    private val adapter = AudioMoreAdapter()
    /**
     * JSON text of {"smc.id": category id}, sent as the list filter; null when the extra is
     * absent.
     */
    private var filter: String? = null
    private val limit = 10
    private var offset = 0
    /**
     * Zero until the first answer, so load-more asks for nothing before then.
     */
    private var total = 0

    override fun setLayout(): View = binding.root

    override fun statusBarColor(): Int = R.color.mocoColorPrimary

    override fun setupUI(savedInstanceState: Bundle?) {
        val category = intent.getSerializableExtra("video_model") as MultimediaModel.Data?
        setupToolbar(R.id.toolbar, true, category?.categoryName ?: getString(R.string.label_video), R.color.white, 4f)
        filter = category?.let { JsonObject().apply { addProperty("smc.id", it.categoryId) }.toString() }
        with(binding.incSwipeRecyclerView) {
            rvContent.layoutManager = LinearLayoutManager(this@MoreVideoAct)
            rvContent.adapter = adapter
            swipeRv.setOnRefreshListener {
                // Refresh restarts from the first item.
                offset = 0
                viewModel.getMultimediaList(1, null, "video", limit, offset, filter, "")
            }
        }
        adapter.onClickListener = this
        adapter.addSupportLoadMore(binding.incSwipeRecyclerView.rvContent, 1) {
            // With a total of 25, the answers at offsets 0, 10 and 20 move offset to 30, which
            // stops further loads.
            if (offset < total) {
                // setLoading here is paired with setLoaded in the observer.
                adapter.setLoading()
                viewModel.getMultimediaList(2, null, "video", limit, offset, filter, "")
            }
        }
        viewModel.response.observe(this) {
            // Code -1 is request's loading flag and drives the refresh spinner.
            when (it.code) {
                -1 -> binding.incSwipeRecyclerView.swipeRv.isRefreshing = it.response as Boolean
                1, 2 -> {
                    val page = it.response as MoreMultimediaModel
                    total = page.meta?.total ?: 0
                    adapter.setLoaded()
                    if (it.code == 1) adapter.setDatas(page.data) else adapter.addData(page.data)
                    // Advances by limit even when the page came back shorter.
                    offset += limit
                }
            }
        }
        viewModel.getMultimediaList(1, null, "video", limit, offset, filter, "")
    }

    override fun onClick(position: Int, type: Int) {
        // The row is opened by its media id in VideoDetailAct.
        val video = adapter.listData[position] as MediaModel
        startActivity(Intent(this, VideoDetailAct::class.java).putExtra("media_id", video.id))
    }
}
