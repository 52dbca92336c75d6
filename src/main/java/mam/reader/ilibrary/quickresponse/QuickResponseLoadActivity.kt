/*
 * Setup sets the toolbar title from the "location" extra and starts observing the view model. It
 * then asks for the QR information under code 1. The observer shows or hides the progress bar on
 * loading updates. On success it writes the server's message, and on code 0 it writes a fixed
 * failure text.
 */
package mam.reader.ilibrary.quickresponse

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.SuccessModel
import mam.reader.ilibrary.databinding.ActivityQuickResponseLoadBinding
import mam.reader.ismspohuwato.R

/**
 * The page of a scanned library QR code ("qr_id", at "location" when the code names one): what
 * the server says of it.
 */
class QuickResponseLoadActivity : BaseBindingActivity() {

    private val binding: ActivityQuickResponseLoadBinding by viewBinding(CreateMethod.INFLATE)
    private val viewModel: QuickResponseViewModel by viewModels()

    override fun setLayout(): View = binding.root

    override fun statusBarColor(): Int = 0

    override fun setupUI(savedInstanceState: Bundle?) {
        // A missing "location" extra gives an empty title.
        setupToolbar(R.id.toolbar, true, intent.getStringExtra("location") ?: "", R.color.colorText, 0f)
        viewModel.response.observe(this) {
            // Code -1 carries a Boolean that shows or hides the progress bar.
            when (it.code) {
                -1 -> binding.pbLoading.visibility = if (it.response as Boolean) View.VISIBLE else View.GONE
                // The message nested under data is preferred. The top-level message is used when
                // data, or its message, is null.
                1 -> (it.response as SuccessModel).let { answer ->
                    binding.tvMessage.text = answer.data?.message ?: answer.message
                }
                0 -> binding.tvMessage.text = getString(R.string.qr_result_failed)
            }
        }
        // A missing "qr_id" extra is passed on as null. Code 1 matches the success branch of the
        // observer above.
        viewModel.quickResponseInfo(1, intent.getStringExtra("qr_id"))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home arrow closes the screen, and the event still goes on to the superclass.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
