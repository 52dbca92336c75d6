/*
 * The send button takes the checked radio button's text as the reason and asks for a report under
 * code 33. It disables itself until an answer comes. Code 33 shows a toast and closes the screen;
 * code 0 re-enables the button and shows a failure toast. The other-reason link forwards every
 * extra of this intent to OtherReasonAct. A notification tagged "ReportOtherDone" also closes this
 * screen. That subscription lives in disposables, which onDestroy clears.
 */
package mam.reader.ilibrary.reporting

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.RadioButton
import androidx.activity.viewModels
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.preference.PreferenceManager
import com.zalvivio.core.utils.getNotify
import com.zalvivio.core.utils.toast
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.ReportType
import io.reactivex.disposables.CompositeDisposable
import mam.reader.ilibrary.databinding.ActivityReportContentBinding
import mam.reader.ilibrary.reporting.other.OtherReasonAct
import mam.reader.ismspohuwato.R

/**
 * Reports a book, article, video, audio or user ("extra_report_type", "extra_object_id") for one
 * of the listed reasons, sent as OtherReasonAct sends its own; "other reason" opens OtherReasonAct,
 * and this screen closes once that report is sent.
 */
class ReportContentAct : BaseBindingActivity() {

    private val binding: ActivityReportContentBinding by viewBinding(CreateMethod.INFLATE)
    private val viewModel: ReportingViewModel by viewModels()
    private val disposables = CompositeDisposable()

    override fun setLayout(): View = binding.root

    override fun statusBarColor(): Int = 0

    override fun setupUI(savedInstanceState: Bundle?) {
        setupToolbar(R.id.toolbar, true, getString(R.string.label_report), R.color.white, 4f)
        // A missing extra, or one that is not a ReportType, falls back to ReportType.UNKNOWN
        // instead of failing.
        val type = intent.getSerializableExtra("extra_report_type") as? ReportType ?: ReportType.UNKNOWN
        val objectId = intent.getStringExtra("extra_object_id")
        binding.btnSendReport.setOnClickListener {
            // With no choice made, checkedRadioButtonId is -1, so no view is found and the reason
            // is null.
            val reason = findViewById<RadioButton>(binding.rgReportReason.checkedRadioButtonId)?.text
            if (reason == null) {
                toast(getString(R.string.label_choose_report_reason))
                return@setOnClickListener
            }
            // The button is disabled so a second report cannot start while this one runs. Only the
            // failure branch turns it back on.
            binding.btnSendReport.isEnabled = false
            // An absent user id is sent as an empty string.
            val userId = PreferenceManager.getInstance().getString("user_id", "")
            viewModel.createReportingContent(33, type, objectId, userId, reason.toString())
        }
        binding.tvOtherReason.setOnClickListener {
            // putExtras copies this intent's report type and object id to the other screen.
            startActivity(Intent(this, OtherReasonAct::class.java).putExtras(intent))
        }
        viewModel.response.observe(this) {
            when (it.code) {
                33 -> {
                    toast(getString(R.string.label_report_success_desc))
                    finish()
                }
                0 -> {
                    binding.btnSendReport.isEnabled = true
                    toast(getString(R.string.label_report_failed))
                }
            }
        }
        // Closes this screen once OtherReasonAct's report is sent. The subscription is held in
        // disposables so it ends with this activity.
        disposables.getNotify { if (it.TAG == "ReportOtherDone") finish() }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }
}
