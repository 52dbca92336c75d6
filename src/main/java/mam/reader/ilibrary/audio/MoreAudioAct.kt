/*
 * Shows a paged, pull-to-refresh list of audio items, fetched through LandingViewModel and drawn
 * by AudioMoreAdapter. Intent extras supply an optional category filter and an e-library id, which
 * also pick the toolbar title. All fetch results come back on one LiveData, where a code tells the
 * spinner state, a first page, a next page or the end of loading apart. The offset and total
 * fields are shared by the request and response paths and decide whether scrolling asks for
 * another page. Tapping an item opens the stream screen only when the e-library member status is
 * 1.
 */
package mam.reader.ilibrary.audio

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.model.response.ResponseHelper
import com.zalvivio.core.utils.snackBar
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.EpustakaModel
import com.zalvivio.ilibrarycore.model.MediaModel
import com.zalvivio.ilibrarycore.model.MoreMultimediaModel
import com.zalvivio.ilibrarycore.model.MultimediaModel
import com.google.gson.JsonObject
import mam.reader.ilibrary.audio.adapter.AudioMoreAdapter
import mam.reader.ilibrary.databinding.ActivityMoreAudioBinding
import mam.reader.ilibrary.dialog.ComingSoonDialog
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.landing.viewmodel.LandingViewModel
import mam.reader.ilibrary.search.SearchAct
import mam.reader.ismspohuwato.R

class MoreAudioAct : BaseBindingActivity(), OnClickListener {

    private val binding: ActivityMoreAudioBinding by viewBinding(CreateMethod.INFLATE)
    private val viewModel: LandingViewModel by viewModels()
    private lateinit var audioMoreAdapter: AudioMoreAdapter
    private var audioModel: MultimediaModel.Data? = null
    private var eLibrary: EpustakaModel.Data? = null

    /**
     * JSON string sent as the filter; it stays null when no audio_model extra was given.
     */
    private var filter: String? = null
    /**
     * Page size sent with every request and added to offset after each page.
     */
    private var limit: Int = 10
    /**
     * Start index of the next request; it is 0 on the first load and after a refresh.
     */
    private var offset: Int = 0
    /**
     * Item count from the first page's meta; load-more stops once offset reaches it.
     */
    private var total: Int = 0

    override fun setLayout(): View {
        return binding.root
    }

    override fun setupUI(savedInstanceState: Bundle?) {
        // Runs first so the category and e-library used by the first request are set.
        initExtras()
        // Creates the lateinit adapter, which loadMore and the response handler use, so it must
        // run before them.
        setupRecyclerView()
        initSwipeRefresh()
        getMultimediaList()
        loadMore()
        getResponse()
    }

    private fun initExtras() {
        if (intent != null && intent.hasExtra("audio_model")) {
            audioModel = intent.getSerializableExtra("audio_model") as MultimediaModel.Data
        }
        if (intent != null && intent.hasExtra("epustaka")) {
            eLibrary = intent.getSerializableExtra("epustaka") as EpustakaModel.Data
            // The title prefers the e-library name, then the category name, then the default
            // label.
            val title = eLibrary?.epustakaName ?: getString(R.string.label_audio_list)
            setupToolbar(R.id.toolbar, true, title, R.color.white, 4f)
        } else {
            val title = audioModel?.categoryName ?: getString(R.string.label_audio_list)
            setupToolbar(R.id.toolbar, true, title, R.color.white, 4f)
        }
    }

    private fun getMultimediaList() {
        if (audioModel != null) {
            val jsonObject = JsonObject()
            // The key is "smc.id", so a category id of 5 gives the filter {"smc.id":5}.
            jsonObject.addProperty("smc" + "." + "id", audioModel?.categoryId)
            filter = jsonObject.toString()
        }
        // Request code 1 marks this as a first page, which replaces the list in getResponse.
        viewModel.getMultimediaList(1, eLibrary?.id, "audio", limit, offset, filter, "")
    }

    private fun getMultimediaListMore() {
        if (audioModel != null) {
            val jsonObject = JsonObject()
            jsonObject.addProperty("smc" + "." + "id", audioModel?.categoryId)
            filter = jsonObject.toString()
        }
        // Request code 2 marks a next page, which is appended rather than replacing the list.
        viewModel.getMultimediaList(2, eLibrary?.id, "audio", limit, offset, filter, "")
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_more_landing, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                setResult(Activity.RESULT_OK)
                finish()
            }
            R.id.menu_filter -> {
                ComingSoonDialog(this).setCloseButtonClick().show()
            }
            R.id.menu_search -> {
                startActivity(Intent(this, SearchAct::class.java))
            }
            R.id.menu_sort -> {
                ComingSoonDialog(this).setCloseButtonClick().show()
            }
        }
        // Returns the superclass result even for the items handled above.
        return super.onOptionsItemSelected(item)
    }

    private fun setupRecyclerView() {
        audioMoreAdapter = AudioMoreAdapter()
        with(binding.incSwipeRecyclerView) {
            rvContent.layoutManager = LinearLayoutManager(this@MoreAudioAct)
            rvContent.adapter = audioMoreAdapter
            audioMoreAdapter.onClickListener = this@MoreAudioAct
        }
    }

    private fun initSwipeRefresh() {
        binding.incSwipeRecyclerView.swipeRv.setOnRefreshListener {
            // Resetting to 0 makes the refresh fetch the first page again.
            offset = 0
            getMultimediaList()
        }
    }

    override fun onClick(position: Int, type: Int) {
        // Assumes the item at this position is a MediaModel; click types other than 1 do nothing.
        val model = audioMoreAdapter.listData[position] as MediaModel
        if (type == 1) {
            // member status: 1 = member, 3 = expired member
            if (eLibrary?.memberStatus == 1) {
                // The stream screen gets both the media id and the e-library id.
                val intent = Intent(this, AudioDetailStreamAct::class.java)
                    .putExtra("media_id", model.id)
                startActivity(intent.putExtra("epustaka_id", eLibrary?.id))

            } else if (eLibrary?.memberStatus == 3) {
                snackBar(
                    this,
                    findViewById(android.R.id.content),
                    getString(R.string.label_expired_member_in_e_library)
                )
            } else {
                snackBar(
                    this,
                    findViewById(android.R.id.content),
                    getString(R.string.label_not_member_in_e_library)
                )
            }
        }
    }

    private fun getResponse() {
        viewModel.response.observe(this) {
            getResponse(it)
        }
    }

    private fun getResponse(helper: ResponseHelper) {
        // response codes: -1 = refreshing state, 1 = first page, 2 = next page
        when (helper.code) {
            -1 -> {
                // For code -1 the payload is a Boolean that drives the refresh spinner.
                binding.incSwipeRecyclerView.swipeRv.isRefreshing = helper.response as Boolean
            }
            1 -> {
                val mediaResponse = helper.response as MoreMultimediaModel
                // An empty first page leaves the list, total and offset as they were; a null data
                // list throws here.
                if (mediaResponse.data!!.isNotEmpty()) {
                    total = mediaResponse.meta?.total!!
                    with(audioMoreAdapter) {
                        loadMore(false)
                        swipeRefresh(false)
                        mediaResponse.data?.let { setDatas(it) }
                    }
                    // The next request starts after the first page, so with a limit of 10 it
                    // starts at 10.
                    offset = limit
                }
            }
            2 -> {
                val moreModel = helper.response as MoreMultimediaModel
                // Offset grows per appended page, so with a limit of 10 it goes 10, 20, 30.
                offset += limit
                audioMoreAdapter.setLoaded()
                moreModel.data?.let { audioMoreAdapter.addData(it) }
            }
            // Code 0 only ends the adapter's loading state without changing the data.
            0 -> audioMoreAdapter.setLoaded()
        }
    }

    private fun loadMore() {
        audioMoreAdapter.addSupportLoadMore(binding.incSwipeRecyclerView.rvContent, 1) {
            // Requests continue while offset is below total; with total 25, offsets 10 and 20
            // load, and 30 stops.
            if (offset < total) {
                // Marks the adapter as loading before the request; setLoaded in the response
                // handler clears it.
                audioMoreAdapter.setLoading()
                getMultimediaListMore()
            }
        }
    }

    override fun statusBarColor(): Int {
        // Colour resource for the status bar.
        return R.color.mocoColorPrimary
    }

    companion object
}
