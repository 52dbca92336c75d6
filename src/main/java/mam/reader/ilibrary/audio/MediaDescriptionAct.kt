/*
 * Shows a read-only detail screen for one audio media item passed in the launching intent under
 * the "media" key. setupUI sets up the toolbar, then reads the extra into mediaModel, then fills
 * the cover, title, duration and description from it. initExtras must run before initView, because
 * reading the lateinit mediaModel earlier would throw.
 */
package mam.reader.ilibrary.audio

import android.os.Bundle
import android.view.MenuItem
import android.view.View

import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding

import com.zalvivio.core.utils.getHtml
import com.zalvivio.core.utils.loadImage
import com.zalvivio.core.utils.secondsToTime
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.MediaModel

import mam.reader.ilibrary.databinding.ActivityMediaDescriptionBinding
import mam.reader.ismspohuwato.R

class MediaDescriptionAct : BaseBindingActivity() {

    private val binding: ActivityMediaDescriptionBinding by viewBinding(CreateMethod.INFLATE)
    private lateinit var mediaModel: MediaModel

    override fun setLayout(): View = binding.root

    override fun setupUI(view: Bundle?) {
        setupToolbar(
            R.id.toolbar, true, getString(R.string.label_desc), R.color.white, 4.0f
        )
        initExtras()
        initView()
    }

    private fun initExtras() {
        // The cast throws if the extra is missing or is not a MediaModel, so callers must always
        // supply it.
        mediaModel = intent.getSerializableExtra("media") as MediaModel
    }

    private fun initView(): Unit = with(binding) {
        mediaModel.mediaThumbnailUrl.loadImage(ivCover, R.drawable.ic_moco_placeholder_audio)
        tvTitle.text = mediaModel.mediaTitle
        // A null duration is shown as zero; the text joins the duration label, the converted time
        // and the seconds label.
        tvDuration.text =
            "${getString(R.string.label_duration)} ${(mediaModel.mediaDuration ?: 0).secondsToTime()} ${
                getString(R.string.label_second)
            }"
        // A null or empty description falls back to a fixed string; any other text is rendered as
        // HTML.
        if (!mediaModel.mediaDescription.isNullOrEmpty()) {
            tvDesc.text = mediaModel.mediaDescription.toString().getHtml()
        } else {
            tvDesc.text = getString(R.string.no_rescription)
        }
    }


    override fun statusBarColor(): Int {
        return 0
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home closes the screen, and the item is still passed on to the superclass.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
