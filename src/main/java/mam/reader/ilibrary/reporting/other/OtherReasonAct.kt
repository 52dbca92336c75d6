/*
 * Collects a free-text reason for reporting a book, article, video, audio item or user, and
 * submits it through the shared reporting view model. The intent supplies the object id and the
 * report type. These set the dialog title and, with the typed reason and the stored user id, form
 * what the send button forwards. Results arrive through a LiveData observed for the activity's
 * lifetime. A success code opens a non-cancelable bottom sheet whose button notifies and closes
 * the screen, while a failure code re-enables the form and shows a toast.
 */
package mam.reader.ilibrary.reporting.other

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.utils.sendNotify
import com.zalvivio.core.utils.toast
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.ReportType
import mam.reader.ilibrary.databinding.ActivityOtherReasonBinding
import mam.reader.ilibrary.dialog.BottomSheetOk
import mam.reader.ilibrary.reporting.ReportingViewModel
import mam.reader.ismspohuwato.R

class OtherReasonAct : BaseBindingActivity() {
    private val binding: ActivityOtherReasonBinding by viewBinding(CreateMethod.INFLATE)
    private val viewModel: ReportingViewModel by viewModels { viewModelFactory }

    /**
     * Stays UNKNOWN unless the intent carries a report type, and is sent as it stands with the
     * request.
     */
    private var reportType: ReportType = ReportType.UNKNOWN
    private var objectId: String = ""
    private var title: String = ""

    override fun setLayout(): View {
        return binding.root
    }

    override fun setupUI(savedInstanceState: Bundle?) {
        setupToolbar(R.id.toolbar, true, getString(R.string.report_flag_other_reason), R.color.white, 4f)

        // Extras are read before the click listener is attached, so a press sends the values
        // already taken from the intent.
        initExtras()
        initOnClick()
        getResponse()
    }

    private fun initExtras() {
        if (intent != null) {
            if (intent.hasExtra("extra_object_id")) {
                // getStringExtra returns null when no string is stored under the key, and calling
                // toString() on that null gives the text "null", which the next check catches.
                objectId = intent.getStringExtra("extra_object_id").toString()
                if (objectId == "null") {
                    toast("Sepertinya ada kesalahan, silahkan coba lagi nanti")
                    finishAfterTransition()
                }
            }

            if (intent.hasExtra("extra_report_type")) {
                reportType = intent.getSerializableExtra("extra_report_type") as ReportType
                // Any type outside the five listed, such as UNKNOWN, gets an empty title, which
                // the success sheet then displays.
                title = when (reportType) {
                    ReportType.BOOK -> getString(R.string.title_report_book)
                    ReportType.ARTICLE -> getString(R.string.title_report_article)
                    ReportType.VIDEO -> getString(R.string.title_report_video)
                    ReportType.AUDIO -> getString(R.string.title_report_audio)
                    ReportType.USER -> getString(R.string.title_report_user)
                    else -> ""
                }
            } else {
                toast("Sepertinya ada kesalahan, silahkan coba lagi nanti")
                finishAfterTransition()
            }
        }
    }

    private fun initOnClick() {
        binding.btnSend.setOnClickListener {
            // Only response codes 33 and 0 clear this loading state. Any other code leaves the
            // field and send button disabled and the spinner showing.
            setLoading(true)
            val reason = binding.tvReason.text.toString()
            // A missing preference falls back to an empty string, so the request can go out with
            // an empty user id.
            val uid = PreferenceManager.getInstance().getString("user_id", "").toString()
            viewModel.createReportingContent(
                33,
                reportType,
                objectId,
                uid,
                reason
            )
        }

        binding.btnCancel.setOnClickListener { finishAfterTransition() }
    }

    private fun getResponse() {
        // 33: report sent, 0: request failed
        viewModel.getResponse().observe(this) {
            when (it.code) {
                33 -> {
                    setLoading(false)
                    val dlg = BottomSheetOk.newInstance(
                        title,
                        getString(R.string.label_report_success_desc),
                        getString(R.string.close)
                    )
                    dlg.isCancelable = false
                    dlg.listener = object : BottomSheetOk.OnClickListener {
                        override fun onYes() {
                            dlg.dismiss()
                            // The reason is read from the field again here rather than reusing the
                            // value captured when send was pressed.
                            sendNotify("ReportOtherDone", binding.tvReason.text.toString())
                            finish()
                        }
                    }
                    dlg.show(supportFragmentManager, "ReportSuccessDlg")
                }
                0 -> {
                    setLoading(false)
                    toast(getString(R.string.label_report_failed))
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar up arrow acts as back, and every item is reported as handled because
            // true is returned regardless of its id.
            android.R.id.home -> super.onBackPressed()
        }
        return true
    }

    /**
     * Passing true disables the reason field and send button and shows the progress overlay, while
     * passing false reverses all three.
     */
    private fun setLoading(status: Boolean) {
        if (status) {
            binding.tvReason.isEnabled = false
            binding.btnSend.isEnabled = false
            binding.pbReporting.root.visibility = View.VISIBLE
        } else {
            binding.tvReason.isEnabled = true
            binding.btnSend.isEnabled = true
            binding.pbReporting.root.visibility = View.GONE
        }
    }

    override fun statusBarColor(): Int {
        return 0
    }

    companion object
}
