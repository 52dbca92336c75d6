/*
 * Shows an e-library's about text, rendered from HTML and titled with its name. It makes no
 * request and reads everything from the intent.
 */
package mam.reader.ilibrary.epustaka

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.core.text.HtmlCompat
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.EpustakaModel
import mam.reader.ilibrary.databinding.ActivityEpustakaDescriptionBinding
import mam.reader.ismspohuwato.R

/**
 * The whole "about" text of an e-library ("epustaka_detail"), under its name.
 */
class EpustakaDescriptionAct : BaseBindingActivity() {

    private val binding: ActivityEpustakaDescriptionBinding by viewBinding(CreateMethod.INFLATE)

    override fun statusBarColor(): Int = 0

    override fun setLayout(): View = binding.root

    override fun setupUI(savedInstanceState: Bundle?) {
        // The extra may be missing; the nullable cast then gives null, and the screen falls back
        // to the generic description title and empty text.
        val eLibrary = intent.getSerializableExtra("epustaka_detail") as EpustakaModel.Data?
        setupToolbar(R.id.toolbar, true, eLibrary?.epustakaName ?: getString(R.string.label_desc), R.color.white, 4f)
        // Legacy mode puts blank lines between block elements such as paragraphs. A null about
        // text renders as nothing.
        binding.tvAbout.text = HtmlCompat.fromHtml(eLibrary?.epustakaAbout ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
