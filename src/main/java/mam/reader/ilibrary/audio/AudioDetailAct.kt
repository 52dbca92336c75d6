/*
 * Shows an audio detail screen with three parts: a web player loaded into a WebView with a
 * progress bar, a horizontal list of related items, and a vertical comment list. setupUI must call
 * initRecy before it fills the related list, because it creates the adapters that the later steps
 * use. Both the hardware back press and the toolbar home item open a confirmation bottom sheet
 * instead of closing the screen. The sheet calls back into onYes, which blanks the player and
 * finishes, or into onCancel, which only dismisses the sheet. Tracking through the app instance
 * starts in onStart and stops in onStop.
 */
package mam.reader.ilibrary.audio

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.utils.CustomWebChromeClient
import com.zalvivio.core.utils.CustomWebViewClient
import com.zalvivio.core.utils.toast
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.MediaModel
import mam.reader.ilibrary.GlobalApp
import mam.reader.ilibrary.audio.adapter.RelatedAudioAdapter
import mam.reader.ilibrary.databinding.ActivityAudioDetailBinding
import mam.reader.ilibrary.dialog.BottomSheetFragment
import mam.reader.ilibrary.interfaces.OnClickListener
import mam.reader.ilibrary.video.adapter.VideoAudioCommentAdapter
import mam.reader.ismspohuwato.R

class AudioDetailAct : BaseBindingActivity(),
    BottomSheetFragment.OnClickListener,
    OnClickListener {

    /**
     * Holds the sheet only while it is showing; onYes and onCancel both reset it to null.
     */
    private var bottomSheet: BottomSheetFragment? = null

    private val binding: ActivityAudioDetailBinding by viewBinding(CreateMethod.INFLATE)

    private var listRelatedAudio: ArrayList<MediaModel> = ArrayList()


    /**
     * Set only in initRecy; reading it before setupUI runs initRecy throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapterRelatedAudio: RelatedAudioAdapter

    private lateinit var adapterComment: VideoAudioCommentAdapter

    override fun setLayout(): View {
        return binding.root
    }

    override fun setupUI(savedInstanceState: Bundle?) {

        setupToolbar(R.id.toolbar, true, getString(R.string.detail), R.color.white, 4f)

        initRecy()

        initWebView("https://w.soundcloud.com/player/?url=https%3A//api.soundcloud.com/tracks/235011673&color=%2306c9b8&auto_play=true&hide_related=true&show_comments=false&show_user=true&show_reposts=false&show_teaser=false&buying=false&sharing=false&liking=false&visual=true")

        // Fixed sample entries for the related audio list, as MediaModel, the rows RelatedAudioAdapter
        // binds.
        listRelatedAudio.add(
            MediaModel(
                mediaTitle = "Facebook Cover Video",
                mediaThumbnailUrl = "https://videoforbusiness.ca/wp-content/uploads/Facebook-cover-video.jpg"
            )
        )
        listRelatedAudio.add(
            MediaModel(
                mediaTitle = "Facebook Cover Video",
                mediaThumbnailUrl = "https://videoforbusiness.ca/wp-content/uploads/Facebook-cover-video.jpg"
            )
        )
        listRelatedAudio.add(
            MediaModel(
                mediaTitle = "Facebook Cover Video",
                mediaThumbnailUrl = "https://videoforbusiness.ca/wp-content/uploads/Facebook-cover-video.jpg"
            )
        )
        adapterRelatedAudio.setDatas(listRelatedAudio)

    }

    override fun statusBarColor(): Int {
        return 0
    }

    /**
     * Back never finishes the activity directly; the screen closes only through onYes.
     */
    override fun onBackPressed() = dialogAction()


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_multimedia_detail, menu)
        return true
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> dialogAction()
            R.id.menu_search -> {
                toast(this, "Coming Soon")
            }
        }
        // Both handled items still fall through to super, so its result is what gets returned.
        return super.onOptionsItemSelected(item)
    }

    private fun initRecy() {

        adapterRelatedAudio = RelatedAudioAdapter()
        adapterRelatedAudio.onClickListener = this
        binding.rvRelatedAudio.apply {
            // A horizontal, non-reversed strip, so related items scroll sideways.
            layoutManager = LinearLayoutManager(
                this@AudioDetailAct,
                LinearLayoutManager.HORIZONTAL,
                false
            )
            adapter = adapterRelatedAudio
        }
        adapterComment = VideoAudioCommentAdapter()
        adapterComment.setOnClickListener(this)
        binding.rvComment.apply {
            layoutManager = LinearLayoutManager(
                this@AudioDetailAct
            )
            adapter = adapterComment
        }

    }

    // Item clicks in the lists are ignored
    override fun onClick(position: Int, action: Int) {

    }

    /**
     * The suppression covers the javaScriptEnabled assignment below.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView(url: String) {


        // A max of 100 lets a percentage-style progress value fill the bar exactly.
        binding.mpProgress.max = 100

        binding.wvAudio.webViewClient =
            CustomWebViewClient(
                binding.mpProgress,
                url,
                true,
                binding.wvAudio
            )

        binding.wvAudio.webChromeClient =
            CustomWebChromeClient(this, binding.mpProgress, null)

        binding.wvAudio.settings.apply {
            // The embedded player page depends on JavaScript.
            javaScriptEnabled = true
            setDisplayZoomControls(true)
        }
        binding.wvAudio.loadUrl(url)

    }



    private fun dialogAction() {

        // Each call builds a new sheet and overwrites the reference, so a second back press while
        // one is open shows another instance.
        bottomSheet = BottomSheetFragment.newInstance(
            getString(R.string.label_audio_player_stopped),
            getString(R.string.label_audio_player_stopped_desc),
            getString(R.string.label_stop_audio),
            getString(R.string.label_cancel)
        )
        bottomSheet?.listener = this
        bottomSheet?.show(supportFragmentManager, bottomSheet?.tag)
    }




    override fun onYes() {

        // Loading a blank page unloads the player page, so its audio stops before the activity
        // finishes.
        binding.wvAudio.loadUrl("about:blank")
        bottomSheet = null
        finish()
    }

    override fun onCancel() {

        // Only the sheet goes away; the WebView stays loaded and keeps playing.
        bottomSheet?.dismiss()
        bottomSheet = null
    }

    override fun onStart() {
        super.onStart()
        // The instance is nullable, so when it is null tracking is skipped with no error.
        GlobalApp.instance?.countlyStartTracking(this)
    }

    override fun onStop() {
        super.onStop()
        // Paired with onStart, so tracking covers only the time the screen is visible.
        GlobalApp.instance?.countlyStopTracking()

    }


}
